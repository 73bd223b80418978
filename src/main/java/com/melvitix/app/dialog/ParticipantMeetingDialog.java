/*
 * Shows a sign-up form prefilled from the current user's info and, on confirm, hands the edited
 * fields to a listener as a string map. Callers pass the target id to show(String), which stores
 * it and fills the name, league and phone fields before displaying. The confirm button builds the
 * map with that id and attend set to "1", calls the listener, then dismisses. Every dismissal,
 * whether by close button, back key or outside touch, runs the dismiss listener, which clears the
 * three fields and the id.
 */
package com.melvitix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.applib.dialog.DialogOnClickListener;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.dao.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 报名弹出窗口
 */
public class ParticipantMeetingDialog extends Dialog implements View.OnClickListener {
    private LinearLayout linearClose;
    private EditText editMeetingUser;
    private TextView txtOrgLevel;
    private EditText editUserPhone;
    private Button btnSureSend;
    private DialogOnClickListener dialogOnClickListener;
    /**
     * Id of the item being joined; show(String) sets it and each dismissal resets it to empty, so
     * it is only meaningful while the dialog is open.
     */
    private String id = "";
    public ParticipantMeetingDialog(Context context, int theme) {
        super(context, theme);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_participant_meeting, null);
        linearClose = contentView.findViewById(R.id.linearClose);
        editMeetingUser = contentView.findViewById(R.id.editMeetingUser);
        txtOrgLevel = contentView.findViewById(R.id.txtOrgLevel);
        editUserPhone = contentView.findViewById(R.id.editUserPhone);
        btnSureSend = contentView.findViewById(R.id.btnSureSend);
        linearClose.setOnClickListener(this);
        btnSureSend.setOnClickListener(this);
        super.setContentView(contentView);
        // Runs after every dismissal, whatever caused it, so no field text or id carries over into
        // the next opening.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                editMeetingUser.setText("");
                txtOrgLevel.setText("");
                editUserPhone.setText("");
                id = "";
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    protected ParticipantMeetingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ParticipantMeetingDialog(Context context) {
        this(context, R.style.general_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places the dialog's window in the middle of the screen when the dialog is created.
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setDialogOnClickListener(DialogOnClickListener dialogOnClickListener) {
        this.dialogOnClickListener = dialogOnClickListener;
    }

    /**
     * The id must be stored before super.show(), since the confirm handler reads it. The fields
     * are refilled from the application's current UserInfo, which must be non-null here.
     */
    public void show(String id) {
        this.id = id;
        UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
        editMeetingUser.setText(userInfo.getName());
        txtOrgLevel.setText(userInfo.getLeague());
        editUserPhone.setText(userInfo.getCellPhone());
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == linearClose) {
            dismiss();
        } else if (v == btnSureSend) {
            if (dialogOnClickListener != null) {
                // Values are read at the moment the button is pressed, so the listener receives
                // any edits the user made to the prefilled text.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userName", editMeetingUser.getText().toString());
                params.put("leagueName", txtOrgLevel.getText().toString());
                params.put("telephone", editUserPhone.getText().toString());
                params.put("id", id);
                params.put("attend", "1");
                dialogOnClickListener.onClickAlertDialog(v, params);
            }
            // Dismissal happens even when no listener is set. It clears the id only after the map
            // above has already copied it.
            dismiss();
        }
    }
}
