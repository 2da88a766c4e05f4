/*
 * Shows the daily-challenge leaderboard, fetched once when initViews runs. loadRanking refills the
 * items list that backs RankAdapter and stores cjtype as resultType. It then calls showMyInfo,
 * which depends on both values. items.size() decides whether the user's rank counts as on the
 * board, and resultType decides whether the user's result is printed as a time or a score. A
 * non-zero status goes to ErrorHandler, and a network failure only shows a toast.
 */
package com.lz.localgamefylxl.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.adapter.RankAdapter;
import com.lz.localgamefylxl.bean.RankBean;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.OnViewClickListener;
import unnamed.ApiClient;
import okhttp3.Request;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;
import unnamed.ErrorHandler;
import unnamed.ScrollAdapters;
import unnamed.ImageLoader;
import unnamed.ClickFilter;

public class RankActivity extends BaseActivity {

    public TextView todayTotalCount;
    public TextView resultTypeView;
    public FrameLayout myResultLayout;
    public LinearLayout myRankLayout;
    public ImageView userHeadView;
    public TextView notRankedView;
    public TextView myRankView;
    public TextView myResultView;

    public RankAdapter adapter;
    /**
     * This is the same list instance the adapter was built with, so it is cleared and refilled in
     * place rather than replaced.
     */
    public List<RankBean.ItemsBean> items;

    /**
     * Holds cjtype from the server. "0" means time results; any other value, including null, means
     * scores.
     */
    public String resultType;

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initViews();
    }

    public final void loadRanking() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryMrtzRanking");
        ApiClient.getInstance().sendRequest(this, "https://app.example//miniapp/fylxl/fylxl.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String result) throws Exception {
                RankBean bean = gson.fromJson(result, RankBean.class);
                if (bean.getStatus() == 0) {
                    String total_user_cnt = bean.getTotal_user_cnt();
                    // A missing total sets an empty label.
                    if (!TextUtils.isEmpty(total_user_cnt)) {
                        todayTotalCount.setText(total_user_cnt);
                    } else {
                        todayTotalCount.setText("");
                    }
                    resultType = bean.getCjtype();
                    // Clearing happens before the null check, so a response with no items empties
                    // the board.
                    items.clear();
                    List<RankBean.ItemsBean> items1 = bean.getItems();
                    if (items1 != null && items1.size() > 0) {
                        items.addAll(items1);
                    }
                    if ("0".equals(resultType)) {
                        resultTypeView.setText("用时");
                    } else {
                        resultTypeView.setText("得分");
                    }
                    // The type is passed to the adapter before notifyDataSetChanged, so the
                    // rebound rows see the new type.
                    adapter.setCjType(resultType);
                    adapter.notifyDataSetChanged();

                    // This must run after items is refilled, because showMyInfo compares the
                    // user's rank with items.size().
                    RankBean.MyinfoBean myinfo = bean.getMyinfo();
                    showMyInfo(myinfo);

                } else {
                    ErrorHandler.handle(RankActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtil.show("请检查当前网络");
            }
        });
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        todayTotalCount = findViewById(R.id.tv_today_total_cnt);
        resultTypeView = findViewById(R.id.tv_resylt_type);
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        items = new ArrayList<>();
        adapter = new RankAdapter(this, R.layout.item_rank, items);
        recycler.setAdapter(adapter);
        ScrollAdapters.wrap(recycler, 0);

        myResultLayout = findViewById(R.id.fl_my_result);
        userHeadView = findViewById(R.id.iv_user_head);
        myRankLayout = findViewById(R.id.ll_my_rank);
        notRankedView = findViewById(R.id.tv_weishangbang);
        myRankView = findViewById(R.id.tv_my_rank);
        myResultView = findViewById(R.id.tv_my_result);
        // The request starts only after every view field is bound, since the success callback
        // writes to those fields.
        loadRanking();
    }


    /**
     * Fast repeat taps are ignored by ClickFilter.
     */
    public final void handleClick(View v) {
        if (ClickFilter.isFastClick(v)){
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    public final void showMyInfo(RankBean.MyinfoBean bean) {
        // The user's own row is hidden when there is no info, or when the rank is empty or "0".
        if (bean == null) {
            myResultLayout.setVisibility(View.GONE);
            return;
        }

        String user_rank = bean.getUser_rank();
        if (TextUtils.isEmpty(user_rank) || "0".equals(user_rank)) {
            myResultLayout.setVisibility(View.GONE);
            return;
        }

        myResultLayout.setVisibility(View.VISIBLE);

        // A rank beyond the number of listed entries means the user is off the board. With 50
        // items, rank 51 shows the not-ranked label and rank 50 shows "50".
        if (Integer.parseInt(user_rank) > items.size()) {
            //不上榜
            myRankLayout.setVisibility(View.GONE);
            notRankedView.setVisibility(View.VISIBLE);
        } else {
            myRankLayout.setVisibility(View.VISIBLE);
            notRankedView.setVisibility(View.GONE);
            myRankView.setText(user_rank);
        }

        String headurl = bean.getHeadurl();
        if (!TextUtils.isEmpty(headurl)) {
            // The head URL is URL-decoded before loading. An empty URL clears the image so an
            // earlier picture does not remain.
            ImageLoader.load(this, userHeadView, URLDecoder.decode(headurl));
        } else {
            userHeadView.setImageDrawable(null);
        }

        String user_cj = bean.getUser_cj();
        if (!TextUtils.isEmpty(user_cj)) {
            // Time results go through TimeFormatter.format with 3 and true and get an "s" suffix.
            // Scores get "分" appended. An empty result clears the label.
            if ("0".equals(resultType)) {
                myResultView.setText(TimeFormatter.format(Long.parseLong(user_cj),3,true)+"s");
            } else {
                myResultView.setText(user_cj +"分");
            }
        } else {
            myResultView.setText("");
        }

    }
}
