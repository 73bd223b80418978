/*
 * Shows a SpinnerItem's name as one row of a dialog list. A tap on the row passes the bound item
 * to the adapter's callback under the key "spinnerItem", together with the row position.
 */
package com.melvitix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.adapter.viewholder.ViewHolderBase;
import com.melvitix.app.R;
import com.melvitix.app.model.SpinnerItem;

import java.util.HashMap;
import java.util.Map;

public class DialogSpinnerViewHolder extends ViewHolderBase<SpinnerItem> implements View.OnClickListener {
	private TextView txtSpinnerName;
	private SpinnerItem itemData;
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.dialog_spinner_item,null);
		txtSpinnerName = findViewById(view, R.id.txtSpinnerName);
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void showData(int position, SpinnerItem itemData) {
		this.itemData = itemData;
		txtSpinnerName.setText(itemData.getName());
	}

	@Override
	public void onClick(View v) {
		// The tap is ignored when no listener is set. itemData is the item most recently bound by
		// showData, so a recycled row reports its current item.
		if(callbackItemListener != null){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("spinnerItem", itemData);
			callbackItemListener.onCallBackItem(position, v, map);
		}
	}

}
