package com.brinevik.applib.widget.viewpagerindicator;

/**
 * Gives one icon resource id for each page index, from 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the a page.
     *
     * @param index item position.
     * @return icon resource id.
     */
    int getIconResId(int index);

    /**
     * Get item count.
     * <p/>
     * return item count.
     */
    int getCount();
}
