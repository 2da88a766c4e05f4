/*
 * Dropdown selector: a RelativeLayout that shows the selected string in a styled TextView label
 * and, on tap, opens a PopupWindow with a ListView of the strings below it. Styling comes from the
 * CustomSpinner attributes at construction, and applyStyle repaints the label from the current
 * fields. The popup, list and adapter are built on the first tap and reused after that. The
 * adapter wraps the items list itself, so setData edits that list in place and then notifies the
 * adapter. Choosing a row records its index, shows the string in the label and closes the popup.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinner extends RelativeLayout {

    public TextView label;
    public List<String> items = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public ListView dropdownList;
    public PopupWindow dropdownWindow;
    /**
     * Index into items of the selected string; -1 means nothing is selected.
     */
    public int selectedPosition = -1;

    // 自定义属性
    public int textSize;
    public int textColor;
    public int backgroundColor;
    public float cornerRadius;
    public int strokeWidth;
    public int strokeColor;
    public int itemPadding;
    public int dropdownWidth;
    public int dropdownHeight;
    public Drawable dropdownBackground;

    public CustomSpinner(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSpinner);
        // The defaults are raw pixels (16 px text, 16 px padding). Text size is applied with
        // COMPLEX_UNIT_PX, so the resolved attribute pixels are used directly.
        textSize = ta.getDimensionPixelSize(R.styleable.CustomSpinner_textSize, 16);
        textColor = ta.getColor(R.styleable.CustomSpinner_textColor, Color.BLACK);
        backgroundColor = ta.getColor(R.styleable.CustomSpinner_backgroundColor, Color.WHITE);
        cornerRadius = ta.getDimension(R.styleable.CustomSpinner_cornerRadius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.CustomSpinner_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.CustomSpinner_strokeColor, Color.TRANSPARENT);
        itemPadding = ta.getDimensionPixelSize(R.styleable.CustomSpinner_itemPadding, 16);
        // The defaults are WRAP_CONTENT and are passed as-is to the PopupWindow as its width and
        // height.
        dropdownWidth = ta.getDimensionPixelSize(R.styleable.CustomSpinner_dropdownWidth, LayoutParams.WRAP_CONTENT);
        dropdownHeight = ta.getDimensionPixelSize(R.styleable.CustomSpinner_dropdownHeight, LayoutParams.WRAP_CONTENT);
        // Null when the attribute is absent; showDropdown then uses a white background with
        // cornerRadius.
        dropdownBackground = ta.getDrawable(R.styleable.CustomSpinner_dropdownBackground);//下拉绘制
        ta.recycle();

        // 初始化标签
        label = new TextView(context);
        label.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        applyStyle();
        addView(label);
        // A tap anywhere on the spinner opens the dropdown.
        setOnClickListener((v) -> onClickSelf(v));
    }

    private void onClickSelf(View v) {
        showDropdown();
    }

    // 显示下拉菜单
    public final void showDropdown() {
        // Built once. Background, corner radius, width and height are read here on the first show,
        // so later changes to them do not reach an existing popup. Text size, color and padding
        // are read again for each row in getView.
        if (dropdownWindow == null) {
            dropdownList = new ListView(getContext());
            dropdownList.setDividerHeight(0);
            if (dropdownBackground != null) {
                dropdownList.setBackground(dropdownBackground);
            } else {
                // 设置下拉列表的背景
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.WHITE);
                bg.setCornerRadius(cornerRadius);
                dropdownList.setBackground(bg);
            }

            // 设置适配器
            adapter = new ArrayAdapter<String>(getContext(), R.layout.view_spinner_item, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The cast needs view_spinner_item to be a bare TextView, because ArrayAdapter
                    // with no field id returns that whole view.
                    TextView textView = (TextView) super.getView(position, convertView, parent);
                    // 应用属性
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textView.setTextColor(textColor);
                    textView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    return textView;
                }
            };
            dropdownList.setAdapter(adapter);
            dropdownList.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

            // 创建 PopupWindow
            dropdownWindow = new PopupWindow(dropdownList, dropdownWidth, dropdownHeight);
            // Focusable plus outside-touchable lets a tap outside the popup close it.
            dropdownWindow.setFocusable(true);
            dropdownWindow.setOutsideTouchable(true);
        }

        // 显示下拉菜单
        dropdownWindow.showAsDropDown(this);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelection(position);
        dropdownWindow.dismiss();
    }

    // 应用样式
    public final void applyStyle() {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(cornerRadius);
        // A stroke width of 0 draws no border.
        bg.setStroke(strokeWidth, strokeColor);
        label.setBackground(bg);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        applyStyle();
    }

    // 设置数据
    public void setData(List<String> data) {
        items.clear();
        items.addAll(data);
        // Example: with index 3 selected and a new list of 2 items, the selection resets to -1 and
        // the label is cleared. A selection still in range keeps its index even if the string
        // there changed, and the label keeps its old text until setSelection runs again.
        if (selectedPosition >= items.size()) {
            selectedPosition = -1;
            label.setText(null);
        }
        // The adapter is null until the first dropdown. Before then, the new items are read when
        // the adapter is created.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    // 获取选中项
    public String getSelectedItem() {
        // Read from items at call time, so the result reflects the list after any setData.
        return selectedPosition >= 0 ? items.get(selectedPosition) : null;
    }

    // 设置选中项
    public void setSelection(int position) {
        // Out-of-range indexes, including -1, are ignored and leave the selection unchanged, so
        // this method cannot clear a selection.
        if (position >= 0 && position < items.size()) {
            selectedPosition = position;
            label.setText(items.get(position));
        }
    }

    // 获取选中项的位置
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setTextSize(int textSize) {
        // Takes pixels. The label updates at once; dropdown rows update on their next getView.
        this.textSize = textSize;
        applyStyle();
    }
}
