/*
 * Builds one option row for a list from a key/value entry: the value is the text shown, and the
 * key, parsed as an integer, picks a light-blue background for even keys and a transparent one for
 * odd keys. The constructor fills two StyleConfig objects with dp sizes and color strings and
 * builds the row from the normal one via buildOptionView, which adds a horizontal container
 * holding a centered title and an icon. The selected flag is only stored by setSelectedState and
 * read by isSelected and by the click handler, which passes it to the OptionSelectListener.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lz.localgamefylxl.R;

import java.util.Map;

import unnamed.OnViewClickListener;
import unnamed.DisplayUtils;

public class SelectOptionView extends FitSizeLinearLayout {
    public Map.Entry<String, String> selectData;
    public boolean selected_;

    public FitSizeLinearLayout container;
    public FitSizeTextView titleView;
    public FitSizeImageView iconView;
    //填充剩余空间的占位
    public FitSizeView spacerView;

    //选项未选中时样式
    public StyleConfig normalStyle;
    //选项选中时样式
    public StyleConfig selectedStyle;
    public OptionSelectListener optionSelectListener;

    public SelectOptionView(Context context, Map.Entry<String, String> selectData) {
        this(context, null, selectData);
    }

    public SelectOptionView(Context context, @Nullable AttributeSet attrs, Map.Entry<String, String> selectData) {
        this(context, attrs, 0, selectData);
    }

    public SelectOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, Map.Entry<String, String> selectData) {
        super(context, attrs, defStyleAttr);

        //设置选项默认数据
        setSelectData(selectData);

        normalStyle = new StyleConfig();
        //按序号奇偶区分背景色
        if (Integer.parseInt(selectData.getKey()) % 2 == 0) {
            normalStyle.setWidth(-1);
            normalStyle.setHeight(40);
            normalStyle.setBackgroundColor("#E2F0FD");
            normalStyle.setText(selectData.getValue());
            normalStyle.setFakeBold(true);
            normalStyle.setTextColor("#000314");
            normalStyle.setTextSize(15);
            normalStyle.setIconRes(R.mipmap.jsdt_icon_selected);
            normalStyle.setIconWidth(17);
            normalStyle.setPadding(12);
            // Visibility 0 hides the icon: buildOptionView maps 0 to GONE and any other value to
            // VISIBLE.
            normalStyle.setIconVisibility(0);
        } else {
            normalStyle.setWidth(-1);
            normalStyle.setHeight(40);
            normalStyle.setBackgroundColor("#00E7F0FF");
            normalStyle.setText(selectData.getValue());
            normalStyle.setFakeBold(true);
            normalStyle.setTextColor("#000314");
            normalStyle.setTextSize(15);
            normalStyle.setIconRes(R.mipmap.jsdt_icon_selected);
            normalStyle.setIconWidth(17);
            normalStyle.setPadding(12);
            normalStyle.setIconVisibility(0);
        }
        //构建默认ui
        buildOptionView(normalStyle);

        selectedStyle = new StyleConfig();
        selectedStyle.setWidth(-1);
        selectedStyle.setHeight(35);
        selectedStyle.setBackgroundColor("#6B9FFD");
        selectedStyle.setText(selectData.getValue());
        selectedStyle.setFakeBold(true);
        selectedStyle.setTextColor("#ffffff");
        selectedStyle.setTextSize(16);
        selectedStyle.setIconRes(R.mipmap.jsdt_icon_selected);
        selectedStyle.setIconWidth(17);
        selectedStyle.setPadding(12);
        selectedStyle.setIconVisibility(0);

        // The handler reports the current flag without toggling it, leaving any change of state to
        // whoever calls setSelectedState; nothing is reported when no listener is set.
        setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (optionSelectListener != null)
                    optionSelectListener.onOptionSelected(selected_);
            }
        });

    }

    public void setSelectedState(boolean isSelect) {

        // Only the flag changes; the row's views and colors stay as they were built.
        selected_ = isSelect;
    }

    /**
     * 构建选项样式
     */
    public final void buildOptionView(StyleConfig style) {
        // Each call adds a new container to this layout and repoints container, titleView,
        // spacerView and iconView at the new children; any earlier row stays in place.
        if (style == null) {
            return;
        }
        container = new FitSizeLinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Added before its params are read, since a view has no layout params until a parent gives
        // it default ones; the cast relies on the parent producing LinearLayout params.
        addView(container);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.width = dpToPx(style.getWidth());
        lp.height = dpToPx(style.getHeight());
        container.setLayoutParams(lp);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException on an unrecognized string, so style
        // colors must be in a form it accepts, such as #RRGGBB or #AARRGGBB.
        gradientDrawable.setColor(Color.parseColor((style.getBackgroundColor())));
        container.setBackground(gradientDrawable);


        titleView = new FitSizeTextView(getContext());
        container.addView(titleView);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        titleParams.height = dpToPx(style.getHeight());
        titleParams.gravity = Gravity.CENTER;

        titleView.setGravity(Gravity.CENTER);
        // With weight 0, FitSizeTextView.setLayoutParams runs this height, already in pixels,
        // through DisplayUtils.fitSize as well.
        titleView.setLayoutParams(titleParams);

        titleView.setText(highlightText(style.getText(), "x", "#98d600"));
        // The FitSizeTextView override can enlarge this further. Example: 15 dp at density 3 is 45
        // px; with textScale 1.05 on a phone the text is drawn at 47.25 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(style.getTextSize()));
        // 根据样式设置文字颜色
        titleView.setTextColor(Color.parseColor(style.getTextColor()));
        // Fake bold thickens glyphs through the paint without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(style.getFakeBold());


        spacerView = new FitSizeView(getContext());
        container.addView(spacerView);
        LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams) spacerView.getLayoutParams();
        spacerParams.width = dpToPx(0);
        spacerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        spacerParams.weight = 1;
        container.setLayoutParams(spacerParams);

        // The icon is created only for a non-zero resource id; both styles built here set one.
        if (style.getIconRes() != 0) {
            iconView = new FitSizeImageView(getContext());
            container.addView(iconView);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            iconParams.width = dpToPx(style.getIconWidth());
            iconParams.height = dpToPx(style.getHeight());
            iconParams.rightMargin = dpToPx(14);
            iconParams.gravity = Gravity.CENTER_VERTICAL;

            iconView.setLayoutParams(iconParams);
            iconView.setImageResource(style.getIconRes());
            // GONE rather than INVISIBLE, so a hidden icon takes no width in the row.
            if (style.getIconVisibility() == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 高亮的文字样式
     */
    public SpannableString highlightText(String originalText, String keyword, String highlightColor) {
        // Every occurrence of the keyword gets a space on each side, but only the first is colored
        // and resized. The keyword must occur: otherwise indexOf gives -1 and setSpan rejects the
        // range. Example: "1x2" becomes "1 x 2", with start 2 and end 3.
        String spacedText = originalText.replace(keyword, " " + keyword + " ");
        int startIndex = spacedText.indexOf(keyword);
        int endIndex = startIndex + keyword.length();

        SpannableString spannableString = new SpannableString(spacedText);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(highlightColor));
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The true flag makes 14 a dp size, so the keyword is drawn at 14 dp whatever the row's
        // text size.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
        spannableString.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public final int dpToPx(int dp) {
        // Style sizes are in dp and go through this before they are used as pixels.
        return DisplayUtils.dp2px(getContext(), dp);
    }


    public Map.Entry<String, String> getSelectData() {
        return selectData;
    }

    @Override
    public boolean isSelected() {
        return selected_;
    }

    public void setSelectData(Map.Entry<String, String> selectData) {
        this.selectData = selectData;
    }


    public void setOptionSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    public interface OptionSelectListener {
        void onOptionSelected(boolean isSelected);
    }

    /**
     * Holder for one look of the row: colors as strings for Color.parseColor, sizes in dp, iconRes
     * a drawable resource id, iconVisibility 0 for hidden. As a non-static inner class each
     * instance is tied to its SelectOptionView.
     */
    public class StyleConfig {
        public String backgroundColor;
        public String text;
        public boolean fakeBold;
        public String textColor;
        public int width;
        public int height;
        public int textSize;
        public int iconRes;
        public int iconWidth;
        public int padding;
        public int iconVisibility;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIconVisibility() {
            return iconVisibility;
        }

        public int getIconWidth() {
            return iconWidth;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getTextSize() {
            return textSize;
        }

        public String getText() {
            return text;
        }

        public boolean getFakeBold() {
            return fakeBold;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setPadding(int padding) {
            this.padding = padding;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setIconVisibility(int iconVisibility) {
            this.iconVisibility = iconVisibility;
        }

        public void setIconWidth(int iconWidth) {
            this.iconWidth = iconWidth;
        }

        public void setFakeBold(boolean fakeBold) {
            this.fakeBold = fakeBold;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setText(String text) {
            this.text = text;
        }

    }
}
