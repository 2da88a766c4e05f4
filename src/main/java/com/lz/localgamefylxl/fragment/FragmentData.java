/*
 * A data page that shows day counts, today's result, per-item training data and a greeting, with
 * three tabs that switch between three pages. initViews binds every view, hooks the three tab
 * title rows to onTabClick, selects tab SJFY and collects ten ItemDataView entries. loadData
 * relies on those views. It runs the activity's pending action, starts the report and
 * today's-stats requests, refreshes each ItemDataView and sets the greeting. Each request callback
 * writes only to its own views, so the order in which responses arrive does not change what is
 * shown.
 */
package com.lz.localgamefylxl.fragment;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.TzReportBean;
import com.lz.localgamefylxl.bean.UserInfoBean;
import com.lz.localgamefylxl.view.ItemDataView;
import com.lz.localgamefylxl.view.TzDateProgressView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.ErrorHandler;
import unnamed.TextFormatter;
import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.JsonUtils;
import unnamed.ScrollAdapters;
import unnamed.TimeFormatter;
import unnamed.GamePrefs;
import unnamed.ToastUtil;
import unnamed.OnViewClickListener;

/**
 * 数据
 */
public class FragmentData extends BaseLazyFragment {

    /**
     * These views are bound in initViews and written by loadData and the request callbacks. They
     * are null before initViews runs.
     */
    private TextView nickDesView;
    private TextView daysWeekView;
    private TzDateProgressView progressView;
    private TextView daysView;
    private TextView todayCjView;
    private TextView todayCjFenView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_data;
    }

    @Override
    public void loadData() {
        // This runs before any request is started, so a queued activity action is handled on each
        // load of this page.
        if (activity.hasPendingAction()) {
            activity.runPendingAction();
        }

        //加载坚持天数
        loadTzReport();

        //今日记录
        loadTodayStats();

        //训练数据
        for (ItemDataView view : itemViews) {
            view.refreshData();
        }

        //个人信息
        if (GamePrefs.getInstance(activity).isWxLogin()) {
            loadUserInfo();
        } else {
            nickDesView.setText("Hi~  亲爱的用户");
        }
    }

    @Override
    public void initViews(View rootView) {
        nickDesView = rootView.findViewById(R.id.tv_top_nick_des);
        daysWeekView = rootView.findViewById(R.id.tv_tz_days_week);
        progressView = rootView.findViewById(R.id.view_tz_progress);
        daysView = rootView.findViewById(R.id.tv_tz_days);
        todayCjView = rootView.findViewById(R.id.tv_today_tz_cj);
        todayCjFenView = rootView.findViewById(R.id.tv_today_tz_cj_fen);

        ivIconSjfy = rootView.findViewById(R.id.iv_title_sjfy);
        ivIconTjfy = rootView.findViewById(R.id.iv_title_tjfy);
        ivIconZzfy = rootView.findViewById(R.id.iv_title_zzfy);

        tvTitleSjfy = rootView.findViewById(R.id.tv_title_sjfy);
        tvTitleTjfy = rootView.findViewById(R.id.tv_title_tjfy);
        tvTitleZzfy = rootView.findViewById(R.id.tv_title_zzfy);

        pageSjfy = rootView.findViewById(R.id.ll_sjfy_page);
        pageTjfy = rootView.findViewById(R.id.ll_tjfy_page);
        pageZzfy = rootView.findViewById(R.id.ll_zzfy_page);

        rootView.findViewById(R.id.rl_sjfy_title).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_tjfy_title).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_zzfy_title).setOnClickListener(clickListener);

        // This call must come after the icon, title and page lookups above, because selectTab
        // writes to all nine of those views.
        selectTab(SJFY);

        // Entries are appended without clearing, so each initViews call adds ten more entries for
        // loadData to refresh.
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_ysbh));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_sxzy));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_jsfy));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_yshx));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_czys));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_txdy));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_hxzl));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_sbkx));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_setfg));
        itemViews.add((ItemDataView) rootView.findViewById(R.id.view_item_data_jisuan_fy));

        ScrollView sv = rootView.findViewById(R.id.scrollview);
        ScrollAdapters.wrap(sv);
    }

    //今日记录
    private void loadTodayStats() {
        HashMap<String, String> params = new HashMap<>();
        // This uses the same endpoint as loadTzReport; the two requests differ only in their
        // action value.
        params.put("action", "queryMrtzToday");
        ApiClient.getInstance().sendRequest(activity, "https://api.app.example//miniapp/fylxl/fylxl.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JSONObject j = new JSONObject(result);
                // A missing status reads as -1 and goes to ErrorHandler, the same as any non-zero
                // status.
                int status = JsonUtils.getInt(j, "status", -1);
                if (status == 0) {
                    //天数
                    String days = JsonUtils.getString(j, "lj_days", "0");
                    daysView.setText(days);

                    //成绩
                    String myCj = JsonUtils.getString(j, "my_cj", "");
                    // If cjtype is missing, it defaults to "0", which selects the time format
                    // below.
                    String cjType = JsonUtils.getString(j, "cjtype", "0");
                    // An empty my_cj or "0" shows "--", so a zero result displays the same as no
                    // record. With cjtype "0" and my_cj "12345", the text is format(12345,
                    // 3, true) plus "s" and the 分 view is hidden. With cjtype "1" and "85", the
                    // text is "85" and 分 is shown.
                    if (!TextUtils.isEmpty(myCj) && !"0".equals(myCj)) {
                        long cj = Long.parseLong(myCj);
                        if ("0".equals(cjType)) {
                            todayCjView.setText(TimeFormatter.format(cj, 3, true) + "s");
                            todayCjFenView.setVisibility(View.GONE);
                        } else {
                            todayCjView.setText(cj + "");
                            todayCjFenView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        todayCjView.setText("--");
                        todayCjFenView.setVisibility(View.GONE);
                    }

                } else {
                    ErrorHandler.handle(activity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // On failure, only a toast is shown, and the day and result views keep their old
                // text.
                ToastUtil.show("请检查当前网络");
            }
        });
    }

    //加载坚持天数
    private void loadTzReport() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryUserReport");
        ApiClient.getInstance().sendRequest(activity, "https://api.app.example//miniapp/fylxl/fylxl.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String result) throws Exception {
                TzReportBean bean = gson.fromJson(result, TzReportBean.class);
                // On status 0, the dk_items list is passed to progressView. updateDayViews returns
                // a day count, and that number is shown in daysWeekView.
                if (bean.getStatus() == 0) {
                    List<TzReportBean.DkItemsBean> items = bean.getDk_items();
                    int days = progressView.updateDayViews(items);
                    daysWeekView.setText(days + "");

                } else {
                    // Any other status hands the raw body to ErrorHandler and leaves the day views
                    // untouched.
                    ErrorHandler.handle(activity, result);
                }

            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // On failure, the progress view and the weekly day count keep whatever they showed
                // before.
                ToastUtil.show("请检查当前网络");
            }
        });
    }

    //加载个人信息
    public void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        ApiClient.getInstance().sendRequest(activity, "https://api.app.example//webservice/account/UserInfo.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // An empty body returns early before parsing, leaving the greeting as it was.
                if (TextUtils.isEmpty(result)) return;
                UserInfoBean bean = gson.fromJson(result, UserInfoBean.class);
                if (bean.getStatus() == 0) {
                    String nickName = bean.getNickname();
                    if (!TextUtils.isEmpty(nickName)) {
                        // For example, the nickname "A%20B" decodes to "A B", which gives "Hi~
                        // 亲爱的A B" before TextFormatter formats it.
                        nickDesView.setText(TextFormatter.format("Hi~  亲爱的" + URLDecoder.decode(nickName)));
                    }
                } else {
                    ErrorHandler.handle(activity, result);
                }
            }

            // Failures are ignored here, unlike the other two requests, which show a toast.
            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }


    /**
     * Tab indexes matched by selectTab. onTabClick maps each title row id to one of them.
     */
    private static final int SJFY = 0;
    private static final int TJFY = 1;
    private static final int ZZFY = 2;

    /**
     * -1 means no tab has been chosen yet, so the first selectTab call from initViews always gets
     * past its guard.
     */
    private int selectedTab = -1;
    private ImageView ivIconSjfy, ivIconTjfy, ivIconZzfy;
    private TextView tvTitleSjfy, tvTitleTjfy, tvTitleZzfy;
    private LinearLayout pageSjfy, pageTjfy, pageZzfy;

    private void onTabClick(View v) {
        // Fast repeat clicks dropped by clickFilter never reach selectTab.
        if (clickFilter.isFastClick(v)) return;
        int id = v.getId();
        if (id == R.id.rl_sjfy_title) {
            selectTab(SJFY);
        } else if (id == R.id.rl_tjfy_title) {
            selectTab(TJFY);
        } else if (id == R.id.rl_zzfy_title) {
            selectTab(ZZFY);
        }
    }

    private void selectTab(int tab) {
        // Re-selecting the tab that is already current changes nothing.
        if (selectedTab == tab) return;

        // Each branch shows only the chosen tab's icon and page, sets its title to 18sp and sets
        // the other two titles to 14sp. A value other than the three constants is stored but
        // changes no view.
        selectedTab = tab;
        if (tab == SJFY) {
            ivIconSjfy.setVisibility(View.VISIBLE);
            ivIconTjfy.setVisibility(View.GONE);
            ivIconZzfy.setVisibility(View.GONE);

            tvTitleSjfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitleTjfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTitleZzfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            pageSjfy.setVisibility(View.VISIBLE);
            pageTjfy.setVisibility(View.GONE);
            pageZzfy.setVisibility(View.GONE);

        } else if (tab == TJFY) {
            ivIconSjfy.setVisibility(View.GONE);
            ivIconTjfy.setVisibility(View.VISIBLE);
            ivIconZzfy.setVisibility(View.GONE);

            tvTitleSjfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTitleTjfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitleZzfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            pageSjfy.setVisibility(View.GONE);
            pageTjfy.setVisibility(View.VISIBLE);
            pageZzfy.setVisibility(View.GONE);

        } else if (tab == ZZFY) {
            ivIconSjfy.setVisibility(View.GONE);
            ivIconTjfy.setVisibility(View.GONE);
            ivIconZzfy.setVisibility(View.VISIBLE);

            tvTitleSjfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTitleTjfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTitleZzfy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            pageSjfy.setVisibility(View.GONE);
            pageTjfy.setVisibility(View.GONE);
            pageZzfy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled in initViews in a fixed order of ten view ids. loadData calls refreshData on each
     * entry.
     */
    private List<ItemDataView> itemViews = new ArrayList<>();

    /**
     * This listener is attached only to the three tab title rows, so every click it receives goes
     * to onTabClick.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            onTabClick(v);
        }
    };
}
