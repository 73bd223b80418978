/*
 * Shows a centered dialog with the current user's name, league and phone and a note field, and
 * hands these to a listener as a parameter map on confirm. show(id) fills the fields from the
 * application's UserInfo and keeps the id that is sent back with the map. Every dismissal, whether
 * by the close area, confirm, back or an outside touch, blanks all four fields through the dismiss
 * listener.
 */
package com.melvitix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class NonparticipantMeetingDialog extends Dialog implements
		View.OnClickListener {

	private LinearLayout linearClose;
	private TextView txtUserName;
	private TextView txtOrgLevel;
	private TextView txtUserPhone;
	private Button btnSureSend;
	private EditText editRemark;
	private DialogOnClickListener dialogOnClickListener ;
	private String id ;
	
	public NonparticipantMeetingDialog(Context context) {
		this(context, R.style.general_dialog);
	}

	public NonparticipantMeetingDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater layoutInflater = getLayoutInflater();
		View root = layoutInflater.inflate(R.layout.dialog_nonparticipant_meeting, null);

		linearClose = root.findViewById(R.id.linearClose);
		txtUserName = root.findViewById(R.id.txtUserName);
		txtOrgLevel = root.findViewById(R.id.txtOrgLevel);
		txtUserPhone = root.findViewById(R.id.txtUserPhone);
		btnSureSend = root.findViewById(R.id.btnSureSend);
		editRemark = root.findViewById(R.id.editRemark);
		
		linearClose.setOnClickListener(this);
		btnSureSend.setOnClickListener(this);
		
		super.setContentView(root);

		super.setCancelable(true);
		super.setCanceledOnTouchOutside(true);
		
		// Cancelling also ends in dismiss, so the fields are cleared however the dialog closes.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				txtUserName.setText("");
				
				txtOrgLevel.setText("");
				
				txtUserPhone.setText("");
				
				editRemark.setText("");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Requires a stored user, since userInfo is read without a null check; the id set here goes
	 * into the map on confirm.
	 */
	public void show(String id) {
		this.id =  id ;
		UserInfo userInfo = MelviTixApplication.getInstance().getUserInfo();
		txtUserName.setText(userInfo.getName());
		txtOrgLevel.setText(userInfo.getLeague());
		txtUserPhone.setText(userInfo.getCellPhone());
		super.show();
	}

	public void setDialogOnClickListener(
			DialogOnClickListener dialogOnClickListener) {
		this.dialogOnClickListener = dialogOnClickListener;
	}

	@Override
	public void onClick(View v) {
		if(v == linearClose){
			dismiss();
		}else if(v == btnSureSend){
			if(dialogOnClickListener != null){
				// The map is built before dismiss, because the dismiss listener empties these
				// fields; "attend" is always "0".
				Map<String,String>params = new HashMap<String, String>();
				params.put("userName", txtUserName.getText().toString());
				params.put("leagueName", txtOrgLevel.getText().toString());
				params.put("telephone", txtUserPhone.getText().toString());
				params.put("note", editRemark.getText().toString());
				params.put("id", id);
				params.put("attend", "0");
				dialogOnClickListener.onClickAlertDialog(v,params);
			}
			// Confirm closes the dialog even when no listener is set, in which case nothing is
			// sent.
			dismiss();
		}
	}
}
