/*
 * Binds each page View from the list into the fl_root frame of an item_paged_scrollview row,
 * moving the same instance between rows as the RecyclerView recycles them.
 */
package com.lz.localgamefylxl.view.PagedHorizontalScrollView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lz.localgamefylxl.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PagedHorizontalScrollViewAdapter extends CommonAdapter<View> {
    private Context context;

    public PagedHorizontalScrollViewAdapter(Context context, int layoutId, List<View> datas) {
        super(context, layoutId, datas);
        this.context=context;
    }


    @Override
    public void convert(ViewHolder holder, View data, int position) {
        // A View can have only one parent, so a page still held by an earlier row is detached
        // before it is added here.
        if(data.getParent()!=null){
            ((ViewGroup)data.getParent()).removeView(data);
        }
        FrameLayout flRoot=(FrameLayout)holder.getView(R.id.fl_root);
        flRoot.removeAllViews();
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flRoot.addView(data,layoutParams);
    }
}
