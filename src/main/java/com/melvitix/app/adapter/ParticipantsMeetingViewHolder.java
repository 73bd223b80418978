/*
 * Shows one meeting participant's league name, name and phone number. The row is display only:
 * unlike the absent-member row it has no reason field and no click handling.
 */
package com.melvitix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.MeetingUserInfo;

public class ParticipantsMeetingViewHolder extends ViewHolderBase<MeetingUserInfo> {
	
	private TextView txtLeagueOrgName;
	private TextView txtUserName;
	private TextView txtUserPhone;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.item_participants_meeting,null);
		txtLeagueOrgName = findViewById(view, R.id.txtLeagueOrgName);
		txtUserName = findViewById(view, R.id.txtUserName);
		txtUserPhone = findViewById(view, R.id.txtUserPhone);
		return view;
	}

	/**
	 * The fields are refreshed on every bind, so a recycled view never shows the previous
	 * participant's details.
	 */
	@Override
	public void showData(int position, MeetingUserInfo itemData) {
		txtLeagueOrgName.setText(itemData.getLeagueName());
		txtUserName.setText(itemData.getName());
		txtUserPhone.setText(itemData.getTelephone());
	}

}
