/*
 * Shows one member who was absent from a meeting: league name, name, phone, and the absence
 * reason. The reason is built from the absentees_peason string resource. The row has no click
 * handling.
 */
package com.melvitix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.MeetingUserInfo;

public class NonparticipantMeetingViewHolder extends ViewHolderBase<MeetingUserInfo> {
	
	private TextView txtLeagueOrgName;
	private TextView txtUserName;
	private TextView txtUserPhone;
	private TextView txtPeason;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.item_nonparticipant_meeting,null);
		txtLeagueOrgName = findViewById(view, R.id.txtLeagueOrgName);
		txtUserName = findViewById(view, R.id.txtUserName);
		txtUserPhone = findViewById(view, R.id.txtUserPhone);
		txtPeason = findViewById(view, R.id.txtPeason);
		return view;
	}

	@Override
	public void showData(int position, MeetingUserInfo itemData) {
		txtLeagueOrgName.setText(itemData.getLeagueName());
		txtUserName.setText(itemData.getName());
		txtUserPhone.setText(itemData.getTelephone());
		// getString with an argument puts getNote() into the resource's format placeholder, so the
		// label text stays in resources.
		String peason = context.getString(R.string.absentees_peason, itemData.getNote());
		txtPeason.setText(peason);
	}

}
