/*
 * Shows one league organization's profile and statistics, fetched by id from the server. initViews
 * binds the text views and the empty layout. initData then reads the "leagueOrgId" and "hideCode"
 * intent extras, may hide the verify-code row, and sends a GET carrying the user's token.
 * onHttpDataConvert turns the raw JSON into a LeagueOrgDetail, and onHttpSuccess receives that
 * object, hides the empty layout and writes each value into its label through a format string
 * resource. On failure the empty layout shows the error message instead, and the labels keep
 * whatever they held.
 */
package com.melvitix.app.ui.leagueorg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrgDetail;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.widget.EmptyLayout;

/**
 * 团组织详情
 */
public class LeagueOrgDetailActivity extends BaseActionBar {
    /**
     * Each label is filled once per successful response by formatting a string resource with one
     * LeagueOrgDetail value. txtVerifyCodeTitle and txtVerifyCode are the pair that initData hides
     * together when the caller passes hideCode.
     */
    private TextView txtLeagueOrgName,txtVerifyCode,txtOrgLevel,txtSecretary,txtLeaguePhone,
            txtLeagueMail,txtLeagueMemberCount,txtYouthCount,txtYearDevelopLeagueCount,
            txtYearRegisterCount,txtApplyAddOrgCount,txtLeagueMemberAddOrgCount,txtRecommendAddOrgCount,
            txtRetainOrgCount,txtOldLeaveOrgCount,txtDisciplinarySanctionCount,
            txtOutflowCount,txtVerifyCodeTitle,txtInflowCount;

    /**
     * Placeholder over the content: it is hidden on success and switched to error type 1 with the
     * server message on failure.
     */
    private EmptyLayout emptyLayout;

