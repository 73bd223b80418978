/*
 * Callback for a dialog button press, given the clicked view and a payload object.
 */
package com.brinevik.applib.dialog;

import android.view.View;

public interface DialogOnClickListener {

    void onClickAlertDialog(View v, Object o);
}
