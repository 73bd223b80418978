/*
 * Edits the signed-in user's profile, loading current values from the server, letting the user
 * change them, and posting them back. initData fires two loads at once: the profile request
 * through the shared responseHandler, and a background thread that fetches the interest options
 * and passes them to handler. Both network replies come back through onHttpDataConvert and
 * onHttpSuccess, which tell the profile reply and the save reply apart only by URL. The picker
 * dialogs and onClick share the fields gender, marry and interestId, which the save button reads
 * to build the update request.
 */
package com.melvitix.app.ui.personal;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinevik.applib.dialog.WaitingDialog;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.DimeConvertUtils;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.utils.StringUtils;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.MelviTixApplication;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.dialog.CheckboxSelectDialog;
import com.melvitix.app.dialog.SpinnerDialog;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.PersonInfo;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.SpinnerItem;
import com.melvitix.app.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 修改个人信息
 */
public class UpdateUserInfoActivity extends BaseActionBar implements View.OnClickListener {
    /**
     * The three rows open the sex, marital-status and interest pickers; each click goes through
     * onClick.
     */
    private RelativeLayout relLayoutSex;
    private RelativeLayout relLayoutMarry;
    private RelativeLayout relLayoutInterest;
    private Button btnSave;

    private EditText editCompany;
    private EditText editPosition;
    private EditText editEmail;
    private EditText editTelephone;
    private CheckBox checkBoxFullTime;

    private TextView txtUserName;
    private TextView txtSex;
    private TextView txtMarry;
    private TextView txtBirth;
    private TextView txtLeagueOrg;
    private TextView txtInterest;
    private TextView txtPhoneNum;

    private SpinnerDialog spinnerDialog;
    private SpinnerDialog marryDialog;
    private CheckboxSelectDialog checkboxSelectDialog;
    /**
     * Sex options whose ids are the array indexes as strings, so an id maps straight back to an
     * index into sexs.
     */
    private List<SpinnerItem> spinnerItems = new ArrayList<SpinnerItem>();
    private List<SpinnerItem> marryItems = new ArrayList<SpinnerItem>();
    /**
     * Filled on the main thread by handler once the interest request returns, and passed by
     * reference to the checkbox dialog when it is built.
     */
    private List<SpinnerItem> interestItems = new ArrayList<SpinnerItem>();

    private String[] sexs;
    private String[] marrys;

    private DatePickerDialog datePickerDialog = null;
    private int mYear;
    private int mMonth;
    private int mDay;

    private String userInfoUrl = UrlApi.USER_INFO;
    private String userUpdateUrl = UrlApi.USER_UPDATE;

    /**
     * Both start at -1, meaning nothing is chosen; the save request leaves out gender or isMarried
     * while its value is still -1.
     */
    private int gender = -1;
    private int marry = -1;
    /**
     * Holds the server's space-separated interest ids until a save turns them into a comma list,
     * or a non-blank id string from config replaces them.
     */
    private String interestId;
    private String interestStr;

    private WaitingDialog waitingDialog = null;

    /**
     * Used to read and clear the interest keys the interest dialog leaves behind between opening
     * it and saving.
     */
    private AppConfig config = AppConfig.getAppConfig(this);

