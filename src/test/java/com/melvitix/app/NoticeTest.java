/*
 * Drives the notice features end to end through MainActivity with accounts signed in by TestApp.
 * It covers paging and organisation filtering on the notices tab, and the general and meeting
 * notice detail screens. It also covers publishing to an organisation chosen three levels down
 * with a verification code read from standard output, the list of one's own published notices, and
 * replies to received meeting notices. Helpers switch tabs, read row text from adapter-built
 * views, scroll a row into view and tap items of the latest drop-down. Each test waits on a
 * visible condition before asserting.
 */
package com.melvitix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brinevik.applib.adapter.SlidingTabViewPageStateFragmentAdapter;
import com.melvitix.app.ui.main.MainActivity;
import com.melvitix.app.ui.notification.GeneralNoticeDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    static View tab(MainActivity main, int index) {
        // setCurrentTab only queues the tab's fragment transaction; executePendingTransactions
        // runs it so the fragment, tagged with its index as a string, can be found. The tests use
        // index 2 for the notice list and 3 for the personal page.
        main.<TabHost>findViewById(android.R.id.tabhost).setCurrentTab(index);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag("" + index).getView();
    }

    static String title(ListView list, int row) {
        // The row is built fresh from the adapter with no view to reuse, so it can be read for
        // positions that are not on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Scrolls to the last row, as a fling to the end does, and waits until count rows show. */
    static void scrollToEnd(ListView list, int count) throws Exception {
        list.setSelection(list.getCount() - 1);
        TestApp.settle(() -> list.getCount() == count && list.getChildCount() > 0);
    }

    /** Taps an item of the drop-down list shown last. */
    static void pick(int position) {
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewRoot);
        // The tap works only because the row view carries its own click listener: a view built by
        // getView is not attached to the list, so ListView item clicks could not fire.
        items.getAdapter().getView(position, null, items).performClick();
    }

    @Test
    public void noticesTabPagesAndFiltersByOrganisation() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        View tab = tab(main, 2);
        ListView list = tab.findViewById(R.id.pullListView);
        // The first page holds 10 notices; reaching the end loads a second page of 3, making 13.
        TestApp.settle(() -> list.getCount() == 10 && list.getChildCount() > 0);
        assertEquals("五四评优材料审核会", title(list, 0));
        scrollToEnd(list, 13);
        assertEquals("东城区团讯第1期", title(list, 12));

        // The icon opens the title menu and the organisation entry opens its drop-down; picking
        // the second organisation leaves a single notice.
        tab.findViewById(R.id.imgSelectOrg).performClick();
        tab.findViewById(R.id.relLayoutLeagueOrg).performClick();
        pick(1);
        TestApp.settle(() -> list.getCount() == 1);
        assertEquals("高一年级团支部书记会", title(list, 0));

        // Selecting the notices tab again brings back the unfiltered first page of 10.
        tab(main, 2);
        TestApp.settle(() -> list.getCount() == 10);
        assertEquals("五四评优材料审核会", title(list, 0));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Scrolls the row at position into view and gives the shown row. */
    static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        // setSelection only takes effect after the next layout, hence the wait; getChildAt counts
        // from the first visible row, hence the subtraction.
        TestApp.settle(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void generalAndMeetingNoticeDetail() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        ListView list = tab(main, 2).findViewById(R.id.pullListView);
        TestApp.settle(() -> list.getChildCount() > 0);
        // Row 3 is a general notice and row 2 a meeting notice, and each opens its own detail
        // screen; the fields are read only once the user name is filled.
        row(list, 3).performClick();
        Activity general = TestApp.next(main);
        TestApp.settle(() -> text(general.getWindow().getDecorView(), R.id.txtUserName).length() > 0);
        View screen = general.getWindow().getDecorView();
        assertEquals("东城区团讯第10期", text(screen, R.id.txtTitle));
        assertEquals("东城区团委工作简报第10期，请各团组织传达学习。", text(screen, R.id.txtContent));
        assertEquals("2025-04-10", text(screen, R.id.txtDate));
        assertEquals("共青团东城区委员会", text(screen, R.id.txtOrg));
        assertEquals("林晓燕", text(screen, R.id.txtUserName));
        assertEquals("11", text(screen, R.id.txtFollow));

        row(list, 2).performClick();
        Activity meeting = TestApp.next(main);
        ViewPager pager = meeting.findViewById(R.id.viewPager);
        // The meeting detail pager has two pages, attenders first and absentees second; the second
        // page's view exists only after the pager moves to it.
        TestApp.settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("东城区团干部工作例会", text(meeting.getWindow().getDecorView(), R.id.txtTitle));
        SlidingTabViewPageStateFragmentAdapter tabs = (SlidingTabViewPageStateFragmentAdapter) pager.getAdapter();
        ListView attenders = tabs.getItem(0).getView().findViewById(R.id.pullListView);
        assertEquals(1, attenders.getAdapter().getCount());
        assertEquals("王磊", text(attenders.getAdapter().getView(0, null, attenders), R.id.txtUserName));
        pager.setCurrentItem(1);
        TestApp.settle(() -> tabs.getItem(1).getView() != null);
        ListView absentees = tabs.getItem(1).getView().findViewById(R.id.pullListView);
        View absentee = absentees.getAdapter().getView(0, null, absentees);
        assertEquals("林晓燕", text(absentee, R.id.txtUserName));
        assertEquals("缺席原因：当天外出培训", text(absentee, R.id.txtPeason));
    }

    /** The position of the row whose text view id shows text. */
    static int rowOf(ListView list, int id, String text) {
        // Every adapter row is built and checked in order, so the first match wins; a missing text
        // fails the test with that text in the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && text.equals(text(row, id))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void menu(Activity screen) throws Exception {
        Toolbar bar = screen.findViewById(R.id.actionToolbar);
        // The confirm item appears only once the toolbar menu is built, so the wait comes first;
        // performIdentifierAction then runs it as a tap would.
        TestApp.settle(() -> bar.getMenu().findItem(R.id.itemConfirm) != null);
        bar.getMenu().performIdentifierAction(R.id.itemConfirm, 0);
    }

    @Test
    public void publishToChosenOrganisationWithVerificationCode() throws Exception {
        MainActivity main = TestApp.signIn("13800000001", "123456");
        tab(main, 2).findViewById(R.id.imgAddNotice).performClick();
        Activity form = TestApp.next(main);
        // For this account the publish form shows a verification code row.
        TestApp.settle(() -> form.findViewById(R.id.relLayoutVerCode).getVisibility() == View.VISIBLE);
        // Publishing with an empty title and content sets an error on both fields.
        TestApp.click(form, R.id.btnPublish);
        assertNotNull(form.<EditText>findViewById(R.id.editNoticeTitle).getError());
        assertNotNull(form.<EditText>findViewById(R.id.editNoticeContent).getError());
        TestApp.click(form, R.id.relLayNoticeType);
        pick(1);
        TestApp.type(form, R.id.editNoticeTitle, "团费收缴提醒");
        TestApp.type(form, R.id.editNoticeContent, "请于月底前完成团费收缴。");

        // The receiver picker lists five top organisations; confirming once checks every row, as
        // the first one shows, and confirming again clears them.
        TestApp.click(form, R.id.relLayReceiveOrg);
        Activity picker = TestApp.next(form);
        ListView orgs = picker.findViewById(R.id.lstOrg);
        TestApp.settle(() -> orgs.getAdapter().getCount() == 5);
        menu(picker);
        assertTrue(row(orgs, 0).<CheckBox>findViewById(R.id.checkBox).isChecked());
        menu(picker);
        assertFalse(row(orgs, 0).<CheckBox>findViewById(R.id.checkBox).isChecked());
        // Tapping a row opens its children, three at each of the two levels walked here.
        row(orgs, rowOf(orgs, R.id.txtOrgName, "共青团西城区委员会")).performClick();
        Activity children = TestApp.next(picker);
        ListView childOrgs = children.findViewById(R.id.lstOrg);
        TestApp.settle(() -> childOrgs.getAdapter().getCount() == 3);
        row(childOrgs, rowOf(childOrgs, R.id.txtOrgName, "IT学院团委")).performClick();
        Activity grandchildren = TestApp.next(children);
        ListView branches = grandchildren.findViewById(R.id.lstOrg);
        TestApp.settle(() -> branches.getAdapter().getCount() == 3);
        int java = rowOf(branches, R.id.txtOrgName, "Java兴趣小组团支部");
        // The box is ticked on the shown row, and that view is then reused in the check below.
        View checked = row(branches, java);
        checked.findViewById(R.id.checkBox).performClick();
        // the row, reused for an organisation not chosen, shows it unchosen
        assertFalse(branches.getAdapter().getView(java == 0 ? 1 : 0, checked, branches).<CheckBox>findViewById(R.id.checkBox).isChecked());
        // Binding the same view back to its own position makes the row show the ticked
        // organisation again.
        branches.getAdapter().getView(java, checked, branches);
        // Tapping row 2 opens the screen of chosen organisations, which holds only the one ticked.
        row(branches, 2).performClick();
        Activity result = TestApp.next(grandchildren);
        ListView chosen = result.findViewById(R.id.lstOrg);
        assertEquals(1, chosen.getAdapter().getCount());
        // Confirming returns to the form, which keeps the chosen receiver and the typed title.
        menu(result);
        Activity back = TestApp.next(result);
        assertEquals("Java兴趣小组团支部", text(back.getWindow().getDecorView(), R.id.txtReceiveOrg));
        assertEquals("团费收缴提醒", text(back.getWindow().getDecorView(), R.id.editNoticeTitle));

        // The code appears on standard output, so output is captured while it is requested.
        // finally puts the previous stream back even when the wait fails, so later output is not
        // lost.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestApp.settle(() -> back.findViewById(R.id.relLayoutVerCode).getVisibility() == View.VISIBLE);
            TestApp.click(back, R.id.btnVerificationCode);
            TestApp.settle(() -> printed.toString().contains("发布通知验证码"));
        } finally {
            System.setOut(out);
        }
        // The digits after the marker text are the code typed into the form.
        Matcher code = Pattern.compile("发布通知验证码 (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        TestApp.type(back, R.id.editVerificationCode, code.group(1));
        TestApp.click(back, R.id.btnPublish);
        // A successful publish opens the list of one's own notices, with the new one first;
        // tapping it starts the general detail screen.
        TestApp.settle(() -> shadowOf(back).peekNextStartedActivity() != null);
        ListView mine = TestApp.next(back).findViewById(R.id.pullListView);
        TestApp.settle(() -> mine.getCount() > 1);
        assertEquals("团费收缴提醒", title(mine, 0));
        row(mine, 0).performClick();
        assertEquals(GeneralNoticeDetailActivity.class.getName(), shadowOf((Activity) mine.getContext()).getNextStartedActivity().getComponent().getClassName());

        // A receiving account signs in on a fresh MainActivity and finds the new notice first
        // among its received notices.
        MainActivity receiver = TestApp.signIn("13800000004", "abc123");
        tab(receiver, 3).findViewById(R.id.lineLayoutMyReceiveNotice).performClick();
        ListView received = TestApp.next(receiver).findViewById(R.id.pullListView);
        TestApp.settle(() -> received.getCount() > 0);
        assertEquals("团费收缴提醒", title(received, 0));
    }

    @Test
    public void myPublishedNoticesPageOn() throws Exception {
        MainActivity main = TestApp.signIn("13800000002", "123456");
        tab(main, 3).findViewById(R.id.lineLayoutMyPublishNotice).performClick();
        ListView list = TestApp.next(main).findViewById(R.id.pullListView);
        // Ten rows on the first page; the end adds a second page of 2, making 12.
        TestApp.settle(() -> list.getCount() == 10 && list.getChildCount() > 0);
        assertEquals("五四评优材料审核会", title(list, 0));
        scrollToEnd(list, 12);
        assertEquals("东城区团讯第1期", title(list, 11));
    }

    static void sendLatestDialog(int field, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A field of 0 only presses send; otherwise the text goes into that field of the latest
        // dialog first.
        if (field != 0) {
            ((TextView) dialog.findViewById(field)).setText(text);
        }
        dialog.findViewById(R.id.btnSureSend).performClick();
    }

    @Test
    public void receivedMeetingNoticesTakeRepliesAndReceipts() throws Exception {
        MainActivity main = TestApp.signIn("13800000003", "123456");
        View personal = tab(main, 3);
        TestApp.settle(() -> personal.findViewById(R.id.txtMyReceiveNotice).getVisibility() == View.VISIBLE);
        // The personal tab counts two notices awaiting a reply; the received list holds three, the
        // third already answered as attended.
        assertEquals("共2条", text(personal, R.id.txtMyReceiveNotice));
        personal.findViewById(R.id.lineLayoutMyReceiveNotice).performClick();
        Activity received = TestApp.next(main);
        ListView list = received.findViewById(R.id.pullListView);
        TestApp.settle(() -> list.getCount() == 3 && list.getChildCount() > 0);
        assertEquals("已参会", text(row(list, 2), R.id.btnAlreadyPart));

        row(list, 0).performClick();
        Activity detail = TestApp.next(received);
        TestApp.settle(() -> detail.findViewById(R.id.btnNonparticipator).getVisibility() == View.VISIBLE);
        assertEquals("五四评优材料审核会", text(detail.getWindow().getDecorView(), R.id.txtTitle));
        // Merely opening the first notice's detail lowers the personal count to one.
        tab(main, 3);
        TestApp.settle(() -> "共1条".equals(text(personal, R.id.txtMyReceiveNotice)));
        // Declining sends a remark from the dialog; the detail then shows the declined label.
        TestApp.click(detail, R.id.btnNonparticipator);
        sendLatestDialog(R.id.editRemark, "考试");
        TestApp.settle(() -> detail.findViewById(R.id.btnAlreadyPart).getVisibility() == View.VISIBLE);
        assertEquals("不参会", text(detail.getWindow().getDecorView(), R.id.btnAlreadyPart));
        // The back key sets the detail's result, which the test hands to the list screen itself
        // with receiveResult; the first row then shows the declined label too.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(received).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("不参会", text(row(list, 0), R.id.btnAlreadyPart));

        // The second notice is accepted straight from its row, through a dialog with no field to
        // fill; the row then shows the attended label.
        row(list, 1).findViewById(R.id.btnParticipate).performClick();
        sendLatestDialog(0, null);
        TestApp.settle(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        Button reply = row(list, 1).findViewById(R.id.btnAlreadyPart);
        assertEquals(View.VISIBLE, reply.getVisibility());
        assertEquals("已参会", reply.getText().toString());
        tab(main, 3);
        // With no notice left to answer, the personal count is hidden rather than showing zero.
        TestApp.settle(() -> personal.findViewById(R.id.txtMyReceiveNotice).getVisibility() == View.GONE);
    }
}
