/*
 * Subclass of the pull-to-refresh frame that adds no behaviour; it exposes the two constructors
 * for building it in code or inflating it from XML.
 */
package com.melvitix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 列表的下拉刷新布局
 */
public class MyPtrClassicFrameLayout extends PtrClassicFrameLayout {

    public MyPtrClassicFrameLayout(Context context) {
        super(context);
    }

    public MyPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
