/*
 * Base for a view holder that builds one item view in createView and fills it with an item in
 * showData. Its setters hand it a context, an item callback listener and a position, which
 * subclasses read through the protected fields.
 */
package com.brinevik.applib.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinevik.applib.adapter.RabbitBaseAdapter;

public abstract class ViewHolderBase<Item> {

    protected RabbitBaseAdapter.CallbackItemListener callbackItemListener;

    protected Context context;

    /**
     * -1 means setPosition has not been called yet; showData receives its own position argument,
     * which may differ from this field.
     */
    protected int position = -1;

    public void setCallbackItemListener(RabbitBaseAdapter.CallbackItemListener callbackListener) {
        this.callbackItemListener = callbackListener;
    }

    public ViewHolderBase() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A wrong target type fails with ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewById(View view, int resId) {
        return view.findViewById(resId);
    }

    /**
     * Implementations return the inflated item view and typically look up child views with
     * findViewById.
     */
    public abstract View createView(LayoutInflater inflater);

    public abstract void showData(int position, Item item);
}
