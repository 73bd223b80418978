/*
 * Immutable holder that pairs a page title with its fragment and a tag. The two-argument
 * constructor uses the title as the tag.
 */
package com.brinevik.applib.adapter;

import android.support.v4.app.Fragment;

public final class ViewPageInfo {
    public final String title;
    public final Fragment fragment;
    public final String tag;

    public ViewPageInfo(String title, Fragment fragment) {
        this(title, fragment, title);
    }

    public ViewPageInfo(String title, Fragment fragment, String tag) {
        this.title = title;
        this.fragment = fragment;
        this.tag = tag;
    }
}
