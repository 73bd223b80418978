package com.brinevik.applib.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brinevik.applib.utils.AndroidSysUtils;

/**
 * Base activity. onCreate sets the layout from getLayoutId, then calls initBar, initViews and
 * initData in that order, so initViews can use what initBar set up.
 */
public abstract class RabbitFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initBar();
        initViews();
        initData(savedInstanceState);
    }

    protected abstract int getLayoutId();

    /**
     * Sets up the action bar; does nothing by default.
     */
    protected void initBar() {
    }

    protected abstract void initViews();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * findViewById typed by the assignment; null when the layout has no such id.
     */
    protected <T extends View> T findViewByResId(int resId) {
        return findViewById(resId);
    }

    /**
     * Inflates a layout; with a non-null root the view is attached to root and root is returned.
     */
    protected View getViewByLayoutInflater(int resId, ViewGroup root) {
        return AndroidSysUtils.getLayoutInflater(this, resId, root);
    }

    /**
     * Does nothing while no support action bar is set.
     */
    protected void setDisplayShowTitleEnabled(boolean showTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
    }

    /**
     * Shows or hides the up arrow; does nothing while no support action bar is set.
     */
    protected void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /**
     * Hides the soft keyboard of this window.
     */
    protected void forceHideKeyboard() {
        InputMethodManager inputMethodManager = AndroidSysUtils.getInputMethodManager(this);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
