/*
 * Two static tables drive getMtypeBean. TRAININGS rows, keyed by mtype id, give the texts, the
 * intro icon and three skill names. SKILLS maps each skill name to its icon resource. getMtypeBean
 * always returns a new bean with the mtype set, but fills the other fields only when a row
 * matches, so an unknown id yields a bean holding just its mtype.
 */
package unnamed;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.MtypeBean;

/**
 * Game type id (mtype) to its display name, the intro texts and icons that WanFaIntroActivity
 * shows: description, three trained skills with their icons, and the training effect.
 */
public class MtypeHelper {
    /**
     * Each row is {skill name, mipmap id}. skillIcon scans the rows in order and returns the first
     * whose name equals the given skill exactly.
     */
    private static final Object[][] SKILLS = {{"反应速度", R.mipmap.skill_icon_fysd}, {"专注力", R.mipmap.skill_icon_zzl},
            {"观察力", R.mipmap.skill_icon_gcl}, {"判断力", R.mipmap.skill_icon_pdl}, {"时间感知", R.mipmap.skill_icon_sjgz},
            {"手眼协调", R.mipmap.skill_icon_syxt}, {"抗干扰", R.mipmap.skill_icon_kgr}, {"听觉辨别", R.mipmap.skill_icon_tjbb},
            {"方向感", R.mipmap.skill_icon_fxg}, {"计算能力", R.mipmap.skill_icon_jsnl}};

    // mtype, name, icon, description, effect, then the three skills.
    private static final Object[][] TRAININGS = {
            {"ysbh", "颜色变化", R.mipmap.wanfa_icon_ysbh, "等待方块变色，颜色一出现就立即点击；提前点击算失误，共五轮，取平均用时。",
                    "缩短从看到信号到动手的时间，提高对突发变化的反应。", "反应速度", "专注力", "手眼协调"},
            {"sxzy", "上下左右", R.mipmap.wanfa_icon_sxzy, "看背景颜色决定方向：蓝色按箭头的终点方向滑动，橙色按起点方向滑动，60秒内答对越多得分越高。",
                    "在规则切换中保持清醒判断，提升方向辨别与抗干扰能力。", "方向感", "抗干扰", "反应速度"},
            {"jsfy", "计时反应", R.mipmap.wanfa_icon_jsfy, "每轮5秒倒计时，在归零前尽量晚地点击，剩余时间越少越好；归零后才点算失误，共五轮。",
                    "锻炼对时间的精确感知和对出手时机的把握。", "时间感知", "专注力", "手眼协调"},
            {"yshx", "颜色混淆", R.mipmap.wanfa_icon_yshx, "屏幕同时给出颜色文字和显示颜色，判断两者是否一致；答错加罚一秒，共五题。",
                    "排除文字对颜色的干扰，提升抑制干扰和快速判断的能力。", "抗干扰", "判断力", "反应速度"},
            {"czys", "查找颜色", R.mipmap.wanfa_icon_czys, "按提示的颜色名称，在3×3的色块中尽快点出对应的颜色，共五轮，取平均用时。",
                    "加快视觉搜索，提高辨色与定位的速度。", "观察力", "反应速度", "判断力"},
            {"txyd", "图形对应", R.mipmap.wanfa_icon_txyd, "左右两侧的图形不断变换，两个图形相同时立即点击，共五轮，取平均用时。",
                    "提高对图形异同的观察和比对速度。", "观察力", "判断力", "反应速度"},
            {"hxzl", "混淆指令", R.mipmap.wanfa_icon_hxzl, "12个方块依次亮起并播放声音，图片与声音不一致时点击方块，一致时不点，每关两页。",
                    "同时处理视觉与听觉信息，提升多通道注意和抗干扰能力。", "听觉辨别", "观察力", "抗干扰"},
            {"sbkx", "声辨快选", R.mipmap.wanfa_icon_sbkx, "先听出题的类别，再逐个听物品的声音，属于该类别点绿色，不属于点红色，限时作答。",
                    "提升听觉信息的分辨与快速归类能力。", "听觉辨别", "判断力", "反应速度"},
            {"setfg", "舒尔特", R.mipmap.wanfa_icon_setfg, "在方格中从1开始按顺序依次点完所有数字，用时越短越好。",
                    "扩大视野范围，提升注意力的集中、分配和视觉搜索速度。", "专注力", "观察力", "反应速度"},
            {"jisuan_fy", "计算反应", R.mipmap.wanfa_icon_jisuan_fy, "限时内看算式，从四个选项中选出正确结果，答对加分，答错扣分。",
                    "在时间压力下提高心算速度和准确度。", "计算能力", "反应速度", "专注力"}};

    public static MtypeBean getMtypeBean(String mtype) {
        MtypeBean bean = new MtypeBean();
        bean.setMtype(mtype);
        for (Object[] t : TRAININGS) {
            // The loop keeps scanning after a match. Ids are unique here, so one row fills the
            // bean; if an id were duplicated, the later row would overwrite the earlier one.
            if (!t[0].equals(mtype)) continue;
            bean.setName((String) t[1]);
            bean.setImg_icon_detail((Integer) t[2]);
            bean.setAll_game_des((String) t[3]);
            bean.setXlyl((String) t[4]);
            bean.setSkill1((String) t[5]);
            bean.setSkill2((String) t[6]);
            bean.setSkill3((String) t[7]);
            // Icons are joined by the skill text: "反应速度" in the ysbh row resolves to
            // R.mipmap.skill_icon_fysd. A skill spelled differently from SKILLS gets icon 0.
            bean.setIcon_skill1(skillIcon(t[5]));
            bean.setIcon_skill2(skillIcon(t[6]));
            bean.setIcon_skill3(skillIcon(t[7]));
        }
        return bean;
    }

    private static int skillIcon(Object skill) {
        for (Object[] s : SKILLS) {
            if (s[0].equals(skill)) return (Integer) s[1];
        }
        // 0 is never a valid resource id, so callers can test the icon against 0.
        return 0;
    }
}
