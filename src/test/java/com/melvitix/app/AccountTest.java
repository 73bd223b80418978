/*
 * Robolectric tests that drive the sign-in, registration, password-reset, profile, settings and
 * sign-out screens against the server set up by TestApp.useServer. They then check the lower rules
 * those flows rest on: login data conversion, reply status handling, exception mapping and query
 * encoding. Standard out is copied into a buffer so a test can read the SMS codes the server
 * prints. Tests that change an account first create a fresh one over plain HTTP.
 */
package com.melvitix.app;

import static com.melvitix.app.TestApp.click;
import static com.melvitix.app.TestApp.next;
import static com.melvitix.app.TestApp.start;
import static com.melvitix.app.TestApp.type;
import static com.melvitix.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brinevik.applib.exceptions.DataNullPointerException;
import com.brinevik.applib.exceptions.HttpExceptionUtils;
import com.brinevik.applib.exceptions.HttpIOException;
import com.brinevik.applib.exceptions.NetWorkConnectException;
import com.brinevik.applib.exceptions.NotFoundException;
import com.brinevik.applib.exceptions.OtherException;
import com.brinevik.applib.exceptions.RabbitException;
import com.brinevik.applib.exceptions.RabbitHttpException;
import com.brinevik.applib.exceptions.RabbitSocketException;
import com.brinevik.applib.http.AsyncHttpClient;
import com.brinevik.applib.http.RequestParams;
import com.melvitix.app.dao.LeagueInfoDao;
import com.melvitix.app.dao.UserDao;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.exceptions.ResponseException;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.ResponseListener;
import com.melvitix.app.http.ResponsehandlerImpl;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.ui.login.LoginActivity;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.ui.personal.SettingActivity;
import com.melvitix.app.ui.personal.UpdateUserInfoActivity;
import com.squareup.okhttp.Request;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs through the real screens against the server replacement, then the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The real standard out, kept so reset can restore it and the tee can keep echoing to it.
     */
    private final PrintStream stdout = System.out;
    /**
     * Everything printed since the last successful smsCode read; smsCode clears it after each
     * match.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() throws Exception {
        // Runs before System.setOut, so output from useServer itself is not captured; only what is
        // printed during the test lands in printed.
        TestApp.useServer();
        // Tees each byte to both the real out and the buffer. Autoflush true makes println output
        // reach the buffer without an explicit flush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
    }

    @After
    public void reset() throws Exception {
        // Restores System.out before TestApp.reset, so anything reset prints goes only to the real
        // out.
        System.setOut(stdout);
        TestApp.reset();
    }

    /** The SMS code the server printed for phone since the last one read. */
    private String smsCode(String phone) throws Exception {
        // Matches a line of the form [SMS to phone] word digits and captures the digits. The phone
        // is inserted into the pattern as is, and digits carry no regex meaning.
        Matcher code = Pattern.compile("\\[SMS to " + phone + "\\] \\S+ (\\d+)").matcher("");
        // Polls until the buffer, decoded as UTF-8, contains a match; reset lets one Matcher
        // rescan the latest text on each poll.
        waitFor(() -> code.reset(printed.toString("UTF-8")).find());
        // Clearing the buffer makes the next call for the same phone wait for a new code instead
        // of finding this one again.
        printed.reset();
        // group(1) still works after the buffer is cleared, because the Matcher keeps the string
        // it last matched.
        return code.group(1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        // Latest popup window Robolectric recorded for the application; the spinner and interests
        // helpers read their content from it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String started(Activity from) {
        // Consumes the next started intent, so a second call returns the one after it.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a spinner row of the screen and the item at position in the drop-down it opens. */
    private static void pick(Activity screen, int row, int position) {
        click(screen, row);
        // The drop-down row view is built from the adapter and clicked directly, so position
        // counts from 0 in the adapter's order.
        ListView list = popup().getContentView().findViewById(R.id.listViewRoot);
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Taps a date field, sets the date picker to the date (month from 0) and confirms. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen, field);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so (2000, 4, 6) means 6 May 2000, which the screen shows as
        // 2000/05/06.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the interests dialog once the screen has loaded the list (a background thread). */
    private static View interests(Activity screen, int row) throws Exception {
        // Reads the screen's private interestItems list by reflection and waits until it is
        // non-empty, so the dialog opens with rows to tap.
        Field items = screen.getClass().getDeclaredField("interestItems");
        items.setAccessible(true);
        waitFor(() -> !((List<?>) items.get(screen)).isEmpty());
        click(screen, row);
        return popup().getContentView();
    }

    private static void tapItems(View interests, int... positions) {
        ListView list = interests.findViewById(R.id.lv);
        for (int i : positions) {
            // performItemClick needs a row view, so one is built from the adapter for position i
            // and passed with i as both the position and the id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
    }

    @Test
    public void signIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // First tap with both fields empty: each field must get an error.
        click(login, R.id.btnLogin);
        assertNotNull(((TextView) login.findViewById(R.id.editLoginName)).getError());
        assertNotNull(((TextView) login.findViewById(R.id.editPwd)).getError());

        type(login, R.id.editLoginName, "13800000003");
        type(login, R.id.editPwd, "wrong");
        click(login, R.id.btnLogin);
        // The reply arrives asynchronously, so the test polls for the toast instead of checking at
        // once.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editPwd, "123456");
        click(login, R.id.btnLogin);
        // A successful login finishes the login screen and starts MainActivity. By then the user
        // and their organisations must be stored through the DAOs.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("13800000003", new UserDao(login).getUserInfo().getCellPhone());
        assertEquals("高一(1)班团支部", new LeagueInfoDao(login).getLeagueInfo().get(0).getLeagueName());
        // Push registration must have logged its success under the melvitix tag.
        assertTrue(ShadowLog.getLogsForTag("melvitix").toString().contains("register push sucess"));
        // Simulates a cold start: with a user stored, MainActivity stays open and its first tab,
        // tagged "0", exists.
        MainActivity restarted = restart();
        assertFalse(restarted.isFinishing());
        assertNotNull(restarted.getSupportFragmentManager().findFragmentByTag("0"));
    }

    @Test
    public void register() throws Exception {
        String phone = "13940000001";
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.txtGoRegister);
        Activity first = next(login);
        type(first, R.id.editPhoneNum, phone);
        // Requests an SMS code; smsCode then waits for the server to print it.
        click(first, R.id.btnVerificationCode);
        type(first, R.id.editVerificationCode, smsCode(phone));
        type(first, R.id.editPassword, "pw1234");
        type(first, R.id.editVerifyNewPassword, "pw12345");
        // A mismatched confirmation must be rejected with tow_password_error on the confirmation
        // field.
        click(first, R.id.btnNextStep);
        assertEquals(first.getString(R.string.tow_password_error), ((TextView) first.findViewById(R.id.editVerifyNewPassword)).getError());
        type(first, R.id.editVerifyNewPassword, "pw1234");
        click(first, R.id.btnNextStep);
        // peek leaves the intent queued, so next can take it.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);

        Activity second = next(first);
        // Step two checks an organisation code, and the screen must show the matching
        // organisation's name before the test continues.
        type(second, R.id.editVerificationCode, "DC1005");
        click(second, R.id.btnVerification);
        waitFor(() -> text(second, R.id.txtLeagueOrgName).equals("东城区第一中学团委"));
        click(second, R.id.btnNextStep);
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);

        Activity third = next(second);
        type(third, R.id.editUserName, "新团员");
        // Position 1 picks the second option in each drop-down, which the assertion below expects
        // to show as 女 and 已婚.
        pick(third, R.id.relLayoutSex, 1);
        pick(third, R.id.relLayoutMarry, 1);
        pickDate(third, R.id.editBirth, 2000, 4, 6);
        waitFor(() -> text(third, R.id.editBirth).equals("2000/05/06"));
        assertEquals("女 已婚", text(third, R.id.editSex) + " " + text(third, R.id.editMarry));
        type(third, R.id.editEmail, "new@example.org");
        type(third, R.id.editPhoneNum, "0598-1234567");
        type(third, R.id.editPosition, "团员");
        View interests = interests(third, R.id.relLayoutInterest);
        // Select all followed by deselect all leaves nothing chosen, so OK must be refused with
        // the interest_null toast.
        interests.findViewById(R.id.bt_selectall).performClick();
        interests.findViewById(R.id.bt_deselectall).performClick();
        interests.findViewById(R.id.bt_ok).performClick();
        assertEquals(third.getString(R.string.interest_null), ShadowToast.getTextOfLatestToast());
        // Select all, tap items 0 and 2, then press bt_cancleselectall; the expected text shows
        // that exactly two interests end up chosen, joined by a comma.
        interests.findViewById(R.id.bt_selectall).performClick();
        tapItems(interests, 0, 2);
        interests.findViewById(R.id.bt_cancleselectall).performClick();
        interests.findViewById(R.id.bt_ok).performClick();
        assertEquals("篮球,读书", text(third, R.id.editInterest));
        click(third, R.id.btnCommit);
        // Holds the current popup before the commit, so the wait can tell when the result prompt
        // replaces it.
        PopupWindow prompt = popup();
        waitFor(() -> popup() != prompt);
        assertEquals(third.getString(R.string.register_success), ((TextView) popup().getContentView().findViewById(R.id.txtTitle)).getText().toString());
        popup().dismiss();
        // After the success prompt the login screen opens, and the new account's password must
        // sign in.
        assertEquals(LoginActivity.class.getName(), started(third));
        TestApp.signIn(phone, "pw1234");
    }

    /** A fresh account registered straight through the server, for jobs that change an account. */
    private String newAccount(String phone) throws Exception {
        // Runs the same registration steps as the screens, but over raw HTTP. It gets a code, then
        // step one returns a token, which the join, profile and activate calls each carry.
        post("user/getCode", "codetype=1&cellphone=" + phone);
        // smsCode runs after the getCode post has returned, so it waits on the output that request
        // printed.
        String token = JSON.parseObject(post("user/register/step1", "password=123456&cellphone=" + phone
                + "&verfication=" + smsCode(phone))).getJSONObject("data").getString("token");
        post("user/register/step2/takeinpart", "organcode=DC1005&organid=5&token=" + token);
        post("user/register/step2/updateuserinfo", "name=Tester&gender=0&isMarried=0&birthday=2001/02/03"
                + "&position=member&email=t@example.org&telephone=0598-1&interest=2,4&token=" + token);
        post("user/_active", "token=" + token);
        return phone;
    }

    private static String post(String path, String form) throws Exception {
        // setDoOutput turns the request into a POST whose body is the form; the path is appended
        // to the base address held in the melvitix.server property.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("melvitix.server") + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // An error status makes getInputStream throw, which fails the calling test.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    private static Fragment personalTab(MainActivity main) {
        // Switches to tab 3 and runs pending transactions, so the personal fragment exists before
        // the lookup by tag.
        main.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(3);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag("3");
    }

    @Test
    public void findPassword() throws Exception {
        // A fresh account is used because this test changes its password.
        String phone = newAccount("13940000002");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.txtForgetPwd);
        Activity find = next(login);
        type(find, R.id.editPhoneNum, phone);
        click(find, R.id.btnVerificationCode);
        type(find, R.id.editVerificationCode, smsCode(phone));
        type(find, R.id.editNewPassword, "new999");
        type(find, R.id.editVerifyNewPassword, "new999");
        click(find, R.id.btnCommit);
        // After the reset the screen finishes, and a success screen follows that offers both home
        // and login.
        waitFor(find::isFinishing);

        Activity success = next(find);
        click(success, R.id.btnGoHome);
        // started consumes the home intent, so the next intent checked comes from the login
        // button.
        assertEquals(MainActivity.class.getName(), started(success));
        click(success, R.id.btnGoLogin);
        Activity relogin = next(success);
        type(relogin, R.id.editLoginName, phone);
        type(relogin, R.id.editPwd, "123456");
        click(relogin, R.id.btnLogin);
        // The old password must now fail and the new one must succeed.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(relogin, R.id.editPwd, "new999");
        click(relogin, R.id.btnLogin);
        waitFor(relogin::isFinishing);
    }

    @Test
    public void myInformation() throws Exception {
        MainActivity main = TestApp.signIn(newAccount("13940000003"), "123456");
        View personal = personalTab(main).getView();
        // greeted by their own name, not by the secretary of the organisation (吴敏)
        waitFor(() -> ((TextView) personal.findViewById(R.id.txtUserName)).getText().toString().equals("Tester，你好"));
        personal.findViewById(R.id.lineLayoutMyInfo).performClick();
        Activity info = next(main);
        waitFor(() -> text(info, R.id.txtUserName).equals("Tester"));
        // The registered profile must come back field by field: gender 0 and marital status 0 show
        // as the first options, and interest ids 2,4 show as their names.
        assertEquals("男 未婚 2001/02/03 member 足球,摄影 t@example.org 13940000003 0598-1 东城区第一中学团委",
                String.join(" ", text(info, R.id.txtSex), text(info, R.id.txtMarry), text(info, R.id.txtBirth),
                        text(info, R.id.editPosition), text(info, R.id.txtInterest), text(info, R.id.editEmail),
                        text(info, R.id.txtPhoneNum), text(info, R.id.editTelephone), text(info, R.id.txtLeagueOrg)));

        pick(info, R.id.relLayoutSex, 1);
        pick(info, R.id.relLayoutMarry, 1);
        // Month 11 is December, so the field reads 1999/12/31.
        pickDate(info, R.id.txtBirth, 1999, 11, 31);
        waitFor(() -> text(info, R.id.txtBirth).equals("1999/12/31"));
        type(info, R.id.editCompany, "unit");
        type(info, R.id.editPosition, "lead");
        // Toggles the full-time box, which is unchecked for a fresh account, so it must read true
        // after reopening.
        click(info, R.id.checkBoxFullTime);
        View interests = interests(info, R.id.relLayoutInterest);
        // Tapping item 5 adds a third interest to the two already chosen.
        tapItems(interests, 5);
        interests.findViewById(R.id.bt_ok).performClick();
        type(info, R.id.editEmail, "e@example.org");
        type(info, R.id.editTelephone, "0598-2");
        click(info, R.id.btnSave);
        // Saving finishes the screen. A new instance then loads the profile again, so the
        // assertions see what was stored rather than what was typed.
        waitFor(info::isFinishing);

        Activity reopened = start(UpdateUserInfoActivity.class, new Intent());
        waitFor(() -> text(reopened, R.id.txtUserName).equals("Tester"));
        assertEquals("女 已婚 1999/12/31 unit lead true 足球,摄影,编程 e@example.org 0598-2",
                String.join(" ", text(reopened, R.id.txtSex), text(reopened, R.id.txtMarry), text(reopened, R.id.txtBirth),
                        text(reopened, R.id.editCompany), text(reopened, R.id.editPosition),
                        "" + ((CheckBox) reopened.findViewById(R.id.checkBoxFullTime)).isChecked(),
                        text(reopened, R.id.txtInterest), text(reopened, R.id.editEmail), text(reopened, R.id.editTelephone)));
    }

    @Test
    public void settings() throws Exception {
        MainActivity main = TestApp.signIn(newAccount("13940000004"), "123456");
        personalTab(main).getView().findViewById(R.id.lineLayoutSetting).performClick();
        Activity setting = next(main);
        CheckBox sms = setting.findViewById(R.id.checkBoxSmsNotice);
        CheckBox push = setting.findViewById(R.id.checkBoxPush);
        // The switches are filled after a load, so the test waits until both are checked, the
        // state of a new account.
        waitFor(() -> sms.isChecked() && push.isChecked());
        // One tap on the SMS box saves the change, which the update_success toast confirms.
        sms.performClick();
        waitFor(() -> setting.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));

        Activity reopened = start(SettingActivity.class, new Intent());
        CheckBox push2 = reopened.findViewById(R.id.checkBoxPush);
        // A new screen instance must load with push still on and SMS off.
        waitFor(push2::isChecked);
        assertFalse(((CheckBox) reopened.findViewById(R.id.checkBoxSmsNotice)).isChecked());
    }

    /** The next start of the app: the Application reads the stored user again, then the launcher opens. */
    private static MainActivity restart() {
        MelviTixApplication.getInstance().initCreate();
        return start(MainActivity.class, new Intent());
    }

    private static void assertSignedOut(Activity from) throws Exception {
        // Sign-out must start the login screen with exactly NEW_TASK and CLEAR_TASK and remove the
        // stored user, and a restart must then land on login.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared for equality, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertNull(new UserDao(from).getUserInfo());
        MainActivity restarted = restart();
        assertEquals(LoginActivity.class.getName(), started(restarted));
    }

    @Test
    public void logOut() throws Exception {
        MainActivity main = TestApp.signIn("13800000003", "123456");
        Fragment personal = personalTab(main);
        waitFor(() -> text(main, R.id.txtUserFromOrg).length() > 0);
        // Waits until the personal tab shows the organisation before tapping quit.
        personal.getView().findViewById(R.id.btnQuit).performClick();
        assertSignedOut(main);

        // a reply with status -10 (the sign-in has expired), on a screen and on a tab
        for (Class<? extends Activity> screen : Arrays.asList(SettingActivity.class, MainActivity.class)) {
            // For each screen: sign in again, store a stale token, then open the screen. Its first
            // request must end in the same sign-out as the quit button.
            TestApp.signIn("13800000003", "123456");
            UserInfo user = MelviTixApplication.getInstance().getUserInfo();
            user.setToken("stale");
            // Changes the object the application holds and also writes it to the table.
            new UserDao(main).save(user);
            Activity open = start(screen, new Intent());
            waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
            assertSignedOut(open);
        }
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void signInDataConversionStoresUserAndOrganisations() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Feeds a login reply straight to the conversion hook. leagues is a JSON string inside the
        // JSON, mapping organisation ids to names.
        UserInfo user = (UserInfo) login.onHttpDataConvert(UrlApi.USER_LOGIN, null, null,
                "{\"id\":7,\"account\":\"a\",\"token\":\"t\",\"leagues\":\"{\\\"5\\\":\\\"School\\\",\\\"2\\\":\\\"District\\\"}\"}");
        List<LeagueInfo> leagues = new LeagueInfoDao(login).getLeagueInfo();
        assertEquals(2, leagues.size());
        UserInfo stored = new UserDao(login).getUserInfo();
        // The first stored organisation becomes the user's current one, with its id and name
        // copied onto the user row.
        assertEquals("t " + leagues.get(0).getLeagueId() + " " + leagues.get(0).getLeagueName(),
                stored.getToken() + " " + stored.getLeagueId() + " " + stored.getLeague());
        assertEquals(stored.getLeague(), user.getLeague());

        // no organisations: none kept, no current one; the user replaces the one stored before
        login.onHttpDataConvert(UrlApi.USER_LOGIN, null, null, "{\"id\":8,\"token\":\"u\",\"leagues\":\"{}\"}");
        assertTrue(new LeagueInfoDao(login).getLeagueInfo().isEmpty());
        stored = new UserDao(login).getUserInfo();
        assertEquals("u null", stored.getToken() + " " + stored.getLeague());
    }

    @Test
    public void responseStatusHandling() throws Exception {
        List<String> seen = new ArrayList<>();
        // The listener records each outcome as a string. onDataConvert returns the raw data JSON,
        // so a success shows exactly what the handler passed through.
        ResponsehandlerImpl handler = new ResponsehandlerImpl(new ResponseListener() {
            public void onSuccess(RequestMode mode, String url, Request request, Object data) {
                seen.add("ok " + data);
            }

            public void onFailure(RequestMode mode, String url, Request request, RabbitException e) {
                seen.add(e.getStatusCode() + " " + e.getMessage());
            }

            public Object onDataConvert(String url, Request request, ResponseData data, String json) {
                return json;
            }
        });
        Request request = new Request.Builder().url("http://127.0.0.1/").build();
        // Three replies: status 0 goes to onSuccess with data as JSON text, while status 1 and -10
        // go to onFailure with the status as the code and the message as the text.
        for (String reply : new String[] {"0,\"message\":\"ok\",\"data\":{\"a\":1}", "1,\"message\":\"用户名或密码错误\"",
                "-10,\"message\":\"登录已失效\""}) {
            // Called directly with HTTP 200, so only the status field in the body decides between
            // success and failure.
            handler.sendSuccessMessage(200, request, ("{\"status\":" + reply + "}").getBytes("UTF-8"), "u", false, false);
        }
        assertEquals(Arrays.asList("ok {\"a\":1}", "1 用户名或密码错误", "-10 登录已失效"), seen);
    }

    @Test
    public void httpExceptionMapping() {
        ResponseException own = new ResponseException("x");
        own.setStatusCode(-10);
        // A ResponseException passed in comes back as the same object and keeps its own status
        // code instead of taking the 0 passed in.
        assertSame(own, HttpExceptionUtils.getExceptions(0, own));
        assertEquals(-10, own.getStatusCode());
        // Each case holds the cause, the HTTP code passed in and the expected wrapper, and the
        // code must carry over unchanged. For example, IOException with 404 gives
        // NotFoundException, and with 500 gives HttpIOException.
        Object[][] cases = {{new UnknownHostException(), 0, NetWorkConnectException.class},
                {new ConnectException(), 0, NetWorkConnectException.class},
                {new ConnectTimeoutException(), 0, RabbitHttpException.class},
                {new SocketTimeoutException(), 0, RabbitSocketException.class},
                {new IOException(), 404, NotFoundException.class}, {new IOException(), 500, HttpIOException.class},
                {new NullPointerException(), 0, DataNullPointerException.class},
                {new IllegalStateException(), 0, OtherException.class}};
        for (Object[] c : cases) {
            RabbitException e = HttpExceptionUtils.getExceptions((Integer) c[1], (Throwable) c[0]);
            assertEquals(c[2], e.getClass());
            assertEquals(c[1], e.getStatusCode());
        }
    }

    @Test
    public void requestParamsQueryEncoding() {
        Map<String, String> source = new LinkedHashMap<>();
        // A value with CJK characters, a space and an ampersand: expected to encode as UTF-8
        // percent escapes, with + for the space and %26 for the ampersand.
        source.put("name", "团 委&1");
        // The null entry is expected to be left out of the query entirely.
        source.put("none", null);
        RequestParams params = new RequestParams(source);
        params.put("token", "a=b");
        assertEquals("name=%E5%9B%A2+%E5%A7%94%261&token=a%3Db", params.toString());
        // With an existing query the params are appended after an ampersand; with no params the
        // URL comes back with no question mark added.
        assertEquals("http://h/p?q=1&" + params, new AsyncHttpClient().getUrlWithStr("http://h/p?q=1", params));
        params.clear();
        assertEquals("http://h/p", new AsyncHttpClient().getUrlWithStr("http://h/p", params));
    }
}
