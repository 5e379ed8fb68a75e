// Stand-in for the zoomable drawee view of Fresco's samples: a plain Fresco DraweeView that a
// layout can hold; it adds no zooming.
package com.facebook.samples.zoomable;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    public ZoomableDraweeView(Context context) {
        super(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