    /**
     * The Handler is created while the activity is being built, so handleMessage runs on that
     * thread's looper and can change interestItems without racing the UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            if (StringUtils.isNotBlank(result)) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Each element of "data" is an object whose first key is the interest id and whose
                // value is its name, e.g. {"5":"Reading"} becomes id "5", name "Reading".
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        SpinnerItem spinnerItem = new SpinnerItem();
                        String key = jsonObject.keySet().iterator().next();
                        spinnerItem.setId(key);
                        spinnerItem.setName(jsonObject.getString(key));
                        interestItems.add(spinnerItem);
                    }
                }
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            android.os.Message msg = new android.os.Message();
            Bundle data = new Bundle();
            // This is a blocking get, which is why it runs on a plain Thread; the raw body goes to
            // handler in a Bundle under "result".
            String result = asyncHttpClient.get(UrlApi.GET_INTERESTS);
            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_info;
    }

    @Override
    protected void initViews() {
        actionBarTitle.setText(R.string.user_info_title);
        setDisplayHomeAsUpEnabled(true);
        relLayoutSex = findViewByResId(R.id.relLayoutSex);
        relLayoutMarry = findViewByResId(R.id.relLayoutMarry);
        relLayoutInterest = findViewByResId(R.id.relLayoutInterest);
        btnSave = findViewByResId(R.id.btnSave);

        txtUserName = findViewByResId(R.id.txtUserName);
        txtSex = findViewByResId(R.id.txtSex);
        txtMarry = findViewByResId(R.id.txtMarry);
        txtBirth = findViewByResId(R.id.txtBirth);

        txtLeagueOrg = findViewByResId(R.id.txtLeagueOrg);
        editCompany = findViewByResId(R.id.editCompany);
        editPosition = findViewByResId(R.id.editPosition);
        txtInterest = findViewByResId(R.id.txtInterest);

        checkBoxFullTime = findViewByResId(R.id.checkBoxFullTime);
        editEmail = findViewByResId(R.id.editEmail);
        txtPhoneNum = findViewByResId(R.id.txtPhoneNum);
        editTelephone = findViewByResId(R.id.editTelephone);

        txtBirth.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        relLayoutSex.setOnClickListener(this);
        relLayoutMarry.setOnClickListener(this);
        relLayoutInterest.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        waitingDialog = new WaitingDialog(this);
        // Option ids are the loop index, so the first entry has id "0" and the second "1",
        // matching the numeric gender and marriage codes the server sends.
        sexs = getResources().getStringArray(R.array.sex_arrays);
        for (int i = 0; i < sexs.length; i++) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setId(i + "");
            spinnerItem.setName(sexs[i]);
            spinnerItems.add(spinnerItem);
        }
        marrys = getResources().getStringArray(R.array.marry_arrays);

        for (int i = 0; i < marrys.length; i++) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setId(i + "");
            spinnerItem.setName(marrys[i]);
            marryItems.add(spinnerItem);
        }

        // The date picker opens in January of Constants.year on Constants.day until the user picks
        // a date.
        mYear = Constants.year;
        mMonth = Calendar.JANUARY;
        mDay = Constants.day;
        datePickerDialog = new DatePickerDialog(UpdateUserInfoActivity.this, mDateSetListener,
                mYear, mMonth, mDay);

        RequestParams params = new RequestParams();
        params.put("token", MelviTixApplication.getInstance().getToken());
        // The reply is sent to onHttpDataConvert and then onHttpSuccess, where userInfoUrl selects
        // the profile branch.
        asyncHttpClient.get(userInfoUrl, params, responseHandler, null);

        // Starts the interest fetch in parallel with the profile request; the two finish in no
        // fixed order.
        new Thread(runnable).start();

        LeagueInfoDao leagueInfoDao = new LeagueInfoDao(this);
        List<LeagueInfo> leagueInfos = leagueInfoDao.getLeagueInfo();
        String leagueOrgs = "";
        boolean firstFlag = true;
        // Joins the stored league names with commas, e.g. A, B becomes "A,B"; with no rows the
        // field is left as "".
        for (LeagueInfo leagueInfo : leagueInfos) {
            if (firstFlag) {
                leagueOrgs = leagueInfo.getLeagueName();
                firstFlag = false;
            } else {
                leagueOrgs = leagueOrgs + "," + leagueInfo.getLeagueName();
            }

        }
        txtLeagueOrg.setText(leagueOrgs);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object data) {
        // Any URL other than userInfoUrl is taken to be the save reply, because these are the only
        // two requests this screen sends.
        if (userInfoUrl.equals(url)) {
            if (data != null) {
                PersonInfo userInfo = (PersonInfo) data;
                txtUserName.setText(userInfo.getName());
                txtBirth.setText(userInfo.getBirthday());
                // The server codes are used directly as array indexes, e.g. gender 1 shows
                // sexs[1], so they must fall inside the string arrays.
                txtSex.setText(sexs[userInfo.getGender()]);
                txtMarry.setText(marrys[userInfo.getIsMarried()]);
                // Seeding gender and marry here means a save without touching the pickers still
                // sends the loaded values and not nothing.
                gender = userInfo.getGender();
                marry = userInfo.getIsMarried();
                editCompany.setText(userInfo.getWorkunit());
                editPosition.setText(userInfo.getPosition());
                txtInterest.setText(userInfo.getInterest());
                interestId = userInfo.getInterestId();
                interestStr = userInfo.getInterest();
                int fullTime = userInfo.getFullTime();
                // Only the value 1 means full-time; any other value clears the box, the same 1/0
                // form the save sends back.
                if (fullTime == 1) {
                    checkBoxFullTime.setChecked(true);
                } else {
                    checkBoxFullTime.setChecked(false);
                }
                editEmail.setText(userInfo.getEmail());
                txtPhoneNum.setText(userInfo.getCellPhone());
                editTelephone.setText(userInfo.getTelephone());
            }
        } else {
            ToastUtils.toastMessage(UpdateUserInfoActivity.this, R.string.update_user_info_success);
            // Clears the interest choice saved in config so it does not carry into the next time
            // this screen is opened.
            config.remove("intereset_id");
            config.remove("intereset_name");
            waitingDialog.dismiss();
            finish();
        }
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData,
            String jsonData) {
        if (userInfoUrl.equals(url)) {
            return JsonUtils.getObject(jsonData, PersonInfo.class);
        } else {
            // Only the profile reply is parsed; the save reply returns null, and its success
            // branch does not use data.
            return null;
        }
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request,
            String errorMsg, Throwable throwable) {
        super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
        // Dismisses the waiting dialog on either failure, so a failed save does not leave the
        // screen blocked.
        waitingDialog.dismiss();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, as with Calendar, and updateDisplay adds one when
            // formatting.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    /**
     * Updates the date in the TextView
     */
    private void updateDisplay() {
        // Month is 0 based so add 1
        String monthStr = (mMonth + 1) + "";
        String dayStr = mDay + "";
        // Pads month and day to two digits, e.g. year 1990, month index 2, day 5 gives
        // "1990/03/05".
        if (mMonth + 1 < 10) {
            monthStr = "0" + (mMonth + 1);
        }
        if (mDay < 10) {
            dayStr = "0" + mDay;
        }
        txtBirth.setText(new StringBuilder()
                .append(mYear).append("/").append(monthStr).append("/").append(dayStr));
    }

