/*
 * Shows one training item's per-level statistics: a title, and for each level the play count, best
 * result and last result. The item is chosen by the mtype_data XML attribute, read once in the
 * constructor into mtypeData. The constructor only inflates the layout and binds the text fields.
 * A caller must invoke refreshData to fill them from ProgressStore. That method reads one
 * MtypeTjBean per level and writes formatted text into the matching fields. The "setfg" item uses
 * six levels, and every other item uses five levels, shown either as scores or as times.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.MtypeTjBean;

import unnamed.ProgressStore;
import unnamed.TimeFormatter;

/**
 * Desc: 训练项目各等级的统计数据布局
 */

public class ItemDataView extends FitSizeFrameLayout{

    /**
     * Title text, set in refreshData from the mtypeData code; codes it does not recognise leave
     * the layout's own text.
     */
    public TextView mtypeNameView;
    /**
     * Play-count cells for levels 1 to 6, filled by refreshData; level 6 is only written for
     * "setfg".
     */
    public TextView cntLevel1View,cntLevel2View,cntLevel3View,cntLevel4View, cntLevel5View,cntLevel6View;
    /**
     * Best-result cells per level, shown as a time with an "s" suffix or as a score with a "分"
     * suffix, depending on mtypeData.
     */
    public TextView bestResultLevel1View, bestResultLevel2View, bestResultLevel3View, bestResultLevel4View,bestResultLevel5View, bestResultLevel6View;
    /**
     * Last-result cells per level, formatted with the same rule as the best-result cells.
     */
    public TextView lastResultLevel1View,lastResultLevel2View,lastResultLevel3View,lastResultLevel4View,lastResultLevel5View,lastResultLevel6View;
    /**
     * Container for the level-6 row; refreshData makes it visible only for "setfg" and sets it
     * GONE for every other code.
     */
    public LinearLayout cjLevel6Layout;

    /**
     * Item code taken from the mtype_data attribute, or null when the attribute is absent; it
     * picks both the stored records and the display format. It is public, so it can be changed
     * before calling refreshData again.
     */
    public String mtypeData;

    public ItemDataView(Context context) {
        this(context,null);
    }

    public ItemDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The attribute is read before initView, but no data is loaded here, so the cells keep the
     * layout's default text until refreshData runs.
     */
    public ItemDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getString returns null when mtype_data is not set in XML; refreshData then returns
        // without doing anything. The TypedArray is recycled right after use, as the framework
        // requires.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ItemDataView);
        mtypeData = array.getString(R.styleable.ItemDataView_mtype_data);

        array.recycle();

