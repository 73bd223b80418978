/*
 * Shows the name of one of the user's league orgs. Tapping the row opens LeagueOrgDetailActivity
 * for that org, with hideCode set to true.
 */
package com.melvitix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.ui.leagueorg.LeagueOrgDetailActivity;

public class MyLeagueOrgViewHolder extends ViewHolderBase<LeagueOrg> {
	
	private TextView txtLeagueOrgName;
	private RelativeLayout lelLayoutLeagueOrg;
	private LeagueOrg itemData;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.item_my_league_org,null);
		txtLeagueOrgName = findViewById(view, R.id.txtLeagueOrgName);
		lelLayoutLeagueOrg = findViewById(view, R.id.lelLayoutLeagueOrg);
		lelLayoutLeagueOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// itemData is read when the click happens, not when the view is created, so a
				// reused view opens the org that showData bound most recently.
				Intent intent = new Intent(context,LeagueOrgDetailActivity.class);
				intent.putExtra("leagueOrgId", itemData.getOrgId());
				intent.putExtra("hideCode", true);
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void showData(int position, LeagueOrg itemData) {
		txtLeagueOrgName.setText(itemData.getOrgName());
		this.itemData = itemData;
	}

}