    @Override
    public void onClick(View v) {
        if (v == txtBirth) {
            datePickerDialog.show();
        } else if (v == relLayoutSex) {
            showSpinnerDialog();
        } else if (v == relLayoutMarry) {
            showMarryDialog();
        } else if (v == relLayoutInterest) {
            showInterestDialog();
        } else if (v == btnSave) {
            // The waiting dialog stays up until onHttpSuccess or onHttpFailure dismisses it.
            waitingDialog.show(false, "");

            RequestParams params = new RequestParams();
            params.put("token", MelviTixApplication.getInstance().getToken());
            if (gender != -1) {
                params.put("gender", gender + "");
            }
            if (marry != -1) {
                params.put("isMarried", marry + "");
            }
            // The birthday is sent as shown: either the server's string or the yyyy/MM/dd text
            // from updateDisplay.
            params.put("birthday", txtBirth.getText().toString());

            params.put("workunit", editCompany.getText().toString());
            params.put("position", editPosition.getText().toString());
            int fullTime = 0;
            if (checkBoxFullTime.isChecked()) {
                fullTime = 1;
            }
            params.put("fulltime", fullTime + "");
            params.put("email", editEmail.getText().toString());
            params.put("telephone", editTelephone.getText().toString());

            // A non-blank id string stored by the interest dialog wins over the loaded ids and is
            // sent unchanged.
            String id = config.get("intereset_id");
            if (StringUtils.isNotBlank(id)) {
                interestId = id;
            } else if (StringUtils.isNotBlank(interestId)) {
                // Turn the space-separated ids into a comma-separated list
                String[] strings = interestId.split("\\s+");
                StringBuilder sb = new StringBuilder();
                for (String s : strings) {
                    sb.append(s + ",");
                }
                interestId = sb.substring(0, sb.length() - 1);
            }
            params.put("interest", interestId);

            // The reply goes through the shared responseHandler; onHttpSuccess then toasts, clears
            // the interest keys and closes the activity.
            asyncHttpClient.post(userUpdateUrl, params, responseHandler, null);
        }
    }

