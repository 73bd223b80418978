/*
 * Draws one notice in the general notice list: title, content, friendly publish time, league name,
 * publisher and view count, with a fixed follow icon. Tapping the row opens a detail screen chosen
 * by notice type. The whole NoticeInfo is passed as the "notice" extra, so the detail screen gets
 * the object rather than an id.
 */
package com.melvitix.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.NoticeInfo;
import com.melvitix.app.ui.notification.GeneralNoticeDetailActivity;
import com.melvitix.app.ui.notification.MeetingNoticeDetailActivity;
import com.melvitix.app.utils.DateUtil;

public class NoticeListViewHolder extends ViewHolderBase<NoticeInfo> implements View.OnClickListener{
	
	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtDate;
	private TextView txtOrg;
	private TextView txtUserName;
	private ImageView imgFollowed;
	private TextView txtFollow;
	private NoticeInfo itemData;
	private LinearLayout linearnoticeListRoot;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.item_notice_list,null);
		linearnoticeListRoot = findViewById(view, R.id.linearnoticeListRoot);
		linearnoticeListRoot.setOnClickListener(this);
		txtTitle = findViewById(view, R.id.txtTitle);
		txtContent = findViewById(view, R.id.txtContent);
		txtDate = findViewById(view, R.id.txtDate);
		txtOrg = findViewById(view, R.id.txtOrg);
		txtUserName= findViewById(view, R.id.txtUserName);
		imgFollowed = findViewById(view, R.id.imgFollowed);
		txtFollow = findViewById(view, R.id.txtFollow);
		return view;
	}

	@Override
	public void showData(int position, NoticeInfo itemData) {
		this.itemData = itemData;
		txtTitle.setText(itemData.getTitle());
		txtContent.setText(itemData.getContent());
		txtDate.setText(DateUtil.friendlyTime(itemData.getPublishDate()));
		txtOrg.setText(itemData.getLeagueName());
		txtUserName.setText(itemData.getPublisher());
		// The count is made a String first, because setText(int) would treat the number as a
		// string resource id.
		txtFollow.setText(""+itemData.getPv());
		imgFollowed.setImageResource(R.drawable.icon_following);
	}
	
	@Override
	public void onClick(View view) {
		// Type 0 opens GeneralNoticeDetailActivity; any other type opens
		// MeetingNoticeDetailActivity. itemData is read when the click happens, so the view opens
		// whichever notice is currently bound to it.
		if (itemData.getType() == 0) {
			Intent intent = new Intent(context, GeneralNoticeDetailActivity.class);
			intent.putExtra("notice", itemData);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context,	MeetingNoticeDetailActivity.class);
			intent.putExtra("notice", itemData);
			context.startActivity(intent);
		}
	}
}
