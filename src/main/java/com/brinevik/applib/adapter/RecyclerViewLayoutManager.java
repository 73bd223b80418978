/*
 * Maps a Mode value to a new RecyclerView layout manager, so callers can pick a list, grid or
 * staggered layout with one call. Each call builds a fresh manager.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewLayoutManager {
    public enum Mode {
        VERTICAL_LIST(1), HORIZONTAL_LIST(2), VERTICAL_GRID(3), HORIZONTAL_GRID(4), STAGGERED_GRID(5);
        /**
         * intValue is set for each constant but is not read in this class.
         */
        int intValue;

        Mode(int vlaue) {
            this.intValue = vlaue;
        }

    }

    /**
     * span is used only by the grid and staggered modes. It counts columns, or rows for
     * HORIZONTAL_GRID. Example: VERTICAL_GRID with span 3 gives a three-column grid that scrolls
     * vertically.
     */
    public static RecyclerView.LayoutManager getLayoutManager(Context context, Mode mode, int span) {
        RecyclerView.LayoutManager mLayoutManager = null;
        switch (mode) {
            case VERTICAL_LIST:
                mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                break;
            case HORIZONTAL_LIST:
                mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                break;
            case VERTICAL_GRID:
                mLayoutManager = new GridLayoutManager(context, span, LinearLayoutManager.VERTICAL, false);
                break;
            case HORIZONTAL_GRID:
                mLayoutManager = new GridLayoutManager(context, span, LinearLayoutManager.HORIZONTAL, false);
                break;
            case STAGGERED_GRID:
                // The staggered grid is vertical only, with span columns.
                mLayoutManager = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
                break;
            default:
                break;
        }
        return mLayoutManager;
    }


}
