/*
 * Home screen fragment. initViews looks up the views, attaches one shared click listener to every
 * tappable area and fades the title bar in as the page scrolls. loadData fills the three mode
 * cards from locally stored levels and best scores, refreshes the avatar and VIP icons, and
 * requests today's challenge from the server. That response stores todayMtype and tzSuccess, which
 * handleClick later reads to decide whether the start button opens the challenge. loadData writes
 * to the views that initViews assigns, so it depends on initViews having run first.
 */
package com.lz.localgamefylxl.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.MrtzActivity;
import com.lz.localgamefylxl.activity.QpfyjcActivity;
import com.lz.localgamefylxl.activity.RankActivity;
import com.lz.localgamefylxl.activity.SkillsAboutActivity;
import com.lz.localgamefylxl.activity.WanFaIntroActivity;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.MtypeBean;
import com.lz.localgamefylxl.bean.UserInfoBean;
import com.lz.localgamefylxl.bean.VipInfoBean;
import com.lz.localgamefylxl.view.FitSizeTextView;
import com.lz.localgamefylxl.view.MyScrollViewWithListener;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ErrorHandler;
import unnamed.DisplayUtils;
import unnamed.LevelConfig;
import unnamed.ApiClient;
import unnamed.MtypeHelper;
import unnamed.ProgressStore;
import unnamed.JsonUtils;
import unnamed.ScrollAdapters;
import unnamed.TimeFormatter;
import unnamed.NavigationUtil;
import unnamed.ImageLoader;
import unnamed.GamePrefs;
import unnamed.ClickHandler;
import unnamed.ToastUtil;
import unnamed.OnViewClickListener;
import okhttp3.Request;

/**
 * 首页
 */
public class FragmentIndex extends BaseLazyFragment {

