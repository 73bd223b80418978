/*
 * List row for a vitality item, showing its title, picture, friendly publish time, league name and
 * view count. createView inflates the row and registers the holder as the click listener of the
 * inner layout. showData stores the bound item in vitalityInfo, and onClick reads it to open
 * VitalityDetailActivity with that item's id.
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
import com.melvitix.app.model.VitalityInfo;
import com.melvitix.app.ui.vitality.VitalityDetailActivity;
import com.melvitix.app.utils.DateUtil;
import com.melvitix.app.utils.ImageUtils;

public class VitalityViewHolder extends ViewHolderBase<VitalityInfo> implements View.OnClickListener {

    private RelativeLayout relLayoutVitality;
    private ImageView imgNews;
    private TextView txtNewsTitle;
    private TextView txtPublishTime;
    private TextView txtLeagueOrgName;

    private ImageView imgFollowed;
    private TextView txtFollowCount;

    private VitalityInfo vitalityInfo;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.item_vitality, null);
        relLayoutVitality = findViewById(view, R.id.relLayoutVitality);
        imgNews = findViewById(view, R.id.imgNews);
        txtNewsTitle = findViewById(view, R.id.txtNewsTitle);
        txtPublishTime = findViewById(view, R.id.txtPublishTime);
        txtLeagueOrgName = findViewById(view, R.id.txtLeagueOrgName);

        imgFollowed = findViewById(view, R.id.imgFollowed);
        txtFollowCount = findViewById(view, R.id.txtFollowCount);
        // Only the inner layout takes clicks, and the holder itself is the listener, so onClick
        // below handles them.
        relLayoutVitality.setOnClickListener(this);
        return view;
    }

    @Override
    public void showData(int position, VitalityInfo vitality) {
        vitalityInfo = vitality;
        txtNewsTitle.setText(vitality.getTitle());

        ImageUtils.displayImage(vitality.getPic(), imgNews);

        // The relative time text is inserted into the publish_time format string, not shown on its
        // own.
        String timeStr = DateUtil.friendlyTime(vitality.getPublishDate());
        txtPublishTime.setText(context.getString(R.string.publish_time, timeStr));

        String leagueOrgName = context.getString(R.string.league_org_info, vitality.getLeagueName());
        txtLeagueOrgName.setText(leagueOrgName);

        // The same following icon is set for every row, whatever the data.
        imgFollowed.setImageResource(R.drawable.icon_following);
        // Appending "" turns the count into text. Passing an int straight to setText would be read
        // as a string resource id.
        txtFollowCount.setText(vitality.getPv() + "");

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, VitalityDetailActivity.class);
        // Relies on showData having run for this row, since vitalityInfo is only assigned there.
        intent.putExtra("vitalityId", vitalityInfo.getId());
        context.startActivity(intent);
    }
}
