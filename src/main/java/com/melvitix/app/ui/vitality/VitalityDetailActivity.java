/*
 * Loads a single activity's details and renders them on one screen. initData reads the id from the
 * launching intent and issues a GET; onHttpDataConvert parses the body into a VitalityInfo.
 * onHttpSuccess hides the empty layout and fills the title, banner, date, league line, follow
 * count and content. On failure the empty layout shows the error, and tapping it (this activity is
 * its click listener) repeats the same request.
 */
package com.melvitix.app.ui.vitality;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.applib.utils.JsonUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.VitalityInfo;
import com.melvitix.app.utils.DateUtil;
import com.melvitix.app.utils.ImageUtils;
import com.melvitix.app.widget.EmptyLayout;

public class VitalityDetailActivity extends BaseActionBar implements View.OnClickListener {

    private TextView txtNewsTitle;
    private TextView txtDate;
    private TextView txtLeagueOrgName;
    private LinearLayout lineLayoutFollow;
    private ImageView imgFollowed;
    private TextView txtFollowCount;
    private ImageView imgNewsBanner;

    private TextView txtNewContent;
    private EmptyLayout emptyLayout;

    /**
     * Stays -1 when the intent carries no "vitalityId" extra, and is then appended as-is to the
     * detail URL.
     */
    private long vitalityId = -1;

    @Override
    protected void initViews() {
        setActionBarTitle(R.string.detail);
        setDisplayHomeAsUpEnabled(true);
        txtNewsTitle = findViewByResId(R.id.txtNewsTitle);
        txtDate = findViewByResId(R.id.txtDate);
        txtLeagueOrgName = findViewByResId(R.id.txtLeagueOrgName);
        lineLayoutFollow = findViewByResId(R.id.lineLayoutFollow);
        imgFollowed = findViewByResId(R.id.imgFollowed);
        txtFollowCount = findViewByResId(R.id.txtFollowCount);
        imgNewsBanner = findViewByResId(R.id.imgNewsBanner);
        txtNewContent = findViewByResId(R.id.txtNewContent);
        emptyLayout = findViewByResId(R.id.emptyLayout);
        emptyLayout.setOnLayoutClickListener(this);
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        // Whatever this returns arrives as jsonData in onHttpSuccess, which casts it straight to
        // VitalityInfo.
        return JsonUtils.getObject(jsonData, VitalityInfo.class);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        // The error view shown by a failed earlier attempt is hidden again once a retry succeeds.
        emptyLayout.setVisibility(View.GONE);
        VitalityInfo itemData = (VitalityInfo) jsonData;
        txtNewsTitle.setText(itemData.getTitle());
        ImageUtils.displayImage(itemData.getPic(), imgNewsBanner);
        String timeStr = DateUtil.friendlyTime(itemData.getPublishDate());
        // The relative time string is substituted into the publish_time format resource.
        txtDate.setText(getString(R.string.publish_time, timeStr));
        String leagueOrgName = getString(R.string.league_org_info, itemData.getLeagueName());
        txtLeagueOrgName.setText(leagueOrgName);
        // The followed icon is set unconditionally, whatever the item's data says.
        imgFollowed.setImageResource(R.drawable.icon_following);
        // Concatenating with "" hands setText a String whatever numeric type getPv returns.
        txtFollowCount.setText("" + itemData.getPv());
        txtNewContent.setText(itemData.getContent());
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        emptyLayout.setVisibility(View.VISIBLE);
        // Error type 1 with the message; the layout stays clickable, so a tap goes to onClick and
        // reloads.
        emptyLayout.setErrorType(1, errorMsg);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        vitalityId = getIntent().getLongExtra("vitalityId", -1);
        loadData();
    }

    private void loadData() {
        asyncHttpClient.get(UrlApi.ACTIVITIES_DETAIL + vitalityId, responseHandler, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vitality_detail;
    }


    @Override
    public void onClick(View v) {
        // The only click source is the empty layout, so any click means retry with the same
        // vitalityId.
        loadData();
    }
}
