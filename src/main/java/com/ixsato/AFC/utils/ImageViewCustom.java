package com.ixsato.AFC.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The home background: crops its picture to fill the screen size GlobalActivity stores in
 * SingleInstance, whatever room its layout gives it.
 */
public class ImageViewCustom extends ImageView {

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        SingleInstance instance = SingleInstance.getInstance();
        if (instance.getScreenWidth() > 0 && instance.getScreenHeight() > 0) {
            setMeasuredDimension(instance.getScreenWidth(), instance.getScreenHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
