/*
 * Each page is the view the subclass's getView returns: instantiateItem adds it to the container
 * and uses it as the page's key, and destroyItem removes it again.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter over a list; subclasses build each page's view in getView.
 */
public abstract class ViewPagerAdapter<T> extends PagerAdapter {
    protected List<T> items;
    protected Context context;

    public ViewPagerAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public abstract View getView(ViewGroup viewGroup, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list and notifies the pager.
     */
    public void setItems(List<T> items) {
        // The list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        // getView must give a view with no parent, since addView throws for a child that is
        // already attached elsewhere.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // forces all pages to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