    private ImageView userHeadView;
    private ImageView vipIconView;
    private TextView tzDaysView;//累计天数
    private TextView myResultView;//我的结果
    private TextView myResultFenView;
    private TextView allBestResultView;//最佳记录
    private TextView allBestResultFenView;
    private ImageView todayTzIconView;//今日挑战icon
    private TextView todayTzNameView;//今日挑战name
    private TextView todayTzDesView;//今日挑战des
    private FitSizeTextView todayTzTagView;//今日挑战tag
    private FitSizeTextView startTodayTzButton;//开始今日挑战
    /**
     * Level and best-score labels for the three modes. loadData and handleClick refer to these
     * modes by the keys "ysbh", "hxzl" and "jisuan_fy".
     */
    private TextView ysbhLevelView;
    private TextView ysbhBestCjView;
    private TextView hxzlLevelView;
    private TextView hxzlBestCjView;
    private TextView jisuanfanyingLevelView;
    private TextView jisuanfanyingBestCjView;
    /**
     * Both are cleared before each today's-challenge request and set only by a successful
     * response. handleClick ignores start-button presses while either one is empty, so the button
     * does nothing until the server has answered.
     */
    private String todayMtype, tzSuccess;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void initViews(View view) {
        // clickListener is a field initialised when the fragment is constructed, so it is already
        // non-null here. Every clickable view shares it, and handleClick tells the views apart by
        // id.
        view.findViewById(R.id.fl_head).setOnClickListener(clickListener);
        userHeadView = view.findViewById(R.id.iv_user_head);
        vipIconView = view.findViewById(R.id.iv_vip_icon);
        view.findViewById(R.id.iv_go_vip).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_top_go_rank).setOnClickListener(clickListener);
        tzDaysView = view.findViewById(R.id.tv_tz_days);
        myResultView = view.findViewById(R.id.tv_my_result);
        myResultFenView = view.findViewById(R.id.tv_my_result_fen);
        allBestResultView = view.findViewById(R.id.tv_all_best_result);
        allBestResultFenView = view.findViewById(R.id.tv_all_best_result_fen);
        todayTzIconView = view.findViewById(R.id.iv_today_tz_icon);
        todayTzNameView = view.findViewById(R.id.tv_today_tz_name);
        todayTzDesView = view.findViewById(R.id.tv_today_tz_des);
        todayTzTagView = view.findViewById(R.id.tv_today_tz_tag);
        startTodayTzButton = view.findViewById(R.id.tv_start_today_tz);
        startTodayTzButton.setOnClickListener(clickListener);
        view.findViewById(R.id.ll_qpfyjc).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_go_skills).setOnClickListener(clickListener);
        ysbhLevelView = view.findViewById(R.id.tv_ysbh_level);
        ysbhBestCjView = view.findViewById(R.id.tv_ysbh_best_cj);
        view.findViewById(R.id.fl_ysbh).setOnClickListener(clickListener);
        hxzlLevelView = view.findViewById(R.id.tv_hxzl_level);
        hxzlBestCjView = view.findViewById(R.id.tv_hxzl_best_cj);
        view.findViewById(R.id.fl_hxzl).setOnClickListener(clickListener);
        jisuanfanyingLevelView = view.findViewById(R.id.tv_jisuanfanying_level);
        jisuanfanyingBestCjView = view.findViewById(R.id.tv_jisuanfanying_best_cj);
        view.findViewById(R.id.fl_jisuanfanying).setOnClickListener(clickListener);

        MyScrollViewWithListener scrollView = view.findViewById(R.id.scrollview);
        // The distance, 30dp converted to pixels, over which the title background goes from fully
        // transparent to fully opaque.
        int maxScroll = DisplayUtils.dp2px(activity, 30f);
        LinearLayout titleLayout = view.findViewById(R.id.ll_title);
        scrollView.setOnScrollListener(new MyScrollViewWithListener.OnScrollListener() {

            @Override
            public void onScroll(int y) {
                // 标题栏背景随滚动距离渐变为不透明
                int alpha = 0;
                // The alpha is clamped to 0..255 and is linear in between. For example, with
                // maxScroll = 90px and y = 45, 255 * 45 * 1.0f / 90 = 127.5, which truncates to
                // 127. The 1.0f makes the division use floats.
                if (y <= 0) {
                    alpha = 0;
                } else if (y >= maxScroll) {
                    alpha = 255;
                } else {
                    alpha = (int) (255 * y * 1.0f / maxScroll);
                }
                // White with the computed opacity.
                titleLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            }
        });
        ScrollAdapters.wrap(scrollView);
    }

    @Override
    public void loadData() {
        // This only starts network requests (or sets default icons); the level labels below are
        // filled straight from local storage without waiting.
        refreshUserIcons();

        // The level is read first because the stored stats are looked up per level. The best score
        // shown is therefore the one for the current level only. A value of zero or less is
        // treated as "no record" and shown as "--".
        int ysbhLevel = LevelConfig.getLevel(activity, "ysbh");
        ysbhLevelView.setText("Lv" + ysbhLevel);
        long myysbhCj = ProgressStore.getInstance(activity).getMtypeTjBean("ysbh", ysbhLevel).getBest_cj();
        if (myysbhCj > 0) {
            // This mode's best result is formatted as a time with an "s" suffix. The other two
            // modes show a plain number followed by 分 (points).
            ysbhBestCjView.setText(TimeFormatter.format(myysbhCj, 3, true) + "s");
        } else {
            ysbhBestCjView.setText("--");
        }
        int hxzlLevel = LevelConfig.getLevel(activity, "hxzl");
        hxzlLevelView.setText("Lv" + hxzlLevel);
        long myhxzlCj = ProgressStore.getInstance(activity).getMtypeTjBean("hxzl", hxzlLevel).getBest_cj();
        if (myhxzlCj > 0) {
            hxzlBestCjView.setText(myhxzlCj + "分");
        } else {
            hxzlBestCjView.setText("--");
        }
        int jisuanLevel = LevelConfig.getLevel(activity, "jisuan_fy");
        jisuanfanyingLevelView.setText("Lv" + jisuanLevel);
        long myjisuanCj = ProgressStore.getInstance(activity).getMtypeTjBean("jisuan_fy", jisuanLevel).getBest_cj();
        if (myjisuanCj > 0) {
            jisuanfanyingBestCjView.setText(myjisuanCj + "分");
        } else {
            jisuanfanyingBestCjView.setText("--");
        }

        // Asynchronous; the today's-challenge card and the result panel update later, when the
        // callback runs.
        loadTodayTraining();
    }

    private void refreshUserIcons() {
        // Logged-in users get their avatar and VIP state from the server. Otherwise both icons are
        // reset to the default images, overwriting anything set by an earlier load.
        if (GamePrefs.getInstance(activity).isWxLogin()) {//已登录
            loadVipInfo();
            loadUserInfo();
        } else {
            userHeadView.setImageResource(R.mipmap.mine_mrtx);
            vipIconView.setImageResource(R.mipmap.gn_vip_g);
        }
    }

    private void loadTodayTraining() {
        // Cleared so that a value from an earlier load cannot launch a challenge while this
        // request is in flight, or after it fails.
        todayMtype = "";
        tzSuccess = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryMrtzToday");

        ApiClient.getInstance().sendRequest(activity, "https://api.example//miniapp/fylxl/fylxl.ashx",
                params, "", new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        JSONObject object = new JSONObject(result);
                        // A missing status defaults to -1, so a response without one goes to the
                        // error branch.
                        int status = JsonUtils.getInt(object, "status", -1);
                        if (status == 0) {//请求成功
                            String todayTrainMtype = JsonUtils.getString(object, "mtype", "");
                            todayMtype = todayTrainMtype;
                            tzSuccess = JsonUtils.getString(object, "tz_success", "");
                            // "1" means today's challenge is already done. The button then reads
                            // "come back tomorrow" with a translucent background; otherwise it
                            // reads "start challenge". Either way, handleClick still checks
                            // tzSuccess itself.
                            if ("1".equals(tzSuccess)) {//今日已挑战
                                startTodayTzButton.setText("明日再来");
                                startTodayTzButton.setBackgroundColor(Color.parseColor("#66ffffff"));
                                startTodayTzButton.setTextColor(Color.parseColor("#3193f4"));
                            } else {
                                startTodayTzButton.setText("开始挑战");
                                startTodayTzButton.setBackgroundColor(Color.parseColor("#ffffff"));
                                startTodayTzButton.setTextColor(Color.parseColor("#3193f4"));
                            }
                            // The cumulative day count is shown exactly as received, defaulting to
                            // "0" when absent.
                            String lj_days = JsonUtils.getString(object, "lj_days", "0");
                            tzDaysView.setText(lj_days);
                            String my_cj = JsonUtils.getString(object, "my_cj", "");
                            // One cjtype applies to both the player's result and the all-time
                            // best. "0" (also the default) means the value is in milliseconds and
                            // is shown as seconds; any other value means points, and the 分 label
                            // is shown.
                            String cjtype = JsonUtils.getString(object, "cjtype", "0");
                            // An empty or "0" result shows "--" and hides the points label. A
                            // non-numeric value would make Long.parseLong throw out of
                            // requestSuccess, skipping every update below it.
                            if (TextUtils.isEmpty(my_cj) || "0".equals(my_cj)) {
                                myResultView.setText("--");
                                myResultFenView.setVisibility(View.GONE);
                            } else {
                                long myresult = Long.parseLong(my_cj);
                                if ("0".equals(cjtype)) {//毫秒
                                    myResultView.setText(TimeFormatter.format(myresult, 3, true) + "s");
                                    myResultFenView.setVisibility(View.GONE);
                                } else {//积分
                                    myResultView.setText(myresult + "");
                                    myResultFenView.setVisibility(View.VISIBLE);
                                }
                            }

                            // The all-time best is handled in the same way as the player's own
                            // result, using the same cjtype.
                            String qwzj_cj = JsonUtils.getString(object, "qwzj_cj", "");
                            if (TextUtils.isEmpty(qwzj_cj) || "0".equals(qwzj_cj)) {
                                allBestResultView.setText("--");
                                allBestResultFenView.setVisibility(View.GONE);
                            } else {
                                long qwzjResult = Long.parseLong(qwzj_cj);
                                if ("0".equals(cjtype)) {//毫秒
                                    allBestResultView.setText(TimeFormatter.format(qwzjResult, 3, true) + "s");
                                    allBestResultFenView.setVisibility(View.GONE);
                                } else {
                                    allBestResultView.setText(qwzjResult + "");
                                    allBestResultFenView.setVisibility(View.VISIBLE);
                                }
                            }

                            // The challenge card's icon, name, description and tag all come from
                            // the bean looked up for the mode key the server sent.
                            MtypeBean mtypeBean = MtypeHelper.getMtypeBean(todayTrainMtype);
                            todayTzIconView.setImageResource(mtypeBean.getImg_icon_tz());
                            todayTzNameView.setText(mtypeBean.getName());
                            todayTzDesView.setText(mtypeBean.getTz_des());
                            String tag = mtypeBean.getTag();
                            todayTzTagView.setText(tag);
                            // Only the background colour depends on the tag: one for visual
                            // reaction, one for auditory reaction, and a third for any other tag.
                            // The text colour is the same in all three branches.
                            if ("视觉反应".equals(tag)) {
                                todayTzTagView.setTextColor(Color.parseColor("#247fdb"));
                                todayTzTagView.setBackgroundColor(Color.parseColor("#c6f037"));
                            } else if ("听觉反应".equals(tag)) {
                                todayTzTagView.setTextColor(Color.parseColor("#247fdb"));
                                todayTzTagView.setBackgroundColor(Color.parseColor("#ffacc3"));
                            } else {
                                todayTzTagView.setTextColor(Color.parseColor("#247fdb"));
                                todayTzTagView.setBackgroundColor(Color.parseColor("#4ae3ff"));
                            }
                        } else {
                            // A non-zero status passes the raw response to ErrorHandler, and the
                            // card keeps whatever it showed before.
                            ErrorHandler.handle(activity, result);
                        }
                    }

                    @Override
                    public void requestFailure(final Request request, final IOException e) {
                        // On a network failure, todayMtype and tzSuccess stay empty, so the start
                        // button stays inert until a later load succeeds.
                        ToastUtil.show("请检查当前网络");
                    }

                });
    }


    /**
     * Does nothing for an empty body. A failed request is ignored silently, leaving the current
     * avatar in place.
     */
    public void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        ApiClient.getInstance().sendRequest(activity, "https://api.example//webservice/account/UserInfo.ashx",
                params, "", new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        // gson is not declared in this class; it is used here to map the whole
                        // response onto UserInfoBean.
                        UserInfoBean infoBean = gson.fromJson(result, UserInfoBean.class);
                        if (infoBean.getStatus() == 0) {
                            String headurl = infoBean.getHeadurl();
                            if (!TextUtils.isEmpty(headurl)) {
                                // The head URL arrives URL-encoded and is decoded before being
                                // handed to the image loader. An empty URL leaves the current
                                // image untouched.
                                ImageLoader.load(activity, userHeadView, URLDecoder.decode(headurl));
                            }
                        } else {
                            ErrorHandler.handle(activity, result);
                        }
                    }

                    @Override
                    public void requestFailure(final Request request, final IOException e) {
                    }
                });
    }

    /**
     * Asks the server for VIP status, saves it to GamePrefs so other screens can read it, and
     * switches between the two VIP icons.
     */
    private void loadVipInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        ApiClient.getInstance().sendRequest(activity, "https://api.example//miniapp/com/vip/vip.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                VipInfoBean bean = gson.fromJson(result, VipInfoBean.class);
                if (bean.getStatus() == 0) {
                    String isvip = bean.getIsvip();
                    // Only the exact string "1" counts as VIP; any other value, including null,
                    // stores false.
                    GamePrefs.getInstance(activity).setVip("1".equals(isvip));
                    if ("1".equals(isvip)) {
                        vipIconView.setImageResource(R.mipmap.gn_vip_s);
                    } else {
                        vipIconView.setImageResource(R.mipmap.gn_vip_g);
                    }
                } else {
                    ErrorHandler.handle(activity, result);
                }
            }

            @Override
            public void requestFailure(final Request request, final IOException e) {
            }
        });
    }


    /**
     * The fast-click filter runs before any dispatch, so rapid repeated taps on any of these views
     * are dropped.
     */
    private void handleClick(View view) {
        {
            if (clickFilter.isFastClick(view)) {
                return;
            }
            int id = view.getId();
            if (id == R.id.fl_head) {//头像
                NavigationUtil.startPage(activity, IndexActivity.USER_PAGE, "");
            } else if (id == R.id.iv_top_go_rank) {//排行榜
                startActivity(new Intent(activity, RankActivity.class));
            } else if (id == R.id.iv_go_vip) {//开通vip
                // Any pending action on the activity is cleared before the "czVip" action is
                // dispatched through ClickHandler.
                activity.setPendingAction(null);
                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickHandler.handle(activity, clickBean);
            } else if (id == R.id.tv_start_today_tz) {//开始今日挑战
                // Both fields must be non-empty, which only happens after a successful
                // today's-challenge response. Until then a press is ignored without any message.
                if (!TextUtils.isEmpty(todayMtype) && !TextUtils.isEmpty(tzSuccess)) {
                    if ("1".equals(tzSuccess)) {//今日已挑战
                        ToastUtil.show("请明日再来");
                    } else {
                        // The challenge screen receives the mode key from the server's response.
                        Intent intent = new Intent(activity, MrtzActivity.class);
                        intent.putExtra("mtype", todayMtype);
                        startActivity(intent);
                    }
                }
            } else if (id == R.id.ll_qpfyjc) {
                startActivity(new Intent(activity, QpfyjcActivity.class));
            } else if (id == R.id.ll_go_skills) {//技巧
                startActivity(new Intent(activity, SkillsAboutActivity.class));
            } else if (id == R.id.fl_ysbh) {
                // Each mode card opens the same intro screen and passes the same key that loadData
                // uses to look up that mode's level and stats.
                Intent intent = new Intent(activity, WanFaIntroActivity.class);
                intent.putExtra("mtype", "ysbh");
                startActivity(intent);
            } else if (id == R.id.fl_hxzl) {
                Intent intent = new Intent(activity, WanFaIntroActivity.class);
                intent.putExtra("mtype", "hxzl");
                startActivity(intent);
            } else if (id == R.id.fl_jisuanfanying) {
                Intent intent = new Intent(activity, WanFaIntroActivity.class);
                intent.putExtra("mtype", "jisuan_fy");
                startActivity(intent);
            }
        }

    }


    /**
     * Forwards every click to handleClick, which holds the filtering and dispatch logic.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleClick(view);
        }
    };

}
