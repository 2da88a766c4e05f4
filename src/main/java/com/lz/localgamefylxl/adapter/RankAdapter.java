/*
 * Binds ranking rows. For each RankBean.ItemsBean that the shared adapter passes to convert, it
 * fills an avatar, a rank badge, a nickname and a result text in the row's views. Every branch
 * writes to each view, so a recycled row never keeps values from the item it showed before. The
 * cjType set through setCjType applies to every row and decides how cj is shown. Set it before
 * rows bind, because a later change only affects rows bound afterwards.
 */
package com.lz.localgamefylxl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.RankBean;
import com.lz.localgamefylxl.view.FitSizeView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.TextFormatter;
import unnamed.TimeFormatter;
import unnamed.ImageLoader;

public class RankAdapter extends CommonAdapter<RankBean.ItemsBean> {

    /**
     * convert compares this with "0". A null value or any other value shows cj as a score with 分
     * appended, so rows bound before setCjType is called show scores.
     */
    private String cjType;//0标识时间

    public void setCjType(String cjType) {
        this.cjType = cjType;
    }

    public RankAdapter(Context context, int layoutId, List<RankBean.ItemsBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, RankBean.ItemsBean item, int position) {
        String headUrl = item.getHeadurl();
        String nickName = item.getNickname();
        String result = item.getCj();

        //头像
        ImageView headIconView = holder.getView(R.id.iv_user_head);
        // An empty or null headurl clears the image, so a recycled row does not keep the previous
        // avatar. Otherwise the URL is decoded before it is handed to ImageLoader.
        if (!TextUtils.isEmpty(headUrl)) {
            //加载头像
            ImageLoader.load(mContext, headIconView, URLDecoder.decode(headUrl));
        } else {
            headIconView.setImageDrawable(null);
        }

        //排名
        FitSizeView rankBgView = holder.getView(R.id.view_rank_bg);
        TextView rankView = holder.getView(R.id.tv_rank);
        String rank = item.getRank();
        // Rank is matched as a string, so only exactly "1", "2" and "3" get a badge. For example,
        // "2" shows the badge in its own color with 3dp corners and 15sp white text. "4" or "01"
        // hide the badge and use 17sp text in #3a3a3a.
        if (!TextUtils.isEmpty(rank)) {
            rankBgView.setVisibility(View.GONE);
            rankView.setText(rank);

            if ("1".equals(rank)) {
                rankBgView.setVisibility(View.VISIBLE);
                rankBgView.setCornerColor(DisplayUtils.dp2px(mContext, 3), Color.parseColor("#73b9ff"));
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                rankView.setTextColor(Color.parseColor("#ffffff"));
            } else if ("2".equals(rank)) {
                rankBgView.setVisibility(View.VISIBLE);
                rankBgView.setCornerColor(DisplayUtils.dp2px(mContext, 3), Color.parseColor("#b0e274"));
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                rankView.setTextColor(Color.parseColor("#ffffff"));
            } else if ("3".equals(rank)) {
                rankBgView.setVisibility(View.VISIBLE);
                rankBgView.setCornerColor(DisplayUtils.dp2px(mContext, 3), Color.parseColor("#ff85a7"));
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                rankView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                rankBgView.setVisibility(View.GONE);
                rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                rankView.setTextColor(Color.parseColor("#3a3a3a"));
            }

        } else {
            rankBgView.setVisibility(View.GONE);
            rankView.setText("");
        }

        //昵称
        TextView nickNameView = holder.getView(R.id.tv_user_nickname);
        // The nickname is URL-decoded first and then passed through TextFormatter.
        if (!TextUtils.isEmpty(nickName)) {
            String nick = URLDecoder.decode(nickName);
            nickNameView.setText(TextFormatter.format(nick));
        } else {
            nickNameView.setText("");
        }

        //成绩
        TextView resultView = holder.getView(R.id.tv_result);
        // When cjType is "0", cj must parse as a long, or Long.parseLong throws
        // NumberFormatException. With any other cjType, cj "85" simply shows as "85分".
        if (!TextUtils.isEmpty(result)) {
            if ("0".equals(cjType)) {
                //时间
                String time = TimeFormatter.format(Long.parseLong(result), 3, true);
                resultView.setText(time + "s");
            } else {
                resultView.setText(result + "分");
            }
        } else {
            resultView.setText("");
        }

    }
}
