/*
 * Base class for ListView adapters that keep their rows in the protected items list, which
 * subclasses read when they build row views. The mutators change only the list. Apart from clear,
 * callers must call notifyDataSetChanged themselves for the list view to refresh.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class RabbitBaseAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    protected CallbackItemListener callbackItemListener;

    public RabbitBaseAdapter() {
        items = new ArrayList<T>();
    }

    public RabbitBaseAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Keeps the given list by reference. A null list gives a count of zero.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public T getData(int location) {
        return items.get(location);
    }

    public void addAll(Collection<T> datas) {
        if (datas != null) {
            items.addAll(datas);
        }
    }

    public void remove(int location) {
        items.remove(location);
    }

    /**
     * Null items are skipped here, unlike insert and add(int, T), which pass nulls on to the list.
     */
    public void add(T idata) {
        if (idata != null) {
            items.add(idata);
        }
    }

    public void insert(int location, T idata) {
        items.add(location, idata);
    }


    public void add(int location, T idata) {
        items.add(location, idata);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end yields null instead of throwing.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, or 0 when the list is empty or null.
        return items == null || items.size() == 0 ? 0 : position;
    }

    public void setCallbackItemListener(CallbackItemListener callbackItemListener) {
        this.callbackItemListener = callbackItemListener;
    }

    /**
     * The adapters in this package hand this listener to each row holder in getView, so holders
     * can report events back to the screen.
     */
    public interface CallbackItemListener {
        void onCallBackItem(int flag, View view, Map<String, Object> objectMap);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
