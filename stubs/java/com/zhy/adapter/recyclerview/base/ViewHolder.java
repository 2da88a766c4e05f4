// Stand-in for hongyang's baseAdapter ViewHolder (com.zhy:base-rvadapter), not the real library.
package com.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {
        // Looks views up on every call, unlike the library, which caches them.
        return itemView.findViewById(viewId);
    }
}
