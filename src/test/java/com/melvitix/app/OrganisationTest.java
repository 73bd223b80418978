/*
 * Checks the organisation features: the organisations tab with letter groups, its side index,
 * search by level and name, and pull-to-refresh. It covers drilling from a list through child
 * organisations to a detail screen, the detail fields, and switching the current organisation from
 * a title bar. It also adds an organisation by code for an account registered directly with the
 * server. Unit checks of LeagueOrgConvert sorting and PinyinToolkit first letters close it. rows
 * turns the visible rows into one string, so a whole list with its letter headers is compared in
 * one assertion.
 */
package com.melvitix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvitix.app.model.LeagueOrg;
import com.melvitix.app.model.ReceiveLeagueOrg;
import com.melvitix.app.ui.leagueorg.LeagueOrgDetailActivity;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.utils.LeagueOrgConvert;
import com.melvitix.app.utils.PinyinToolkit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static View tab(MainActivity main, int index) {
        // Index 1 is the organisations tab; 0 and 3 are the tabs whose title bar and personal page
        // are used below. Running the queued transaction lets the fragment tagged with the index
        // be found.
        main.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(index);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag("" + index).getView();
    }

    /** The visible rows' texts, a shown letter header as "X:" before its row. */
    private static String rows(ListView list, int textId) {
        StringBuilder s = new StringBuilder();
        // Reads only attached children, so the wanted rows must be on screen. A header shows only
        // on the first row of a letter group, so a group of two reads "D:first second". trim drops
        // the final space.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView letter = list.getChildAt(i).findViewById(R.id.txtSortLetters);
            s.append(letter != null && letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    .append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x is the view's horizontal centre and y is in
        // view coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /** Opens the title bar's organisation picker and returns its list. */
    private static ListView picker(View tab) throws Exception {
        tab.findViewById(R.id.imgSelectOrg).performClick();
        tab.findViewById(R.id.relLayoutLeagueOrg).performClick();
        // The condition is true at once, so the popup is read right after settle returns.
        TestApp.settle(() -> true);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return picker.getContentView().findViewById(R.id.listViewRoot);
    }

    /** Opens the title bar's organisation picker and taps its row at index. */
    private static void pickOrganisation(View tab, int index) throws Exception {
        ListView items = picker(tab);
        // Confirms the picker lists the same two organisations before tapping; getChildAt needs
        // the row at index to be on screen.
        assertEquals("共青团东城区委员会 东城区第一中学团委", rows(items, R.id.txtSpinnerName));
        items.getChildAt(index).performClick();
    }

    @Test
    public void organisationsTabByLetterWithSideIndexSearchAndRefresh() throws Exception {
        View tab = tab(TestApp.signIn("13800000002", "123456"), 1);
        ListView list = tab.findViewById(R.id.pullListView);
        // The signed-in organisation has three children, grouped under A then D, and the second D
        // row bears no header.
        TestApp.settle(() -> list.getChildCount() == 3);
        assertEquals("共青团东城区委员会", text(tab, R.id.txtShowLeagueOrgName));
        assertEquals("共3个团组织", text(tab, R.id.txtShowLeagueOrgCount));
        assertEquals("A:ABC国际学校团委 D:东城区第一中学团委 东城区人民医院团委", rows(list, R.id.txtMelviTixName));

        // Opening search and searching with an empty name lists eight organisations and hides the
        // current-organisation header.
        tab.findViewById(R.id.imgSearch).performClick();
        tab.findViewById(R.id.btnSearch).performClick();
        TestApp.settle(() -> list.getAdapter().getCount() == 8);
        assertEquals(View.GONE, tab.findViewById(R.id.relLayoutShowLeagueOrg).getVisibility());
        View sideBar = tab.findViewById(R.id.sideBar);
        // With 27 equal slots on the side bar and A in the first, 6.5/27 of its height is the
        // middle of the seventh slot, G. Pressing and lifting there scrolls the list until its
        // first visible row is 3, the first G row.
        float letterG = sideBar.getHeight() * 6.5f / 27;
        touch(sideBar, MotionEvent.ACTION_DOWN, letterG);
        touch(sideBar, MotionEvent.ACTION_UP, letterG);
        TestApp.settle(() -> list.getFirstVisiblePosition() == 3);
        assertTrue(rows(list, R.id.txtMelviTixName).startsWith("G:"));

        // The level chips sit in the single child of the horizontal scroll view; choosing the
        // fourth level together with the name text narrows the search to two.
        ViewGroup levels = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.horizontalViewLeagueLevel)).getChildAt(0);
        levels.getChildAt(3).findViewById(R.id.txtLeagueLevel).performClick();
        ((TextView) tab.findViewById(R.id.editSearchName)).setText("东城");
        tab.findViewById(R.id.btnSearch).performClick();
        TestApp.settle(() -> list.getAdapter().getCount() == 2);
        assertEquals("D:东城区第一中学团委 东城区人民医院团委", rows(list, R.id.txtMelviTixName));

        // Closing search, then dragging down from 10 to 600 in 20-pixel steps, pulls to refresh;
        // the unfiltered three rows and the header come back.
        tab.findViewById(R.id.imgSearch).performClick();
        View frame = tab.findViewById(R.id.framePtrClassic);
        touch(frame, MotionEvent.ACTION_DOWN, 10);
        for (int y = 20; y <= 600; y += 20) {
            touch(frame, MotionEvent.ACTION_MOVE, y);
        }
        touch(frame, MotionEvent.ACTION_UP, 600);
        TestApp.settle(() -> list.getAdapter().getCount() == 3);
        assertEquals("A:ABC国际学校团委 D:东城区第一中学团委 东城区人民医院团委", rows(list, R.id.txtMelviTixName));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relLayoutShowLeagueOrg).getVisibility());
    }

    @Test
    public void drillDownToChildrenThenLeafOpensDetail() throws Exception {
        MainActivity main = TestApp.signIn("13800000001", "123456");
        ListView list = tab(main, 1).findViewById(R.id.pullListView);
        TestApp.settle(() -> list.getChildCount() == 3);
        // On a row with children, the look-info link opens a list of them, headed with the
        // organisation's name and child count.
        list.getChildAt(0).findViewById(R.id.txtLookInfo).performClick();
        Activity district = TestApp.next(main);
        ListView children = district.findViewById(R.id.pullListView);
        TestApp.settle(() -> children.getChildCount() == 3);
        assertEquals("共青团东城区委员会 共3个团组织",
                text(district, R.id.txtShowLeagueOrgName) + " " + text(district, R.id.txtShowLeagueOrgCount));
        assertEquals("A:ABC国际学校团委 D:东城区第一中学团委 东城区人民医院团委", rows(children, R.id.txtMelviTixName));

        children.getChildAt(1).findViewById(R.id.txtLookInfo).performClick();
        Activity school = TestApp.next(district);
        ListView leaves = school.findViewById(R.id.pullListView);
        TestApp.settle(() -> leaves.getChildCount() == 2);
        assertEquals("G:高一(1)班团支部 高一(2)班团支部", rows(leaves, R.id.txtMelviTixName));
        // Removing the header prefix leaves only the link text of both rows.
        assertEquals("查看详情 查看详情", rows(leaves, R.id.txtLookInfo).replace("G:", ""));

        // On a row without children the same link opens LeagueOrgDetailActivity instead of another
        // list.
        leaves.getChildAt(0).findViewById(R.id.txtLookInfo).performClick();
        Activity detail = TestApp.next(school);
        assertTrue(detail instanceof LeagueOrgDetailActivity);
        TestApp.settle(() -> text(detail, R.id.txtLeagueOrgName).equals("高一(1)班团支部"));
    }

    @Test
    public void detailFromListShowsEveryFieldWithoutJoinCode() throws Exception {
        MainActivity main = TestApp.signIn("13800000001", "123456");
        ListView list = tab(main, 1).findViewById(R.id.pullListView);
        TestApp.settle(() -> list.getChildCount() == 3);
        // Tapping the row body rather than the link opens the detail directly.
        list.getChildAt(0).findViewById(R.id.relLayoutLeague).performClick();
        Activity detail = TestApp.next(main);
        TestApp.settle(() -> text(detail, R.id.txtLeagueOrgName).length() > 0);
        StringBuilder shown = new StringBuilder();
        // All seventeen fields are joined with newlines, so one assertion checks labels and values
        // in display order.
        for (int id : new int[] {R.id.txtLeagueOrgName, R.id.txtOrgLevel, R.id.txtSecretary, R.id.txtLeaguePhone,
                R.id.txtLeagueMail, R.id.txtLeagueMemberCount, R.id.txtYouthCount, R.id.txtYearDevelopLeagueCount,
                R.id.txtYearRegisterCount, R.id.txtApplyAddOrgCount, R.id.txtLeagueMemberAddOrgCount,
                R.id.txtRecommendAddOrgCount, R.id.txtRetainOrgCount, R.id.txtOldLeaveOrgCount,
                R.id.txtDisciplinarySanctionCount, R.id.txtOutflowCount, R.id.txtInflowCount}) {
            shown.append(text(detail, id)).append('\n');
        }
        assertEquals("共青团东城区委员会\n组织级别：市级\n书记：林晓燕\n联系电话：0598-8802002\n"
                + "电子邮箱：dongcheng@mingxi.example.org\n团员总数：1830\n青年人数：6100\n本年发展团员数：150\n"
                + "本年注册团员数：132\n申请入团人数：35\n团员入党人数：74\n推荐入团人数：52\n保留团籍人数：30\n"
                + "超龄离团人数：22\n受处分人数：1\n流出团员数：15\n流入团员数：19\n", shown.toString());
        // Opened from the list, the detail hides both the join code and its title.
        assertEquals(View.GONE, detail.findViewById(R.id.txtVerifyCode).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtVerifyCodeTitle).getVisibility());
    }

    @Test
    public void switchOrganisationFromTitleBar() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        View personal = tab(main, 3);
        // Before switching, the personal page names the organisation the user signed in with.
        TestApp.settle(() -> text(personal, R.id.txtUserFromOrg).equals("来自：共青团东城区委员会"));

        View orgTab = tab(main, 1);
        ListView list = orgTab.findViewById(R.id.pullListView);
        TestApp.settle(() -> list.getChildCount() == 3);
        // Picking the second organisation on the organisations tab shows its name, a count of two
        // and its two children.
        pickOrganisation(orgTab, 1);
        TestApp.settle(() -> list.getAdapter().getCount() == 2);
        assertEquals("东城区第一中学团委 共2个团组织",
                text(orgTab, R.id.txtShowLeagueOrgName) + " " + text(orgTab, R.id.txtShowLeagueOrgCount));
        assertEquals("G:高一(1)班团支部 高一(2)班团支部", rows(list, R.id.txtMelviTixName));

        // Picking from the first tab's title bar changes the user's current organisation id to
        // "5", which the personal page then shows; the greeting keeps the user's name.
        pickOrganisation(tab(main, 0), 1);
        TestApp.settle(() -> true);
        assertEquals("5", MelviTixApplication.getInstance().getUserInfo().getLeagueId());
        View personalAgain = tab(main, 3);
        TestApp.settle(() -> text(personalAgain, R.id.txtUserFromOrg).equals("来自：东城区第一中学团委"));
        assertEquals("林晓燕，你好", text(personalAgain, R.id.txtUserName));
    }

    @Test
    public void myOrganisationsAddByCode() throws Exception {
        // The new account starts in one organisation, so its list holds one row.
        register("13955500005");
        MainActivity main = TestApp.signIn("13955500005", "123456");
        tab(main, 3).findViewById(R.id.lineLayoutMyOrg).performClick();
        Activity mine = TestApp.next(main);
        ListView list = mine.findViewById(R.id.pullListView);
        TestApp.settle(() -> list.getChildCount() == 1);
        assertEquals("高一(1)班团支部", rows(list, R.id.txtLeagueOrgName));

        TestApp.click(mine, R.id.btnAdd);
        // The intent is peeked before TestApp.next so the same intent can be passed to
        // receiveResult below.
        Intent addIntent = shadowOf(mine).peekNextStartedActivity();
        Activity add = TestApp.next(mine);
        // A code with no organisation gives an error toast; a valid one shows the organisation's
        // name before confirming.
        TestApp.type(add, R.id.editVerificationCode, "XX9999");
        TestApp.click(add, R.id.btnVerification);
        TestApp.settle(() -> "团组织编号不存在".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.type(add, R.id.editVerificationCode, "DC2012");
        TestApp.click(add, R.id.btnVerification);
        TestApp.settle(() -> text(add, R.id.txtLeagueOrgName).equals("高一(2)班团支部"));
        TestApp.click(add, R.id.btnConfirm);
        TestApp.settle(add::isFinishing);

        // The result of the finished add screen is delivered by hand, after which the list shows
        // both organisations.
        shadowOf(mine).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestApp.settle(() -> list.getChildCount() == 2);
        assertEquals("高一(1)班团支部 高一(2)班团支部", rows(list, R.id.txtLeagueOrgName));
        mine.finish();
        // The title bar picker on the organisations tab now offers both organisations as well.
        assertEquals("高一(1)班团支部 高一(2)班团支部", rows(picker(tab(main, 1)), R.id.txtSpinnerName));
    }

    /** Registers a new account in 高一(1)班团支部 straight with the server (SMS code read from its output). */
    private static void register(String phone) throws Exception {
        // Requests go straight to the server, not through the app. System.out is captured in UTF-8
        // while the code is requested, and restored in finally even when the call fails.
        TestApp.useServer();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            post("user/getCode", "codetype=1&cellphone=" + phone);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("验证码 (\\d+)").matcher(printed.toString("UTF-8"));
        assertTrue(code.find());
        // Step one returns a token under data.token, which the later steps send back as a form
        // field. Step two joins organisation 11 with its code and sets the URL-encoded name, and
        // the last call activates the account.
        String reply = post("user/register/step1", "password=123456&cellphone=" + phone + "&verfication=" + code.group(1));
        String token = "token=" + JSON.parseObject(reply).getJSONObject("data").getString("token");
        post("user/register/step2/takeinpart", token + "&organid=11&organcode=DC2011");
        post("user/register/step2/updateuserinfo", token + "&name=%E5%BC%A0%E4%B8%89");
        post("user/_active", token);
    }

    private static String post(String path, String form) throws Exception {
        // The path is appended to the base URL held in the melvitix.server system property;
        // setDoOutput makes the request a POST carrying the form.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("melvitix.server") + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // getInputStream throws on an error status, so a refused request fails the test; the whole
        // body is read as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void leagueOrgConvertLettersOrderAndFirstOfGroupMarks() throws Exception {
        // LinkedHashMap keeps insertion order, which the check of order within a letter depends
        // on.
        Map<String, String> leagues = new LinkedHashMap<>();
        String[] names = {"123团委", "湖滨社区", "东城团委", "abc学校", "@团委", "大学团委", "ABC学校", "Ωmega"};
        for (int i = 0; i < names.length; i++) {
            leagues.put("" + i, names[i]);
        }
        StringBuilder sorted = new StringBuilder();
        List<LeagueOrg> orgsByLetter = LeagueOrgConvert.getLeagueOrg(leagues, true);
        for (LeagueOrg org : orgsByLetter) {
            // Each entry prints "|" when it is first of its letter, then its letter, then "!"
            // unless it is a leaf; no "!" appears, so every entry here is a leaf.
            sorted.append(org.isFirstSortName() ? "|" : " ").append(org.getSortLetters()).append(org.isLeaf() ? "" : "!");
        }
        // Traced: both "abc" names fall under A, the two D names next, the lake-side name under H.
        // The names starting with a digit, "@" or Ω share "#", which sorts last.
        assertEquals("|A A|D D|H|# # #", sorted.toString());
        // names of one letter keep their order, "#" ones too
        assertEquals("123团委 @团委 Ωmega", orgsByLetter.get(5).getOrgName() + " " + orgsByLetter.get(6).getOrgName()
                + " " + orgsByLetter.get(7).getOrgName());

        List<ReceiveLeagueOrg> receivers = new ArrayList<>();
        for (String name : new String[] {"#1", "西城团委", "东城团委", "Nova"}) {
            ReceiveLeagueOrg receiver = new ReceiveLeagueOrg();
            receiver.setLeagueName(name);
            receivers.add(receiver);
        }
        // Sorts in place as D, N, X, then "#", and flags the first of each letter, checked here on
        // the first and the last.
        LeagueOrgConvert.receiveLeagueOrgsSort(receivers);
        assertEquals("东城团委 Nova 西城团委 #1", receivers.get(0).getLeagueName() + " " + receivers.get(1).getLeagueName()
                + " " + receivers.get(2).getLeagueName() + " " + receivers.get(3).getLeagueName());
        assertTrue(receivers.get(0).isFirstSortName() && receivers.get(3).isFirstSortName());

        // "@" comes from no name, but the comparator puts it before every letter
        Constructor<?> comparator = Class.forName(LeagueOrgConvert.class.getName() + "$LeagueOrgComparator")
                .getDeclaredConstructor();
        // The comparator is a nested class of LeagueOrgConvert reached through its "$" name;
        // setAccessible lets its constructor be called from here.
        comparator.setAccessible(true);
        List<LeagueOrg> orgs = new ArrayList<>();
        for (String letter : new String[] {"#", "B", "@", "A"}) {
            LeagueOrg org = new LeagueOrg();
            org.setSortLetters(letter);
            orgs.add(org);
        }
        @SuppressWarnings("unchecked")
        Comparator<LeagueOrg> order = (Comparator<LeagueOrg>) comparator.newInstance();
        // Sorting "#", "B", "@", "A" gives "@AB#": "@" goes before the letters and "#" after them.
        Collections.sort(orgs, order);
        assertEquals("@AB#", orgs.get(0).getSortLetters() + orgs.get(1).getSortLetters()
                + orgs.get(2).getSortLetters() + orgs.get(3).getSortLetters());
    }

    @Test
    public void pinyinToolkitFirstLetters() {
        // Chinese characters become lowercase first letters, while Latin letters, digits,
        // brackets, other scripts and symbols pass through unchanged; empty input gives empty
        // output.
        assertEquals("twabc", PinyinToolkit.cn2FirstSpell("团委abc"));
        assertEquals("gqtdcqwyh", PinyinToolkit.cn2FirstSpell("共青团东城区委员会"));
        assertEquals("g1(2)btzb", PinyinToolkit.cn2FirstSpell("高1(2)班团支部"));
        assertEquals("Ω@#", PinyinToolkit.cn2FirstSpell("Ω@#"));
        assertEquals("", PinyinToolkit.cn2FirstSpell(""));
    }
}
