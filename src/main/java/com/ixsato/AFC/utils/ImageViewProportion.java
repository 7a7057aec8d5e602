/*
 * Sizes itself from the width it is given: the height is that width times the picture's intrinsic
 * height over its intrinsic width, and FIT_XY then stretches the picture into exactly that box.
 */
package com.ixsato.AFC.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and a height that keeps its picture's proportions.
 */
public class ImageViewProportion extends ImageView {

    public ImageViewProportion(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps integer precision: a width of 600 and a 400x300
        // picture give 600*300/400 = 450.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
