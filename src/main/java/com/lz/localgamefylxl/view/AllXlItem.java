/*
 * Shows one game-mode entry on the all-modes screen and opens its introduction page when tapped.
 * The mode key comes from the mtype XML attribute in the three-argument constructor, which the
 * other two constructors call. bindItem looks the key up through MtypeHelper, fills the inflated
 * layout's icon, name and description, and attaches the click handler.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.WanFaIntroActivity;
import com.lz.localgamefylxl.bean.MtypeBean;

import unnamed.OnViewClickListener;
import unnamed.MtypeHelper;

/**
 * 全部玩法页面，游戏玩法的子项目
 */

public class AllXlItem extends FitSizeFrameLayout {
    public AllXlItem(Context context) {
        this(context, null);
    }

    public AllXlItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllXlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AllXlItem);
        // Read before recycle, since the TypedArray can't be used afterwards.
        String mtype = array.getString(R.styleable.AllXlItem_mtype);
        array.recycle();
        bindItem(context, mtype);
    }

    public final void bindItem(Context context, final String mtype) {
        setClipChildren(false);
        MtypeBean mtypeBean = MtypeHelper.getMtypeBean(mtype);
        View itemView = View.inflate(context, R.layout.item_all_xl, null);
        ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tvDes = itemView.findViewById(R.id.tv_des);
        // mtypeBean is used without a check, so the mtype key must be one MtypeHelper knows.
        ivIcon.setImageResource(mtypeBean.getImg_icon_all_game());
        tvName.setText(mtypeBean.getName());
        tvDes.setText(mtypeBean.getAll_game_des());
        addView(itemView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The same mtype key goes along as an extra, so WanFaIntroActivity can show this
                // mode.
                Intent intent = new Intent(context, WanFaIntroActivity.class);
                intent.putExtra("mtype", mtype);
                context.startActivity(intent);
            }
        });
    }
}
