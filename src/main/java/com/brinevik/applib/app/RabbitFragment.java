package com.brinevik.applib.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brinevik.applib.utils.AndroidSysUtils;

/**
 * Base fragment. Each time its view is created, initCreateViews builds it and initViews sets it
 * up; initData runs afterwards, once the host activity is created.
 */
public abstract class RabbitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initCreateViews(inflater, container);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    protected abstract View initCreateViews(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * view.findViewById typed by the assignment.
     */
    protected <T extends View> T findViewById(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Inflates a layout; with a non-null root the view is attached to root and root is returned.
     */
    protected View getViewByLayoutInflater(int resId, ViewGroup root) {
        return AndroidSysUtils.getLayoutInflater(getContext(), resId, root);
    }

    /**
     * Hides the soft keyboard of the host activity's window.
     */
    protected void forceHideKeyboard() {
        Activity activity = getActivity();
        InputMethodManager inputMethodManager = AndroidSysUtils.getInputMethodManager(activity);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
