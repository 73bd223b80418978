/*
 * Adapts items of different classes for one ListView. viewTypeMap links each item's runtime class
 * to a ViewTypeMapping that gives a view-type index and a ViewHolderBase class. getItemViewType
 * reports that index. getView either reuses the holder tagged on a recycled row or creates one
 * from the mapped class by reflection, then gives it the context, listener, position and item.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.brinevik.applib.adapter.viewholder.ViewTypeMap;
import com.brinevik.applib.adapter.viewholder.ViewTypeMapping;

import java.util.ArrayList;

public class MultiTypeListAdapter<T> extends RabbitBaseAdapter<T> {

    private ViewTypeMap viewTypeMap;

    public MultiTypeListAdapter(Context context, ViewTypeMap viewTypeMap) {
        this(context, viewTypeMap, null);
    }

    public MultiTypeListAdapter(Context context, ViewTypeMap viewTypeMap, CallbackItemListener callbackItemListener) {
        super(context);
        this.viewTypeMap = viewTypeMap;
        this.items = new ArrayList<T>();
        this.callbackItemListener = callbackItemListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Falls back to type 0 when the position is out of range, the item is null or its class
        // has no mapping.
        int index = 0;
        if (items != null && items.size() > position) {
            T iData = items.get(position);
            if (iData != null) {
                Class itemClass = iData.getClass();
                ViewTypeMapping viewTypeMapping = viewTypeMap.get(itemClass);
                if (viewTypeMapping != null) {
                    index = viewTypeMapping.getIndex();
                }
            }
        }
        return index;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one type when no map is set, and otherwise one type per mapping.
        return viewTypeMap == null ? 1 : viewTypeMap.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null || items.size() <= position) {
            return null;
        }
        T itemData = items.get(position);
        if (itemData == null) {
            return null;
        }

        ViewHolderBase<T> viewHolder;
        // A recycled row carries its holder in its tag, so no new holder or inflation is needed.
        if (convertView != null && convertView.getTag() instanceof ViewHolderBase) {
            viewHolder = (ViewHolderBase<T>) convertView.getTag();
        } else {
            // the view holder type is chosen by the item's class
            Class itemClass = itemData.getClass();
            ViewTypeMapping viewTypeMapping = viewTypeMap.get(itemClass);
            if (viewTypeMapping == null) {
                return null;
            }
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Any exception while creating the holder or its view makes getView return null
                // for this row.
                viewHolder = (ViewHolderBase<T>) viewTypeMapping.getViewHolderClass().newInstance();
                convertView = viewHolder.createView(inflater);
                // The holder is stored on the view so later calls that pass this view as
                // convertView reuse it.
                if (convertView != null) {
                    convertView.setTag(viewHolder);
                }
            } catch (Exception e) {
                return null;
            }
        }
        // These setters run on every bind, reused or new, so a recycled holder picks up the
        // current position and listener before showData.
        viewHolder.setContext(context);
        viewHolder.setCallbackItemListener(callbackItemListener);
        viewHolder.setPosition(position);
        viewHolder.showData(position, itemData);
        return convertView;
    }
}
