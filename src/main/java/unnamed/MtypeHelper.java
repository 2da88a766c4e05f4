package unnamed;

import com.lz.localgamefylxl.bean.MtypeBean;

/**
 * Game type id (mtype) to its display name.
 */
public class MtypeHelper {
    private static final String[][] NAMES = {{"ysbh", "颜色变化"}, {"sxzy", "上下左右"}, {"jsfy", "计时反应"},
            {"yshx", "颜色混淆"}, {"czys", "查找颜色"}, {"txyd", "图形对应"}, {"hxzl", "混淆指令"},
            {"sbkx", "声辨快选"}, {"setfg", "舒尔特"}, {"jisuan_fy", "计算反应"}};

    public static MtypeBean getMtypeBean(String mtype) {
        MtypeBean bean = new MtypeBean();
        bean.setMtype(mtype);
        for (String[] n : NAMES) {
            if (n[0].equals(mtype)) bean.setName(n[1]);
        }
        return bean;
    }
}
