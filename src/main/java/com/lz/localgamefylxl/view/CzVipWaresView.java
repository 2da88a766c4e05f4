/*
 * Card for one VIP purchase item. It inflates view_czvip_wares and fills its tag, name, price and
 * struck-through old price from a VipWaresBean.ItemsBean. setWaresBean URL-decodes each field
 * before showing it and always leaves the card unchecked. setChecked switches the container's
 * stroke width and color and the price text colors between a selected look and an unselected look.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.VipWaresBean;

import java.net.URLDecoder;

public class CzVipWaresView extends FrameLayout  {
    public FitSizeFrameLayout container;
    public TextView tagView;
    public TextView nameView,currencyView,priceView,oldPriceView;
    public VipWaresBean.ItemsBean waresBean;
    public boolean checked;

    public CzVipWaresView(@NonNull Context context) {
        this(context,null);
    }

    public CzVipWaresView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CzVipWaresView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_czvip_wares, null);
        this.addView(view,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Lets children draw outside this frame's bounds.
        this.setClipChildren(false);
        tagView = view.findViewById(R.id.tv_des);
        nameView = view.findViewById(R.id.tv_name);
        container = view.findViewById(R.id.fl_container);
        currencyView = view.findViewById(R.id.tv_prive_fuhao);
        priceView = view.findViewById(R.id.tv_price);
        oldPriceView=view.findViewById(R.id.tv_old_price);
        TextPaint tp= oldPriceView.getPaint();
        // The old price is drawn with a line through it.
        tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Stroke widths go through FitSizeFrameLayout.setStroke2, which converts them with dp2px.
        // The checked look uses width 3, the unchecked look width 2, each with its own border and
        // price colors.
        if (checked) {
            container.setStroke2(3,Color.parseColor("#a8dbff"));
            currencyView.setTextColor(Color.parseColor("#ff85a7"));
            priceView.setTextColor(Color.parseColor("#ff85a7"));
        } else {
            container.setStroke2(2,Color.parseColor("#f3f4f6"));
            currencyView.setTextColor(Color.parseColor("#000314"));
            priceView.setTextColor(Color.parseColor("#000314"));
        }
    }

    public void setWaresBean(VipWaresBean.ItemsBean waresBean) {
        this.waresBean = waresBean;
        // A null bean hides the card with GONE and leaves the previous texts in place.
        if (waresBean == null) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            if ("0".equals(waresBean.getCanbuy())) {
                setChecked(false);
            }
            String tag = waresBean.getTag();
            // INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift. The
            // tag is decoded and then parsed as HTML, so it may carry markup.
            if (!TextUtils.isEmpty(tag)) {
                tagView.setVisibility(VISIBLE);
                tag = URLDecoder.decode(tag);
                tagView.setText(Html.fromHtml(tag));
            }else{
                tagView.setVisibility(INVISIBLE);
            }

            String waresname = waresBean.getWaresname();
            if (!TextUtils.isEmpty(waresname)) {
                // URLDecoder turns '+' into a space and %XX escapes into characters; for example
                // "a+b%21" becomes "a b!". An empty or null field clears the view's text.
                waresname = URLDecoder.decode(waresname);
                nameView.setText(waresname);
            }else{
                nameView.setText("");
            }
            String nprice =waresBean.getNprice();
            if (!TextUtils.isEmpty(nprice)){
                nprice=URLDecoder.decode(nprice);
                priceView.setText(nprice);
            }else{
                priceView.setText("");
            }
            String oprice =waresBean.getOprice();
            if (!TextUtils.isEmpty(oprice)){
                oprice=URLDecoder.decode(oprice);
                // Only the old price gets the ¥ prefix here; the current price's symbol sits in
                // currencyView.
                oldPriceView.setText("¥"+oprice);
            }else{
                oldPriceView.setText("");
            }
            // Every bean starts unchecked, and callers select it afterwards with setChecked(true).
            setChecked(false);
        }
    }

    public VipWaresBean.ItemsBean getWaresBean() {
        return waresBean;
    }
}
