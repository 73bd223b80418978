/*
 * Draws one received notice: title, content, friendly publish time, league name and publisher.
 * Buttons appear only for type 1 notices, chosen by the attend value, and the text turns grey once
 * isReceipt is true. Each tap sends the adapter's callback a map with a "status" code and the
 * notice "id" as strings: "1" for btnParticipate, "2" for btnNonparticipator, "3" for the row
 * itself. What each code does is left to the callback.
 */
package com.melvitix.app.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.ReceiveNoticeInfo;
import com.melvitix.app.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class MyReceiveNoticeHolder extends ViewHolderBase<ReceiveNoticeInfo> implements View.OnClickListener {

	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtDate;
	private TextView txtOrg;
	private TextView txtUserName;
	private LinearLayout lineLayoutBtn;
	private Button btnParticipate;
	private Button btnNonparticipator;
	private Button btnAlreadyPart;
	private ReceiveNoticeInfo itemData;
	private LinearLayout linearMyReceiveNoticeRoot;
	
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.item_my_receive_notice,null);
		txtTitle = findViewById(view, R.id.txtTitle);
		linearMyReceiveNoticeRoot = findViewById(view, R.id.linearMyReceiveNoticeRoot);
		txtContent = findViewById(view, R.id.txtContent);
		txtDate = findViewById(view, R.id.txtDate);
		txtOrg = findViewById(view, R.id.txtOrg);
		txtUserName= findViewById(view, R.id.txtUserName);
		lineLayoutBtn  = findViewById(view, R.id.lineLayoutBtn);
		btnParticipate = findViewById(view,R.id.btnParticipate);
		btnNonparticipator = findViewById(view,R.id.btnNonparticipator);
		btnAlreadyPart = findViewById(view,R.id.btnAlreadyPart);
		btnParticipate.setOnClickListener(this);
		btnNonparticipator.setOnClickListener(this);
		linearMyReceiveNoticeRoot.setOnClickListener(this);
		return view;
	}

	@Override
	public void showData(int position, ReceiveNoticeInfo itemData) {
		this.itemData = itemData;
		txtTitle.setText(itemData.getTitle());
		txtContent.setText(itemData.getContent());
		txtDate.setText(DateUtil.friendlyTime(itemData.getPublishDate()));
		txtOrg.setText(itemData.getLeagueName());
		txtUserName.setText(itemData.getPublisher());
		// All three buttons are reset first, so a recycled view that last showed a meeting notice
		// does not keep its buttons when bound to another type.
		btnParticipate.setVisibility(View.GONE);
		btnNonparticipator.setVisibility(View.GONE);
		btnAlreadyPart.setVisibility(View.GONE);
		//通知会议类型
		if (itemData.getType() == 1) {
			//还未参会 
			if(-1 == itemData.getAttend()){
				// attend == -1 shows both answer buttons and hides the status button.
				btnParticipate.setVisibility(View.VISIBLE);
				btnNonparticipator.setVisibility(View.VISIBLE);
				btnAlreadyPart.setVisibility(View.GONE);
			}else {
				// Any attend value other than -1 hides the answer buttons. 1 shows the status
				// button with the "alreadypart" text; every other value, for example 0 or 2, shows
				// it with the "nonparticipator" text.
				btnParticipate.setVisibility(View.GONE);
				btnNonparticipator.setVisibility(View.GONE);
				//已参会
				if(1 == itemData.getAttend()){
					btnAlreadyPart.setText(context.getString(R.string.alreadypart));
					btnAlreadyPart.setVisibility(View.VISIBLE);
				}else{
				//失约
					btnAlreadyPart.setText(context.getString(R.string.nonparticipator));
					btnAlreadyPart.setVisibility(View.VISIBLE);
				}
			}
		}
		ColorStateList colorStateList;
		// A notice with isReceipt true is drawn in grey (text_grey_1); otherwise it is drawn in
		// black. The same colour goes to both title and content.
		if(itemData.isReceipt()){
			colorStateList = context.getResources().getColorStateList(R.color.text_grey_1);
		}else{
			colorStateList = context.getResources().getColorStateList(R.color.text_black);
		}
		txtContent.setTextColor(colorStateList);
		txtTitle.setTextColor(colorStateList);
	}

	@Override
	public void onClick(View v) {
		if(v==btnParticipate){
			if(callbackItemListener != null){
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("status", "1");
				// The id is turned into a string by concatenation, so 42 is sent as "42".
				params.put("id",""+itemData.getId());
				callbackItemListener.onCallBackItem(position, v, params);
			}
		}else if(v == btnNonparticipator){
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("status", "2");
			params.put("id",""+itemData.getId());
			callbackItemListener.onCallBackItem(position, v, params);
		}else if(v == linearMyReceiveNoticeRoot){
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("status", "3");
			params.put("id",""+itemData.getId());
			callbackItemListener.onCallBackItem(position, v, params);
		}
	}
}
