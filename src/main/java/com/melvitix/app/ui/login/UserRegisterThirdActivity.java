/*
 * Collects the third page of user registration, submits it, then activates the new account.
 * initData reads the registration token, builds the sex and marital option lists, and starts a
 * background thread whose JSON reply is passed through a handler into the interest list. Clicks
 * open pickers that store the chosen ids in gender and marry, while interest ids and names are
 * read from AppConfig. On commit, check() validates the fields, the step-three request is posted,
 * and its success triggers a second activation request with the same token. Activation success
 * shows a success prompt and finishes all activities, and a failure of either request shows a
 * failure prompt.
 */
package com.melvitix.app.ui.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinevik.applib.AppManager;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.DimeConvertUtils;
import com.brinevik.applib.utils.StringUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.AppConfig;
import com.melvitix.app.R;
import com.melvitix.app.base.app.BaseActionBar;
import com.melvitix.app.dialog.CheckboxSelectDialog;
import com.melvitix.app.dialog.PromptDialog;
import com.melvitix.app.dialog.SpinnerDialog;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.SpinnerItem;
import com.melvitix.app.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener itself, so a single onClick handles the birthday field, the three
 * picker rows and the commit button.
 */
public class UserRegisterThirdActivity extends BaseActionBar implements View.OnClickListener {

    private EditText editPosition;
    private TextView editBirth;
    private EditText editPhoneNum;
    private EditText editEmail;
    private TextView editSex;
    private TextView editMarry;
    private TextView editInterest;
    private EditText editUserName;
    private RelativeLayout relLayoutSex;
    private RelativeLayout relLayoutMarry;
    private RelativeLayout relLayoutInterest;
    private Button btnCommit;
    private SpinnerDialog spinnerDialog;
    private PromptDialog promptDialog;
    /**
     * Sex options; each item's id is its index in the string array as text.
     */
    private List<SpinnerItem> spinnerItems = new ArrayList<>();
    private List<SpinnerItem> marryItems = new ArrayList<>();
    /**
     * Filled on the main thread by handler once the interest request returns, so it stays empty
     * until then.
     */
    private List<SpinnerItem> interestItems = new ArrayList<>();
    /**
     * Sent with both the step-three and the activation request.
     */
    private String token = "";
    /**
     * "-1" means no choice yet; marry is not validated, so "-1" is submitted when no marital
     * status is picked.
     */
    private String gender = "-1";
    private String marry = "-1";
    /**
     * Date parts kept in DatePicker form, with mMonth zero-based (0 = January).
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private DatePickerDialog datePickerDialog = null;
    /**
     * Kept in a field so onHttpSuccess can tell the activation reply apart from the step-three
     * reply by URL.
     */
    private String userActiveUrl = UrlApi.USER_ACTIVE;
    private SpinnerDialog marryDialog;
    private CheckboxSelectDialog checkboxSelectDialog;
    /**
     * Shared key-value store holding the chosen interests under "intereset_name" and
     * "intereset_id".
     */
    private AppConfig config = AppConfig.getAppConfig(this);


