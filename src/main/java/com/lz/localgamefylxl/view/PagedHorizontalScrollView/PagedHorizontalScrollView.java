/*
 * Turns the pages laid out inside its first XML child into a horizontal pager that shows one page
 * per snap. After inflation the child's views are moved into pageViews and the child is hidden. A
 * RecyclerView that fills this frame then shows the pages through
 * PagedHorizontalScrollViewAdapter, with a horizontal LinearLayoutManager and a PagerSnapHelper. A
 * scroll listener turns the snapped view back into currentPage and reports each change to the
 * Delegate, which also gets a posted onLayoutReady call. previousPage and nextPage only request
 * smooth scrolls, and the page index changes once the listener sees the new snap view.
 */
package com.lz.localgamefylxl.view.PagedHorizontalScrollView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.view.FitSizeFrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScrollAdapters;

/**
 * 分页水平滚动视图
 */
public class PagedHorizontalScrollView extends FitSizeFrameLayout {
    private RecyclerView recyclerView;
    /**
     * Zero-based position of the snapped page. Only the scroll listener changes it, so it lags
     * behind a requested scroll until that scroll moves the snap view.
     */
    private int currentPage = 0;
    private List<View> pageViews = new ArrayList<>();
    private Delegate delegate;
    public interface Delegate{
        /**
         * 水平视图滑动变化时通知
         *
         * @param view
         * @param currentPage
         */
        void onPageSelected(PagedHorizontalScrollView view, int currentPage);

        /**
         * 布局渲染完成后
         * @param view
         */
        void onLayoutReady(PagedHorizontalScrollView view);
    }

    public PagedHorizontalScrollView(@NonNull Context context) {
        this(context, null);
    }

    public PagedHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void previousPage() {
        if (currentPage > 0 && recyclerView !=null) {
            // currentPage is not changed here, so two quick calls both aim at the same
            // neighbouring page.
            recyclerView.smoothScrollToPosition(currentPage - 1);
        }
    }

    public void nextPage() {
        // With 3 pages, currentPage 2 is the last index, so the test 2 < 2 fails and no scroll
        // starts.
        if (pageViews != null && currentPage < pageViews.size() - 1 && recyclerView !=null) {
            recyclerView.smoothScrollToPosition(currentPage + 1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without a child there are no pages to move, so recyclerView stays null and pageViews
        // stays empty.
        if(getChildCount()==0){
            return;
        }
        // The first child must be a ViewGroup holding the pages, because any other view type makes
        // this cast throw.
        ViewGroup llPageScrollView=(ViewGroup) getChildAt(0);

        llPageScrollView.setVisibility(GONE);
        pageViews=new ArrayList<>();

        int childCount=llPageScrollView.getChildCount();
        for(int i=0;i<childCount;i++){
            View v=llPageScrollView.getChildAt(i);

            pageViews.add(v);
        }
        // Emptying the container detaches each page, so the adapter can add it to a row.
        llPageScrollView.removeAllViews();
        recyclerView = new RecyclerView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(recyclerView,layoutParams);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        PagedHorizontalScrollViewAdapter pagedHorizontalScrollViewAdapter=new PagedHorizontalScrollViewAdapter(getContext(), R.layout.item_paged_scrollview,pageViews);
        recyclerView.setAdapter(pagedHorizontalScrollViewAdapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        ScrollAdapters.wrap(recyclerView,1);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                if (snapView != null) {
                    int newCurrentItem = recyclerView.getLayoutManager().getPosition(snapView);
                    // Scroll callbacks arrive many times per swipe, and this comparison sends
                    // onPageSelected only once per page change.
                    if (newCurrentItem != currentPage) {
                        currentPage = newCurrentItem;
                        if(delegate!=null){
                            delegate.onPageSelected(PagedHorizontalScrollView.this,currentPage);
                        }
                    }
                }
            }
        });

        // Posting defers onLayoutReady to a later pass of the main loop, so a delegate set right
        // after inflation still receives it.
        post(new Runnable() {
            @Override
            public void run() {
                if(delegate!=null){
                    delegate.onLayoutReady(PagedHorizontalScrollView.this);
                }
            }
        });


    }

    public List<View> getPageViews() {
        return pageViews;
    }

    /**
     * 设置位置状态改变回调
     *
     * @param delegate
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // The new delegate gets the current page at once rather than waiting for the next swipe.
        if(delegate!=null){
            delegate.onPageSelected(this,currentPage);
        }

    }

}