        initView(context);
    }

    /**
     * Assigns every view field that refreshData uses, so it must run before any refresh; the
     * constructor guarantees that order.
     */
    public final void initView(Context context) {
        // Lets child views draw outside this layout's bounds instead of being clipped.
        setClipChildren(false);
        // Inflated with a null root, so the layout's root params are dropped; the addView call
        // below supplies its size instead.
        View view = View.inflate(context, R.layout.item_xl_data, null);

        mtypeNameView = view.findViewById(R.id.tv_mtype_name);

        cntLevel1View = view.findViewById(R.id.tv_cnt_level1);
        cntLevel2View = view.findViewById(R.id.tv_cnt_level2);
        cntLevel3View = view.findViewById(R.id.tv_cnt_level3);
        cntLevel4View = view.findViewById(R.id.tv_cnt_level4);
        cntLevel5View = view.findViewById(R.id.tv_cnt_level5);
        cntLevel6View = view.findViewById(R.id.tv_cnt_level6);

        bestResultLevel1View = view.findViewById(R.id.tv_best_result_level1);
        bestResultLevel2View = view.findViewById(R.id.tv_best_result_level2);
        bestResultLevel3View = view.findViewById(R.id.tv_best_result_level3);
        bestResultLevel4View = view.findViewById(R.id.tv_best_result_level4);
        bestResultLevel5View = view.findViewById(R.id.tv_best_result_level5);
        bestResultLevel6View = view.findViewById(R.id.tv_best_result_level6);

        lastResultLevel1View = view.findViewById(R.id.tv_last_result_level1);
        lastResultLevel2View = view.findViewById(R.id.tv_last_result_level2);
        lastResultLevel3View = view.findViewById(R.id.tv_last_result_level3);
        lastResultLevel4View = view.findViewById(R.id.tv_last_result_level4);
        lastResultLevel5View = view.findViewById(R.id.tv_last_result_level5);
        lastResultLevel6View = view.findViewById(R.id.tv_last_result_level6);

        cjLevel6Layout = view.findViewById(R.id.ll_cj_level6);

        // The stats layout fills this view's width and takes its own content height.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * 刷新各等级的统计数据
     */
    public void refreshData(){
        if(TextUtils.isEmpty(mtypeData)){//未设置mtype_data属性
            return;
        }

        // Maps the item code to its display title; a code not in this chain changes no title but
        // still gets its stats filled below.
        if("ysbh".equals(mtypeData)){
            mtypeNameView.setText("颜色变化");
        }else if("sxzy".equals(mtypeData)){
            mtypeNameView.setText("上下左右");
        }else if("jsfy".equals(mtypeData)){
            mtypeNameView.setText("计时反应");
        }else if("yshx".equals(mtypeData)){
            mtypeNameView.setText("颜色混淆");
        }else if("czys".equals(mtypeData)){
            mtypeNameView.setText("查找颜色");
        }else if("txyd".equals(mtypeData)){
            mtypeNameView.setText("图形对应");
        }else if("hxzl".equals(mtypeData)){
            mtypeNameView.setText("混淆指令");
        }else if("sbkx".equals(mtypeData)){
            mtypeNameView.setText("声辨快选");
        }else if("setfg".equals(mtypeData)){
           mtypeNameView.setText("舒尔特");
        }else if("jisuan_fy".equals(mtypeData)){
            mtypeNameView.setText("计算反应");
        }

        if("setfg".equals(mtypeData)){//舒尔特 有6个等级
            // Visibility is set on each refresh, both here and in the else branch, so one view can
            // switch between six-level and five-level items.
            cjLevel6Layout.setVisibility(VISIBLE);

            // One record per level, 1 to 6, looked up by item code and level number.
            MtypeTjBean xlTjDataBean1 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,1);
            MtypeTjBean xlTjDataBean2 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,2);
            MtypeTjBean xlTjDataBean3 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,3);
            MtypeTjBean xlTjDataBean4 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,4);
            MtypeTjBean xlTjDataBean5 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,5);
            MtypeTjBean xlTjDataBean6 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,6);

            int playTimes1 = xlTjDataBean1.getPlaytimes();
            long bestCj1 = xlTjDataBean1.getBest_cj();
            long lastCj1 = xlTjDataBean1.getLast_cj();

            int playTimes2 = xlTjDataBean2.getPlaytimes();
            long bestCj2 = xlTjDataBean2.getBest_cj();
            long lastCj2 = xlTjDataBean2.getLast_cj();

            int playTimes3 = xlTjDataBean3.getPlaytimes();
            long bestCj3 = xlTjDataBean3.getBest_cj();
            long lastCj3 = xlTjDataBean3.getLast_cj();

            int playTimes4 = xlTjDataBean4.getPlaytimes();
            long bestCj4 = xlTjDataBean4.getBest_cj();
            long lastCj4 = xlTjDataBean4.getLast_cj();

            int playTimes5 = xlTjDataBean5.getPlaytimes();
            long bestCj5 = xlTjDataBean5.getBest_cj();
            long lastCj5 = xlTjDataBean5.getLast_cj();

            int playTimes6 = xlTjDataBean6.getPlaytimes();
            long bestCj6 = xlTjDataBean6.getBest_cj();
            long lastCj6 = xlTjDataBean6.getLast_cj();

            // Counts above zero are shown as plain decimals, for example 7 becomes "7"; zero or
            // negative shows "--", meaning the level has not been played.
            if(playTimes1 > 0){
                cntLevel1View.setText(""+playTimes1);
            }else{
                cntLevel1View.setText("--");
            }
            if(playTimes2 > 0){
                cntLevel2View.setText(""+playTimes2);
            }else{
                cntLevel2View.setText("--");
            }
            if(playTimes3 > 0){
                cntLevel3View.setText(""+playTimes3);
            }else{
                cntLevel3View.setText("--");
            }
            if(playTimes4 > 0){
                cntLevel4View.setText(""+playTimes4);
            }else{
                cntLevel4View.setText("--");
            }
            if(playTimes5 > 0){
                cntLevel5View.setText(""+playTimes5);
            }else{
                cntLevel5View.setText("--");
            }
            if(playTimes6 > 0){
                cntLevel6View.setText(""+playTimes6);
            }else{
                cntLevel6View.setText("--");
            }


            // Best times go through TimeFormatter.format with arguments 3 and true, then get an
            // "s" suffix; a value of 0 or less counts as no record and shows "--".
            if(bestCj1 > 0){
                bestResultLevel1View.setText(TimeFormatter.format(bestCj1,3,true)+"s");
            }else{
                bestResultLevel1View.setText("--");
            }
            if(bestCj2 > 0){
                bestResultLevel2View.setText(TimeFormatter.format(bestCj2,3,true)+"s");
            }else{
                bestResultLevel2View.setText("--");
            }
            if(bestCj3 > 0){
                bestResultLevel3View.setText(TimeFormatter.format(bestCj3,3,true)+"s");
            }else{
                bestResultLevel3View.setText("--");
            }
            if(bestCj4 > 0){
                bestResultLevel4View.setText(TimeFormatter.format(bestCj4,3,true)+"s");
            }else{
                bestResultLevel4View.setText("--");
            }
            if(bestCj5 > 0){
                bestResultLevel5View.setText(TimeFormatter.format(bestCj5,3,true)+"s");
            }else{
                bestResultLevel5View.setText("--");
            }

            if(bestCj6 > 0){
                bestResultLevel6View.setText(TimeFormatter.format(bestCj6,3,true)+"s");
            }else{
                bestResultLevel6View.setText("--");
            }


            // Last results follow the same rule as the best results: TimeFormatter output plus
            // "s", or "--" when the value is 0 or less.
            if(lastCj1 > 0){
                lastResultLevel1View.setText(TimeFormatter.format(lastCj1,3,true)+"s");
            }else{
                lastResultLevel1View.setText("--");
            }
            if(lastCj2 > 0){
                lastResultLevel2View.setText(TimeFormatter.format(lastCj2,3,true)+"s");
            }else{
                lastResultLevel2View.setText("--");
            }
            if(lastCj3 > 0){
                lastResultLevel3View.setText(TimeFormatter.format(lastCj3,3,true)+"s");
            }else{
                lastResultLevel3View.setText("--");
            }
            if(lastCj4 > 0){
                lastResultLevel4View.setText(TimeFormatter.format(lastCj4,3,true)+"s");
            }else{
                lastResultLevel4View.setText("--");
            }
            if(lastCj5 > 0){
                lastResultLevel5View.setText(TimeFormatter.format(lastCj5,3,true)+"s");
            }else{
                lastResultLevel5View.setText("--");
            }

            if(lastCj6 > 0){
                lastResultLevel6View.setText(TimeFormatter.format(lastCj6,3,true)+"s");
            }else{
                lastResultLevel6View.setText("--");
            }
        }else {//5个等级的 模块
            // Hides the level-6 row; its text cells are not rewritten in this branch, so any
            // earlier text stays but is not visible.
            cjLevel6Layout.setVisibility(GONE);

            // Only levels 1 to 5 are read for these items.
            MtypeTjBean xlTjDataBean1 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,1);
            MtypeTjBean xlTjDataBean2 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,2);
            MtypeTjBean xlTjDataBean3 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,3);
            MtypeTjBean xlTjDataBean4 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,4);
            MtypeTjBean xlTjDataBean5 = ProgressStore.getInstance(getContext()).getMtypeTjBean(mtypeData,5);

            int playTimes1 = xlTjDataBean1.getPlaytimes();
            long bestCj1 = xlTjDataBean1.getBest_cj();
            long lastCj1 = xlTjDataBean1.getLast_cj();

            int playTimes2 = xlTjDataBean2.getPlaytimes();
            long bestCj2 = xlTjDataBean2.getBest_cj();
            long lastCj2 = xlTjDataBean2.getLast_cj();

            int playTimes3 = xlTjDataBean3.getPlaytimes();
            long bestCj3 = xlTjDataBean3.getBest_cj();
            long lastCj3 = xlTjDataBean3.getLast_cj();

            int playTimes4 = xlTjDataBean4.getPlaytimes();
            long bestCj4 = xlTjDataBean4.getBest_cj();
            long lastCj4 = xlTjDataBean4.getLast_cj();

            int playTimes5 = xlTjDataBean5.getPlaytimes();
            long bestCj5 = xlTjDataBean5.getBest_cj();
            long lastCj5 = xlTjDataBean5.getLast_cj();

            // Counts use the same rule as the six-level branch: the number when above zero, "--"
            // otherwise.
            if(playTimes1 > 0){
                cntLevel1View.setText(""+playTimes1);
            }else{
                cntLevel1View.setText("--");
            }
            if(playTimes2 > 0){
                cntLevel2View.setText(""+playTimes2);
            }else{
                cntLevel2View.setText("--");
            }
            if(playTimes3 > 0){
                cntLevel3View.setText(""+playTimes3);
            }else{
                cntLevel3View.setText("--");
            }
            if(playTimes4 > 0){
                cntLevel4View.setText(""+playTimes4);
            }else{
                cntLevel4View.setText("--");
            }
            if(playTimes5 > 0){
                cntLevel5View.setText(""+playTimes5);
            }else{
                cntLevel5View.setText("--");
            }
            // Only these four codes show raw numbers; for example a stored best of 85 is displayed
            // as "85分", and 0 or less shows "--".
            if("sxzy".equals(mtypeData) || "hxzl".equals(mtypeData) || "sbkx".equals(mtypeData) || "jisuan_fy".equals(mtypeData)){//按分数排名的
                if(bestCj1 > 0){
                    bestResultLevel1View.setText(bestCj1+ "分");
                }else{
                    bestResultLevel1View.setText("--");
                }
                if(bestCj2 > 0){
                    bestResultLevel2View.setText(bestCj2+ "分");
                }else{
                    bestResultLevel2View.setText("--");
                }
                if(bestCj3 > 0){
                    bestResultLevel3View.setText(bestCj3+ "分");
                }else{
                    bestResultLevel3View.setText("--");
                }
                if(bestCj4 > 0){
                    bestResultLevel4View.setText(bestCj4+ "分");
                }else{
                    bestResultLevel4View.setText("--");
                }
                if(bestCj5 > 0){
                    bestResultLevel5View.setText(bestCj5+ "分");
                }else{
                    bestResultLevel5View.setText("--");
                }


                // Last scores use the same rule as best scores: the raw long value plus "分", or
                // "--".
                if(lastCj1 > 0){
                    lastResultLevel1View.setText(lastCj1+ "分");
                }else{
                    lastResultLevel1View.setText("--");
                }
                if(lastCj2 > 0){
                    lastResultLevel2View.setText(lastCj2+ "分");
                }else{
                    lastResultLevel2View.setText("--");
                }
                if(lastCj3 > 0){
                    lastResultLevel3View.setText(lastCj3+ "分");
                }else{
                    lastResultLevel3View.setText("--");
                }
                if(lastCj4 > 0){
                    lastResultLevel4View.setText(lastCj4+ "分");
                }else{
                    lastResultLevel4View.setText("--");
                }
                if(lastCj5 > 0){
                    lastResultLevel5View.setText(lastCj5+ "分");
                }else{
                    lastResultLevel5View.setText("--");
                }
            }else {//按时间排名的
                // Every other code lands here, including codes not listed anywhere above, and is
                // shown as a time.
                if(bestCj1 > 0){
                    bestResultLevel1View.setText(TimeFormatter.format(bestCj1,3,true)+"s");
                }else{
                    bestResultLevel1View.setText("--");
                }
                if(bestCj2 > 0){
                    bestResultLevel2View.setText(TimeFormatter.format(bestCj2,3,true)+"s");
                }else{
                    bestResultLevel2View.setText("--");
                }
                if(bestCj3 > 0){
                    bestResultLevel3View.setText(TimeFormatter.format(bestCj3,3,true)+"s");
                }else{
                    bestResultLevel3View.setText("--");
                }
                if(bestCj4 > 0){
                    bestResultLevel4View.setText(TimeFormatter.format(bestCj4,3,true)+"s");
                }else{
                    bestResultLevel4View.setText("--");
                }
                if(bestCj5 > 0){
                    bestResultLevel5View.setText(TimeFormatter.format(bestCj5,3,true)+"s");
                }else{
                    bestResultLevel5View.setText("--");
                }


                // Last times are formatted the same way as best times, with "--" for 0 or less.
                if(lastCj1 > 0){
                    lastResultLevel1View.setText(TimeFormatter.format(lastCj1,3,true)+"s");
                }else{
                    lastResultLevel1View.setText("--");
                }
                if(lastCj2 > 0){
                    lastResultLevel2View.setText(TimeFormatter.format(lastCj2,3,true)+"s");
                }else{
                    lastResultLevel2View.setText("--");
                }
                if(lastCj3 > 0){
                    lastResultLevel3View.setText(TimeFormatter.format(lastCj3,3,true)+"s");
                }else{
                    lastResultLevel3View.setText("--");
                }
                if(lastCj4 > 0){
                    lastResultLevel4View.setText(TimeFormatter.format(lastCj4,3,true)+"s");
                }else{
                    lastResultLevel4View.setText("--");
                }
                if(lastCj5 > 0){
                    lastResultLevel5View.setText(TimeFormatter.format(lastCj5,3,true)+"s");
                }else{
                    lastResultLevel5View.setText("--");
                }
            }

        }

    }



}
