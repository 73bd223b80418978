/*
 * Draws one league organisation in a list grouped by first letter: its name, a letter header shown
 * only on the first item of its group, and a link label chosen by the leaf flag. Tapping the row
 * always opens LeagueOrgDetailActivity with hideCode set. Tapping the link opens that same detail
 * screen for a leaf org. For a non-leaf org it opens ChildrenLeagueOrgActivity with the org id and
 * name, so the user can move down one level.
 */
package com.melvitix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.ui.leagueorg.ChildrenLeagueOrgActivity;
import com.melvitix.app.ui.leagueorg.LeagueOrgDetailActivity;

public class LeagueOrgViewHolder extends ViewHolderBase<LeagueOrg> {
	
	private ImageView imgLeagueOrg;
	private TextView txtSortLetters;
	private TextView txtMelviTixName;
	private TextView txtLookInfo;
	private LeagueOrg itemData;
	private RelativeLayout relLayoutLeague;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.item_league_org,null);
		relLayoutLeague = findViewById(view, R.id.relLayoutLeague);
		imgLeagueOrg = findViewById(view, R.id.imgLeagueOrg);
		txtMelviTixName = findViewById(view, R.id.txtMelviTixName);
		txtLookInfo = findViewById(view, R.id.txtLookInfo);
		txtSortLetters = findViewById(view, R.id.txtSortLetters);
		
		relLayoutLeague.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLeagueOrgDetailActivity();
			}
		});
		txtLookInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until showData has bound an item to this view.
				if(itemData!= null){
					if(itemData.isLeaf()){
						startLeagueOrgDetailActivity();
					}else{
						Intent intent = new Intent(context,ChildrenLeagueOrgActivity.class);
						intent.putExtra("leagueOrgId", itemData.getOrgId());
						intent.putExtra("leagueOrgName", itemData.getOrgName());
						context.startActivity(intent);
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Used by both listeners. It reads itemData when the click happens, so it always acts on the
	 * org currently bound to this recycled view.
	 */
	private void startLeagueOrgDetailActivity(){
		Intent intent = new Intent(context,LeagueOrgDetailActivity.class);
		intent.putExtra("leagueOrgId", itemData.getOrgId());
		intent.putExtra("hideCode", true);
		context.startActivity(intent);
	}

	@Override
	public void showData(int position, LeagueOrg itemData) {
		this.itemData = itemData;
		txtMelviTixName.setText(itemData.getOrgName());
		txtSortLetters.setText(itemData.getSortLetters());
		//同首字母的第一项显示字母标签
        if (itemData.isFirstSortName()) {
        	// The header is hidden for every later item of the group, so each letter appears only
        	// once.
        	txtSortLetters.setVisibility(View.VISIBLE);
        } else {
        	txtSortLetters.setVisibility(View.GONE);
        }
        // Leaf orgs get the label for full info; others get the base-info label, because their
        // link leads to the child list instead.
        if (itemData.isLeaf()) {
        	txtLookInfo.setText(context.getString(R.string.look_league_org_info));
        } else {
        	txtLookInfo.setText(context.getString(R.string.look_league_org_base_info));
        }
	}

}
