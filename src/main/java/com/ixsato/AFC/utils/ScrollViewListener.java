/*
 * Callback that receives a ScrollViewExt with its new x and y scroll positions followed by the
 * previous ones.
 */
package com.ixsato.AFC.utils;

public interface ScrollViewListener {

    public void onScrollChanged(
            ScrollViewExt scrollView,
            int x, int y, int oldx, int oldy);
}
