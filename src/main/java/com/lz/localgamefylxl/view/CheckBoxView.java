/*
 * Image view that toggles between a checked look and an unchecked look. Checked shows a rounded
 * background in the checked color plus the image given in XML; unchecked shows the inherited
 * backgroundDrawable and no image. The constructor reads the styling, captures the XML image
 * before setChecked(false) clears it, and after the first layout widens the tap area through a
 * TouchDelegate on the parent. Each click flips the state and reports the new value to the
 * listener.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lz.localgamefylxl.R;

import unnamed.OnViewClickListener;

public class CheckBoxView extends FitSizeImageView {


    /**
     * Background shown only while checked: the checked color with the bg_params corner radius.
     */
    public GradientDrawable checkedBackground;
    public int checkedBackgroundColor;
    /**
     * Image taken from the XML drawable at construction and shown only while checked.
     */
    public BitmapDrawable checkedImage;
    public boolean checked;
    public CheckedChangeListener onCheckChangedListener;

    public CheckBoxView(Context context) {
        this(context, null);
    }

    public CheckBoxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // corner_radius defaults to 0 and background_color_checked to transparent. Without them,
        // the checked state shows only the image.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.bg_params);
        float cornerRadius = typedArray.getDimension(R.styleable.bg_params_corner_radius, 0);
        typedArray.recycle();
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CheckBoxView);
        checkedBackgroundColor = typedArray.getColor(R.styleable.CheckBoxView_background_color_checked, getResources().getColor(android.R.color.transparent));
        typedArray.recycle();
        checkedBackground = new GradientDrawable();
        checkedBackground.setColor(checkedBackgroundColor);
        if (cornerRadius > 0) {
            // Eight values, an x and a y radius for each of the four corners, all equal here.
            checkedBackground.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        }
        // Must run before setChecked(false), because that call clears the image drawable.
        checkedImage = (BitmapDrawable) getDrawable();
        setChecked(false);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the touch area is set up once. The work is
                // then posted so the hit rect is read after layout has placed this view.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final View parentView = (View) getParent();
                if (parentView != null) {
                    // Enlarge the touch area by 100px on each side
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            Rect bounds = new Rect();

                            // getHitRect gives bounds in the parent's coordinates, which is what
                            // the parent's TouchDelegate expects.
                            CheckBoxView.this.getHitRect(bounds);
                            bounds.top -= 100;
                            bounds.bottom += 100;
                            bounds.left -= 100;
                            bounds.right += 100;

                            // A parent holds a single TouchDelegate, so another child that sets
                            // one on the same parent replaces this one.
                            TouchDelegate touchDelegate = new TouchDelegate(bounds, CheckBoxView.this);
                            parentView.setTouchDelegate(touchDelegate);
                        }
                    });
                }
            }
        });
        OnViewClickListener onViewClickListener = new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                // The state flips first, so the listener receives the new value. setChecked called
                // from code does not notify the listener.
                setChecked(!isChecked());
                if (onCheckChangedListener != null) {
                    onCheckChangedListener.onCheckChanged(isChecked());
                }
            }
        };
        setOnClickListener(onViewClickListener);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        if (checked) {
            setBackground(checkedBackground);
            setImageDrawable(checkedImage);
        } else {
            setBackground(backgroundDrawable);
            setImageDrawable(null);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.onCheckChangedListener = checkedChangeListener;
    }

    public interface CheckedChangeListener {
        void onCheckChanged(boolean isChecked);
    }
}