    /**
     * Binds every view by id. initData and the HTTP callbacks dereference these fields, so this
     * binding has to happen before them.
     */
    @Override
    protected void initViews() {
        setActionBarTitle(R.string.org_info);
        setDisplayHomeAsUpEnabled(true);

        txtLeagueOrgName = findViewByResId(R.id.txtLeagueOrgName);
        txtVerifyCode = findViewByResId(R.id.txtVerifyCode);

        txtOrgLevel = findViewByResId(R.id.txtOrgLevel);
        txtSecretary = findViewByResId(R.id.txtSecretary);
        txtLeaguePhone = findViewByResId(R.id.txtLeaguePhone);
        txtLeagueMail = findViewByResId(R.id.txtLeagueMail);

        txtLeagueMemberCount = findViewByResId(R.id.txtLeagueMemberCount);
        txtYouthCount = findViewByResId(R.id.txtYouthCount);
        txtYearDevelopLeagueCount = findViewByResId(R.id.txtYearDevelopLeagueCount);
        txtYearRegisterCount = findViewByResId(R.id.txtYearRegisterCount);

        txtApplyAddOrgCount = findViewByResId(R.id.txtApplyAddOrgCount);
        txtLeagueMemberAddOrgCount = findViewByResId(R.id.txtLeagueMemberAddOrgCount);
        txtRecommendAddOrgCount = findViewByResId(R.id.txtRecommendAddOrgCount);

        txtRetainOrgCount = findViewByResId(R.id.txtRetainOrgCount);
        txtOldLeaveOrgCount = findViewByResId(R.id.txtOldLeaveOrgCount);
        txtDisciplinarySanctionCount = findViewByResId(R.id.txtDisciplinarySanctionCount);

        txtOutflowCount = findViewByResId(R.id.txtOutflowCount);
        txtVerifyCodeTitle = findViewByResId(R.id.txtVerifyCodeTitle);
        txtInflowCount = findViewByResId(R.id.txtInflowCount);

        emptyLayout = findViewByResId(R.id.emptyLayout);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
        emptyLayout.setVisibility(View.GONE);
        // The cast relies on onHttpDataConvert, which turns every response of this screen into a
        // LeagueOrgDetail.
        LeagueOrgDetail leagueOrgDetail = (LeagueOrgDetail) data;
        txtLeagueOrgName.setText(leagueOrgDetail.getName());

        // Each entry of org_level_arrays is an "id,name" pair. The loop compares the id part with
        // the string form of the rank and keeps the name of the first match. For a rank of 3, the
        // entry whose text before the comma is "3" supplies the text after it. With no match,
        // rankValue stays empty and the label shows the format with an empty level.
        String[] orgLevels = getResources().getStringArray(R.array.org_level_arrays);
        String rankValue = "";
        for (int i = 0; i < orgLevels.length; i++) {
            String value = orgLevels[i];
            String[] resultValue = value.split(",");
            String id = resultValue[0];
            String rank = leagueOrgDetail.getRank() + "";
            if(id.equals(rank)){
                rankValue = resultValue[1];
                break;
            }
        }
        String orgLevel = getString(R.string.org_level,rankValue);
        txtOrgLevel.setText(orgLevel);

        String secretary = getString(R.string.secretary,leagueOrgDetail.getLeader());
        txtSecretary.setText(secretary);

        String leaguePhone = getString(R.string.league_phone,leagueOrgDetail.getTelephone());
        txtLeaguePhone.setText(leaguePhone);

        String leagueMail = getString(R.string.league_mail,leagueOrgDetail.getEmail());
        txtLeagueMail.setText(leagueMail);

        // The counts are concatenated with "" so that each format receives a string argument.
        String leagueMemberCount = getString(R.string.league_member_count,leagueOrgDetail.getTotalcount() + "");
        txtLeagueMemberCount.setText(leagueMemberCount);

        String youthCount = getString(R.string.youth_count,leagueOrgDetail.getYouthcount() + "");
        txtYouthCount.setText(youthCount);

        String yearLeagueCount = getString(R.string.year_develop_league_count,leagueOrgDetail.getYecount() + "");
        txtYearDevelopLeagueCount.setText(yearLeagueCount);

        String yearRegisterCount = getString(R.string.year_register_count,leagueOrgDetail.getYrcount() + "");
        txtYearRegisterCount.setText(yearRegisterCount);

        String applyAddOrgCount = getString(R.string.apply_add_org_count,leagueOrgDetail.getAccount() + "");
        txtApplyAddOrgCount.setText(applyAddOrgCount);

        String leagueMemberAddOrg = getString(R.string.league_member_add_org,leagueOrgDetail.getSccount() + "");
        txtLeagueMemberAddOrgCount.setText(leagueMemberAddOrg);

        String recommendAddOrg = getString(R.string.recommend_add_org,leagueOrgDetail.getRccount() + "");
        txtRecommendAddOrgCount.setText(recommendAddOrg);

        String retainOrg = getString(R.string.retain_org_count,leagueOrgDetail.getKycount() + "");
        txtRetainOrgCount.setText(retainOrg);

        String oldLeaveOrgCount = getString(R.string.old_leave_org_count,leagueOrgDetail.getOacount() + "");
        txtOldLeaveOrgCount.setText(oldLeaveOrgCount);

        String disciplinarySanctionCount = getString(R.string.disciplinary_sanction_count,leagueOrgDetail.getPunishcount() + "");
        txtDisciplinarySanctionCount.setText(disciplinarySanctionCount);

        String outflowCount = getString(R.string.outflow_count,leagueOrgDetail.getLeavecount() + "");
        txtOutflowCount.setText(outflowCount);

        String inflowCount = getString(R.string.inflow_count,leagueOrgDetail.getIncount());
        txtInflowCount.setText(inflowCount);
    }

    /**
     * Runs on the raw response body before onHttpSuccess; whatever it returns arrives there as
     * data.
     */
    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData,String jsonData) {
        return JsonUtils.getObject(jsonData,LeagueOrgDetail.class);
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        // Only the empty layout reports the failure; the labels keep whatever they held before.
        emptyLayout.setErrorType(1, errorMsg);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing hideCode extra defaults to false, so the verify-code title and value stay
        // visible unless the caller asks otherwise.
        boolean hideCode = getIntent().getBooleanExtra("hideCode",false);
        String leagueOrgId = getIntent().getStringExtra("leagueOrgId");
        if(hideCode){
            txtVerifyCodeTitle.setVisibility(View.GONE);
            txtVerifyCode.setVisibility(View.GONE);
        }

        // The org id is substituted into the LEAGUE_DETAIL URL pattern, and the token travels as
        // the "token" request parameter. The request mode passed is null, and onHttpSuccess here
        // does not read it.
        String url = String.format(UrlApi.LEAGUE_DETAIL,leagueOrgId);
        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getUserInfo().getToken());
        asyncHttpClient.get(url,params,responseHandler,null);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id that initViews looks up.
        return R.layout.activity_league_org_detail;
    }


}
