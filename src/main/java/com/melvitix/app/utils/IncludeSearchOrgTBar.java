/*
 * Controls a title bar inside an already inflated view; the bar switches between a tools row and
 * an organization selector. The constructor loads league entries from LeagueInfoDao when a user is
 * logged in and turns them into SpinnerItems. Only then does it wire the views, because view setup
 * hides the select icon when the list is empty. Tapping the select icon swaps to the selector row,
 * tapping that row opens a drop-down of leagues, and picking one stores its id and name and
 * reports to the caller's listener. Dismissing the drop-down restores the tools row.
 */
package com.melvitix.app.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.applib.utils.DimeConvertUtils;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.dialog.SpinnerDialog;
import com.melvitix.app.model.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class IncludeSearchOrgTBar implements android.view.View.OnClickListener {

	private TextView actinBarCenterTitle;
	private RelativeLayout relLayoutLeagueOrg;
	private RelativeLayout barTools;
	private ImageView imgSelectOrg, imgSearch;
	private TextView txtLeagueOrgName;
	private List<SpinnerItem> spinnerItems = new ArrayList<SpinnerItem>();
	private SpinnerDialog spinnerDialog;
	/**
	 * The caller's listener; it receives search clicks and, after a pick, a click reported from
	 * imgSelectOrg.
	 */
	private View.OnClickListener superClick;
	/**
	 * Stays "-1" until the user picks an item from the drop-down.
	 */
	private String spinnerItemId = "-1";
	private Context context;
	private LeagueInfoDao leagueInfoDao;
	
	/**
	 * The return type is inferred from the assignment target, so callers need no cast.
	 */
	protected <T extends View> T findViewById(View view, int id) {
		return view.findViewById(id);
	}

	public IncludeSearchOrgTBar(Context context,View inflaterView,View.OnClickListener onClickListener,int actinBarTitle) {
		this.context = context;
		this.superClick = onClickListener;
		// Without a logged-in user the item list stays empty and the DAO is not created.
		if(MelviTixApplication.getInstance().getUserInfo() != null){
			leagueInfoDao = new LeagueInfoDao(context);
			
			List<LeagueInfo> leagueInfos = leagueInfoDao.getLeagueInfo();
			if(leagueInfos != null){
				for(LeagueInfo leagueInfo:leagueInfos){
					SpinnerItem spinnerItem = new SpinnerItem();
					spinnerItem.setId(leagueInfo.getLeagueId());
					spinnerItem.setName(leagueInfo.getLeagueName());
					spinnerItems.add(spinnerItem);
				}
			}
		}
		initView(inflaterView,actinBarTitle);
	}

	private void initView(View inflaterView,int actinBarTitle){
		
		actinBarCenterTitle = findViewById(inflaterView, R.id.actinBarCenterTitle);
		// -1 keeps whatever title the layout already shows; any other value is used as a string
		// resource id.
		if(actinBarTitle!=-1){
			actinBarCenterTitle.setText(actinBarTitle);
		}
		relLayoutLeagueOrg = findViewById(inflaterView, R.id.relLayoutLeagueOrg);
		barTools = findViewById(inflaterView, R.id.barTools);

		imgSelectOrg = findViewById(inflaterView, R.id.imgSelectOrg);
		if(spinnerItems.size()==0){
			imgSelectOrg.setVisibility(View.GONE);
		}
		imgSearch = findViewById(inflaterView, R.id.imgSearch);

		txtLeagueOrgName = findViewById(inflaterView, R.id.txtLeagueOrgName);

		relLayoutLeagueOrg.setOnClickListener(this);
		imgSelectOrg.setOnClickListener(this);
		// findViewById returns null when the layout has no such view, so the search icon is
		// optional here.
		if (imgSearch != null) {
			imgSearch.setOnClickListener(this);
		}
	}

	private void showSpinnerDialog() {
		// The dialog is built once and cached, so its width, the selector row's width plus 22dp,
		// is fixed at the first show.
		if (spinnerDialog == null) {
			int dialogWidth = relLayoutLeagueOrg.getWidth() + (int) DimeConvertUtils.Dp2Px(context, 22F);
			spinnerDialog = new SpinnerDialog(context, dialogWidth, LayoutParams.WRAP_CONTENT);
			spinnerDialog.setItems(spinnerItems);

			spinnerDialog.setOnSpiItemClickListener(new SpinnerDialog.OnSpiItemClickListener() {
				@Override
				public void onItemClick(SpinnerItem spinnerItem) {
					txtLeagueOrgName.setText(spinnerItem.getName());
					// Stores the picked id for getSpinnerItemId, then forwards a click with
					// imgSelectOrg as the source so the caller can tell a pick from a search by
					// view id.
					IncludeSearchOrgTBar.this.spinnerItemId = spinnerItem.getId();
					if (superClick != null) {
						superClick.onClick(imgSelectOrg);
					}
				}
			});

			spinnerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					showBarByParam(true);
				}
			});
		}
		// Rereads the leagues on every open but rebuilds the items only when the count differs
		// from the cached list, so a list of the same size is reused as is.
		List<LeagueInfo> leagueInfos = leagueInfoDao.getLeagueInfo();
		if(leagueInfos.size() != spinnerItems.size()){
			spinnerItems.clear();
			for (LeagueInfo leagueInfo : leagueInfos) {
				SpinnerItem spinnerItem = new SpinnerItem();
				spinnerItem.setId(leagueInfo.getLeagueId());
				spinnerItem.setName(leagueInfo.getLeagueName());
				spinnerItems.add(spinnerItem);
			}
			spinnerDialog.setItems(spinnerItems);
		}
		spinnerDialog.showDropDown(relLayoutLeagueOrg);
	}

	public void initData() {
		showBarByParam(true);
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<SpinnerItem> getSpinnerItems() {
		return spinnerItems;
	}

	/**
	 * true shows the tools row and hides the selector; false does the reverse.
	 */
	public void showBarByParam(boolean barToolsFlag) {
		if (barToolsFlag) {
			barTools.setVisibility(View.VISIBLE);
			relLayoutLeagueOrg.setVisibility(View.GONE);
		} else {
			barTools.setVisibility(View.GONE);
			relLayoutLeagueOrg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reads the label's current text, which holds the last picked name.
	 */
	public String getLeagueOrgName() {
		return txtLeagueOrgName.getText().toString();
	}

	public String getSpinnerItemId() {
		return spinnerItemId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relLayoutLeagueOrg:
			showSpinnerDialog();
			break;

		case R.id.imgSelectOrg:
			showBarByParam(false);
			break;
		case R.id.imgSearch:
			if (superClick != null) {
				superClick.onClick(v);
			}
			break;
		default:
			break;
		}
	}

}
