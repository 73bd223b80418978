/*
 * Base RecyclerView adapter that only stores an optional Context and adds no item storage or
 * binding of its own.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public abstract class RabbitRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private Context context;

    public RabbitRecyclerViewAdapter() {
    }

    public RabbitRecyclerViewAdapter(Context context) {
        this.context = context;
    }
}
