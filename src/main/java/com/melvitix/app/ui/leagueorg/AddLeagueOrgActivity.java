/*
 * Joins the user to a league organisation in two requests: the verification button sends the typed
 * code to look up the organisation, whose name then fills the label, and the confirm button posts
 * that organisation's id with the same code. Both requests share one response handler, so
 * onHttpSuccess and onHttpDataConvert tell them apart by URL. When the join request succeeds, the
 * organisation is saved locally through LeagueInfoDao and the screen closes.
 */
package com.melvitix.app.ui.leagueorg;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.LeagueOrgInfo;
import com.melvitix.app.model.ResponseData;

public class AddLeagueOrgActivity extends BaseActionBar implements View.OnClickListener {


    private EditText editVerificationCode;

    private TextView txtLeagueOrgName;

    private Button btnConfirm, btnVerification;
    private LeagueInfoDao leagueInfoDao = null;
    /**
     * Set only by a successful code lookup; check refuses to confirm while it is null.
     */
    private LeagueOrgInfo leagueOrgInfo;

    private String leagueCodeUrl = UrlApi.GET_LEAGUE_CODE;

    /**
     * Filled from the application in initData and sent with every request.
     */
    private String token = "";

    @Override
    protected void initViews() {
        actionBarTitle.setText(R.string.add_league_org);
        setDisplayHomeAsUpEnabled(true);
        editVerificationCode = findViewByResId(R.id.editVerificationCode);
        txtLeagueOrgName = findViewByResId(R.id.txtLeagueOrgName);
        btnConfirm = findViewByResId(R.id.btnConfirm);
        btnVerification = findViewByResId(R.id.btnVerification);

        btnConfirm.setOnClickListener(this);
        btnVerification.setOnClickListener(this);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
        if (url.equals(leagueCodeUrl)) {
            // A lookup response that cannot be parsed leaves leagueOrgInfo and the label
            // unchanged.
            if (data != null && data instanceof LeagueOrgInfo) {
                leagueOrgInfo = (LeagueOrgInfo) data;
                // Restores the normal text colour, since check may have turned the label red with
                // a prompt.
                ColorStateList csl = getResources().getColorStateList(R.color.text_grey_2);
                txtLeagueOrgName.setTextColor(csl);
                txtLeagueOrgName.setText(leagueOrgInfo.getName());
            }
        } else {
            // Any other URL is the join post; it relies on leagueOrgInfo from an earlier lookup,
            // which check requires before posting, and stores the name shown in the label.
            if (leagueInfoDao != null) {
                LeagueInfo leagueInfo = new LeagueInfo();
                leagueInfo.setLeagueId(leagueOrgInfo.getId() + "");
                leagueInfo.setLeagueName(txtLeagueOrgName.getText().toString());
                leagueInfoDao.add(leagueInfo);
            }
            finish();
        }
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        // Only the lookup response is parsed; the join response converts to null and onHttpSuccess
        // does not read it.
        if (url.equals(leagueCodeUrl)) {
            return JsonUtils.getObject(jsonData, LeagueOrgInfo.class);
        }
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        leagueInfoDao = new LeagueInfoDao(this);
        token = MelviTixApplication.getInstance().getToken();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_league_org;
    }

    @Override
    public void onClick(View v) {
        if (v == btnVerification) {
            if (verCodeCheck()) {
                forceHideKeyboard();
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("code", editVerificationCode.getText().toString());
                // The last argument is null rather than a RequestMode; onHttpSuccess here does not
                // look at the mode.
                asyncHttpClient.get(leagueCodeUrl, params, responseHandler, null);
            }
        } else if (v == btnConfirm) {
            if (check()) {
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("organid", leagueOrgInfo.getId() + "");
                params.put("organcode", editVerificationCode.getText().toString());

                asyncHttpClient.post(UrlApi.ADD_LEAGUE, params, responseHandler, null);
            }
        }
    }


    /**
     * Rejects only a blank code, showing the error on the field; the code's format is not checked.
     */
    private boolean verCodeCheck() {
        boolean pass = true;
        if (StringUtils.isBlank(editVerificationCode.getText().toString())) {
            pass = false;
            editVerificationCode.setError(getString(R.string.regiest_org_ver_code));
        }
        return pass;
    }

    /**
     * Runs both checks rather than stopping at the first, so a missing organisation and a blank
     * code are flagged together.
     */
    private boolean check() {
        boolean pass = true;
        if (leagueOrgInfo == null) {
            pass = false;
            txtLeagueOrgName.setTextColor(Color.RED);
            txtLeagueOrgName.setText(getString(R.string.select_league_org_name));
        }
        if (!verCodeCheck()) {
            pass = false;
        }
        return pass;
    }
}
