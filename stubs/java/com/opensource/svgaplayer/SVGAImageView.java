// Stand-in for SVGAPlayer-Android's SVGAImageView, not the real library: a plain ImageView.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    public SVGAImageView(Context context, AttributeSet attrs) {
        // Plays no SVGA animation.
        super(context, attrs);
    }
}