    private void showSpinnerDialog() {
        // Built on the first tap, after layout, so getWidth returns the measured row width; the
        // drop-down is 22dp wider than the row.
        if (spinnerDialog == null) {
            int width = relLayoutSex.getWidth()
                    + (int) DimeConvertUtils.Dp2Px(UpdateUserInfoActivity.this, 22);
            int height = LayoutParams.WRAP_CONTENT;
            spinnerDialog = new SpinnerDialog(UpdateUserInfoActivity.this, width, height);
            spinnerDialog.setItems(spinnerItems);
            spinnerDialog.setOnSpiItemClickListener(new SpinnerDialog.OnSpiItemClickListener() {
                @Override
                public void onItemClick(SpinnerItem spinnerItem) {
                    txtSex.setText(spinnerItem.getName());
                    // Turns the index id back into the gender code, e.g. picking the second option
                    // sets gender to 1.
                    gender = StringUtils.toInt(spinnerItem.getId());
                };
            });
        }
        spinnerDialog.showDropDown(relLayoutSex);
    }

    private void showMarryDialog() {
        if (marryDialog == null) {
            int width = relLayoutMarry.getWidth()
                    + (int) DimeConvertUtils.Dp2Px(UpdateUserInfoActivity.this, 22);
            int height = LayoutParams.WRAP_CONTENT;
            marryDialog = new SpinnerDialog(UpdateUserInfoActivity.this, width, height);
            marryDialog.setItems(marryItems);
            marryDialog.setOnSpiItemClickListener(new SpinnerDialog.OnSpiItemClickListener() {
                @Override
                public void onItemClick(SpinnerItem spinnerItem) {
                    txtMarry.setText(spinnerItem.getName());
                    // As with sex, the item's index id becomes the isMarried code sent on save.
                    marry = StringUtils.toInt(spinnerItem.getId());
                }
            });
        }
        marryDialog.showDropDown(relLayoutMarry);
    }

    private void showInterestDialog() {
        if (checkboxSelectDialog == null) {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            // The interest dialog spans the full screen width and wraps its height, and is shown
            // centred over the screen.
            int width = outMetrics.widthPixels;
            int height = LayoutParams.WRAP_CONTENT;
            // Pre-checks the items whose ids appear among the space-separated loaded ids; this
            // runs only once, when the dialog is first built.
            if (StringUtils.isNotBlank(interestId)) {
                String[] strings = interestId.split("\\s+");
                for (SpinnerItem item : interestItems) {
                    for (String str : strings) {
                        if (item.getId().equals(str)) {
                            item.setCheck(true);
                        }
                    }
                }
            }
            checkboxSelectDialog = new CheckboxSelectDialog(UpdateUserInfoActivity.this, width,
                    height, interestItems);
            checkboxSelectDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On close, the name list stored in config under "intereset_name" replaces the
                    // shown interests only if it is non-blank, so the loaded text stays otherwise.
                    String names = config.get("intereset_name");
                    if (StringUtils.isNotBlank(names)) {
                        txtInterest.setText(names);
                    }
                }
            });
        }

        checkboxSelectDialog.showAtLocation(relLayoutInterest, Gravity.CENTER, 0, 0);
    }

}
