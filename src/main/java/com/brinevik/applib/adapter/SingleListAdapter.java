/*
 * Adapts a ListView where every row uses the same ViewHolderBase subclass, given as a Class.
 * getView reuses the holder stored in a recycled row's tag, or creates one by reflection and
 * inflates its view, then binds the item.
 */
package com.brinevik.applib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;

import java.util.ArrayList;

public class SingleListAdapter<T> extends RabbitBaseAdapter<T> {
    private Class<? extends ViewHolderBase> viewHolderBase;

    public SingleListAdapter(Context context, Class<? extends ViewHolderBase> viewHolderBase) {
        this(context, viewHolderBase, null);
    }

    public SingleListAdapter(Context context, Class<? extends ViewHolderBase> viewHolderBase, CallbackItemListener callbackItemListener) {
        super(context);
        this.items = new ArrayList<T>();
        this.viewHolderBase = viewHolderBase;
        this.callbackItemListener = callbackItemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows past the end of the list, or rows with a null item, produce no view.
        if (items == null || items.size() <= position) {
            return null;
        }
        T itemData = items.get(position);
        if (itemData == null) {
            return null;
        }

        ViewHolderBase<T> viewHolder;
        if (convertView != null && convertView.getTag() instanceof ViewHolderBase) {
            viewHolder = (ViewHolderBase<T>) convertView.getTag();
        } else {
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The holder class needs a no-argument constructor that can be called here. Any
                // exception while creating the holder or its view returns null.
                viewHolder = viewHolderBase.newInstance();
                convertView = viewHolder.createView(inflater);
                if (convertView != null) {
                    // Tagging lets a later getView call that recycles this view skip creating a
                    // holder.
                    convertView.setTag(viewHolder);
                }
            } catch (Exception e) {
                return null;
            }
        }
        // Context, listener and position are reset on each bind because a reused holder may last
        // have served another row.
        viewHolder.setContext(context);
        viewHolder.setCallbackItemListener(callbackItemListener);
        viewHolder.setPosition(position);
        viewHolder.showData(position, itemData);
        return convertView;
    }
}