    @Override
    protected void initViews() {
        actionBarTitle.setText(R.string.register);
        setDisplayHomeAsUpEnabled(true);
        editUserName = findViewByResId(R.id.editUserName);
        relLayoutSex = findViewByResId(R.id.relLayoutSex);
        relLayoutMarry = findViewByResId(R.id.relLayoutMarry);
        relLayoutInterest = findViewByResId(R.id.relLayoutInterest);
        editSex = findViewByResId(R.id.editSex);
        editMarry = findViewByResId(R.id.editMarry);
        editBirth = findViewByResId(R.id.editBirth);
        editEmail = findViewByResId(R.id.editEmail);
        editPhoneNum = findViewByResId(R.id.editPhoneNum);
        editPosition = findViewByResId(R.id.editPosition);
        editInterest = findViewByResId(R.id.editInterest);
        btnCommit = findViewByResId(R.id.btnCommit);
        relLayoutSex.setOnClickListener(this);
        relLayoutMarry.setOnClickListener(this);
        relLayoutInterest.setOnClickListener(this);
        editBirth.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing or blank "regiestToken" extra falls back to "0".
        token = getIntent().getStringExtra("regiestToken");
        if (StringUtils.isBlank(token)) {
            token = "0";
        }
        promptDialog = new PromptDialog(this);
        //init sex list,interest,marry
        String[] sexs = getResources().getStringArray(R.array.sex_arrays);
        // Ids follow array order, so the second entry gets id "1" and selecting it sets gender to
        // "1".
        for (int i = 0; i < sexs.length; i++) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setId("" + i);
            spinnerItem.setName(sexs[i]);
            spinnerItems.add(spinnerItem);
        }
        String[] marrays = getResources().getStringArray(R.array.marry_arrays);
        for (int i = 0; i < marrays.length; i++) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setId("" + i);
            spinnerItem.setName(marrays[i]);
            marryItems.add(spinnerItem);
        }
        //load the interest list in the background
        new Thread(runnable).start();
        // The picker opens on January of the Constants year and day, but editBirth stays empty
        // until a date is actually set.
        mYear = Constants.year;
        mMonth = Calendar.JANUARY;
        mDay = Constants.day;
        datePickerDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }

    /**
     * Writes the date as yyyy/MM/dd with zero padding, for example year 1990, monthOfYear 2, day 5
     * gives "1990/03/05". It also switches the sex and interest rows to the right-arrow icon.
     */
    private void updateDisplay() {
        Drawable drawable = getResources().getDrawable(R.drawable.main_icon_arrow_right);
        editSex.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        editInterest.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // DatePicker months are zero-based, so one is added for display.
        int month = (mMonth + 1);
        String monthStr = "" + month;
        String dayStr = "" + mDay;
        if (month < 10) {
            monthStr = "0" + month;
        }
        if (mDay < 10) {
            dayStr = "0" + mDay;
        }
        editBirth.setText(new StringBuilder().append(mYear).append("/").append(monthStr).append("/").append(dayStr));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_register_third;
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the fields bound in initViews.
        if (v == editBirth) {
            datePickerDialog.show();
        } else if (v == relLayoutSex) {
            showSpinnerDialog();
        } else if (v == relLayoutMarry) {
            showMarryDialog();
        } else if (v == relLayoutInterest) {
            showInterestDialog();
        } else if (v == btnCommit) {
            // Nothing is sent unless every checked field is filled.
            if (check()) {
                RequestParams params = new RequestParams();
                params.put("token", token);
                params.put("name", editUserName.getText().toString());
                params.put("gender", "" + gender);
                params.put("email", editEmail.getText().toString());
                params.put("telephone", editPhoneNum.getText().toString());
                params.put("birthday", editBirth.getText().toString());
                params.put("position", editPosition.getText().toString());
                // Interest ids come from AppConfig, not from the interest text field.
                params.put("interest", config.get("intereset_id"));
                params.put("isMarried", "" + marry);
                // The reply comes back through onHttpSuccess or onHttpFailure with this URL.
                asyncHttpClient.post(UrlApi.REGISTER_STEP3, params, responseHandler, null);
            }
        }
    }

    /**
     * Runs every test without stopping early, so all empty fields show their error at once.
     * Position and marital status are not checked.
     */
    private boolean check() {
        boolean pass = true;
        if (StringUtils.isBlank(editUserName.getText().toString())) {
            pass = false;
            editUserName.setError(getString(R.string.user_name_null));
        }
        if (StringUtils.isBlank(editSex.getText().toString())) {
            pass = false;
            editSex.setError(getString(R.string.sex_null));
        }
        if (StringUtils.isBlank(editEmail.getText().toString())) {
            pass = false;
            editEmail.setError(getString(R.string.edit_email_null));
        }
        if (StringUtils.isBlank(editEmail.getText().toString())) {
            pass = false;
            editEmail.setError(getString(R.string.edit_email_null));
        }
        if (StringUtils.isBlank(editPhoneNum.getText().toString())) {
            pass = false;
            editPhoneNum.setError(getString(R.string.telephone_null));
        }
        if (StringUtils.isBlank(editBirth.getText().toString())) {
            pass = false;
            editBirth.setError(getString(R.string.birthday_null));
        }
        if (StringUtils.isBlank(editInterest.getText().toString())) {
            pass = false;
            editInterest.setError(getString(R.string.interest_null));
        }
        return pass;
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url, Request request, Object jsonData) {
        // The two requests are chained: only the activation reply ends the flow.
        if (userActiveUrl.equals(url)) {
            registerSuccess();
            AppManager.getAppManager().finishAllActivity();
        } else {
            //激活
            RequestParams params = new RequestParams();
            // Any other successful reply, here the step-three post, starts activation with the
            // same token.
            params.put("token", token);
            asyncHttpClient.post(userActiveUrl, params, responseHandler, null);
        }
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
        // Either request failing shows the same dialog with the error message passed in.
        registerFail(errorMsg);
    }


    /**
     * On dismiss it clears the stored interest keys, so a later registration starts without them,
     * then opens LoginActivity and closes this screen.
     */
    private void registerSuccess() {
        promptDialog.visibilityContent(View.VISIBLE);
        promptDialog.setContent(getString(R.string.add_org_desc));
        promptDialog.setTitle(getString(R.string.register_success));
        promptDialog.setImgPrompt(R.drawable.icon_success_face);
        promptDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                config.remove("intereset_name");
                config.remove("intereset_id");
                Intent intent = new Intent(UserRegisterThirdActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        promptDialog.show();
    }

    /**
     * Reuses the same promptDialog as registerSuccess, only swapping the text and image.
     */
    public void registerFail(String content) {
        promptDialog.visibilityContent(View.VISIBLE);
        promptDialog.setContent(content);
        promptDialog.setTitle(getString(R.string.register_fail));
        promptDialog.setImgPrompt(R.drawable.icon_failure_face);
        promptDialog.show();
    }

    private void showSpinnerDialog() {
        if (spinnerDialog == null) {
            // Built on the first click, when the row has been laid out and getWidth returns its
            // real size. The popup is the row width plus 22dp converted to pixels.
            int width = relLayoutSex.getWidth() + (int) DimeConvertUtils.Dp2Px(this, 22);
            spinnerDialog = new SpinnerDialog(this, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            spinnerDialog.setItems(spinnerItems);
            spinnerDialog.setOnSpiItemClickListener(new SpinnerDialog.OnSpiItemClickListener() {
                @Override
                public void onItemClick(SpinnerItem spinnerItem) {
                    editSex.setText(spinnerItem.getName());
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_update_arrow_down);
                    editSex.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    // Stores the item id, the array index as text, for the commit request.
                    gender = spinnerItem.getId();
                }
            });
        }
        spinnerDialog.showDropDown(relLayoutSex);
    }

    private void showMarryDialog() {
        if (marryDialog == null) {
            // Sized from the sex row's width but anchored under the marital row.
            int width = relLayoutSex.getWidth() + (int) DimeConvertUtils.Dp2Px(this, 22);
            marryDialog = new SpinnerDialog(this, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            marryDialog.setItems(marryItems);
            marryDialog.setOnSpiItemClickListener(new SpinnerDialog.OnSpiItemClickListener() {
                @Override
                public void onItemClick(SpinnerItem spinnerItem) {
                    editMarry.setText(spinnerItem.getName());
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_update_arrow_down);
                    editMarry.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    // Stores the marital item id, again the array index as text.
                    marry = spinnerItem.getId();
                }
            });
        }
        marryDialog.showDropDown(relLayoutMarry);
    }

    private void showInterestDialog() {
        if (checkboxSelectDialog == null) {
            int width = relLayoutInterest.getWidth() + (int) DimeConvertUtils.Dp2Px(this, 22);
            // Created once on the first click with the shared interestItems list.
            checkboxSelectDialog = new CheckboxSelectDialog(this, width, ViewGroup.LayoutParams.WRAP_CONTENT, interestItems);
            checkboxSelectDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Display names come from AppConfig under "intereset_name". The text is
                    // replaced only when that value is non-blank, so an earlier selection stays
                    // visible otherwise.
                    String names = config.get("intereset_name");
                    if (StringUtils.isNotBlank(names)) {
                        editInterest.setText(names);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_update_arrow_down);
                    editInterest.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            });
        }
        checkboxSelectDialog.showAtLocation(relLayoutInterest, Gravity.CENTER, 0, 0);
    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * interestItems safely with respect to the UI.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String result = data.getString("result");
            if (StringUtils.isNotBlank(result)) {
                // Expects {"data":[{id:name}, ...]}, for example {"data":[{"3":"Music"}]} gives
                // one item with id "3" and name "Music".
                JSONObject object = JSONObject.parseObject(result);
                JSONArray jsonArray = object.getJSONArray("data");
                // A missing or empty data array adds nothing.
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SpinnerItem spinnerItem = new SpinnerItem();
                        // Only the first key of each object is used as the id, and its value as
                        // the name.
                        String id = jsonObject.keySet().iterator().next();
                        spinnerItem.setId(id);
                        spinnerItem.setName(jsonObject.getString(id));
                        interestItems.add(spinnerItem);
                    }
                }
            }
        }

        ;
    };
    /**
     * Does the blocking interest request off the main thread and passes the raw string to handler
     * in a Bundle under "result".
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            // Returns the body as a string; handler skips a null or blank result.
            String result = asyncHttpClient.get(UrlApi.GET_INTERESTS);
            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Stores the picked date, then refreshes the birthday text through updateDisplay.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };
}
