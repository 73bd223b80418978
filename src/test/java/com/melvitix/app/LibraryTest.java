/*
 * Exercises the shared app library the way a caller does: the popup AlertDialog, the list and
 * pager adapters, the grid layout manager, the crash handler, AsyncHttpClient and its file cache.
 * Views are hosted in a bare FragmentActivity from host(). The HTTP tests talk to the app's test
 * server through TestApp.useServer, to a JDK HttpServer or to a raw ServerSocket, and wait with
 * TestApp.waitFor or by idling the main looper. The crash-handler tests reach private members by
 * reflection.
 */
package com.melvitix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brinevik.applib.adapter.MultiTypeListAdapter;
import com.brinevik.applib.adapter.RecyclerViewLayoutManager;
import com.brinevik.applib.adapter.ViewFragmentAdapter;
import com.brinevik.applib.adapter.ViewPageInfo;
import com.brinevik.applib.adapter.viewholder.ViewTypeMap;
import com.brinevik.applib.adapter.viewholder.ViewTypeMapping;
import com.brinevik.applib.dialog.AlertDialog;
import com.brinevik.applib.exceptions.CrashExceptionHandler;
import com.brinevik.applib.http.AsyncHttpClient;
import com.brinevik.applib.http.CacheItem;
import com.brinevik.applib.http.CacheManager;
import com.brinevik.applib.http.HttpResponseHandler;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.MD5Utils;
import com.brinevik.applib.R;
import com.melvitix.app.adapter.NoticeListViewHolder;
import com.melvitix.app.adapter.VitalityViewHolder;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.NoticeInfo;
import com.melvitix.app.model.VitalityInfo;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-house library's own jobs as a caller uses them, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    private static FragmentActivity host() {
        // setup drives the activity through create, start and resume, so it can show popups and
        // host fragments.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void alertDialogShowsTextsAndConfirmCallsTheListener() {
        final List<View> confirmed = new ArrayList<>();
        // The listener receives the clicked view, and only the confirm click is expected to reach
        // it.
        new AlertDialog(host(), (v, o) -> confirmed.add(v)).show("删除这条通知？", "不了", "删除");
        // Robolectric records the latest PopupWindow shown, which is how the dialog's content view
        // is reached.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("删除这条通知？不了删除", text(content, R.id.message_title) + text(content, R.id.cancel)
                + text(content, R.id.confirm));
        content.findViewById(R.id.confirm).performClick();
        assertEquals(1, confirmed.size());
        // Confirming also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void alertDialogShownAgainShowsTheNewTexts() {
        AlertDialog dialog = new AlertDialog(host(), (v, o) -> { });
        dialog.show("删除这条通知？", "不了", "删除");
        // With null as cancel text the button falls back to 取消, and the second show replaces the
        // first set of texts.
        dialog.show("退出登录？", null, "退出");
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("退出登录？取消退出", text(content, R.id.message_title) + text(content, R.id.cancel)
                + text(content, R.id.confirm));
    }

    @Test
    public void adapterInsertShiftsTheItemsAfterIt() {
        MultiTypeListAdapter<String> adapter = new MultiTypeListAdapter<>(host(), new ViewTypeMap());
        adapter.addAll(Arrays.asList("a", "b"));
        adapter.insert(1, "c");
        // Index 3 equals the size after the first insert, so insert also appends at the end: a,b
        // becomes a,c,b and then a,c,b,d.
        adapter.insert(3, "d");
        assertEquals(Arrays.asList("a", "c", "b", "d"), adapter.getItems());
    }

    @Test
    public void multiTypeListAdapterChoosesTheRowHolderByItemClass() {
        FragmentActivity host = host();
        ViewTypeMap types = new ViewTypeMap();
        // Each item class maps to a view type number and to the holder class that builds and binds
        // its row.
        types.put(VitalityInfo.class, new ViewTypeMapping(0, VitalityViewHolder.class));
        types.put(NoticeInfo.class, new ViewTypeMapping(1, NoticeListViewHolder.class));
        MultiTypeListAdapter<Object> adapter = new MultiTypeListAdapter<>(host, types);
        VitalityInfo activity = new VitalityInfo();
        activity.setTitle("青年跑步节");
        NoticeInfo notice = new NoticeInfo();
        notice.setTitle("团干部例会");
        adapter.addAll(Arrays.asList(activity, notice));
        ListView list = new ListView(host);
        // A null convertView makes a fresh row each time; the two rows differ by the id that
        // carries their title.
        assertEquals("青年跑步节", text(adapter.getView(0, null, list), R.id.txtNewsTitle));
        assertEquals("团干部例会", text(adapter.getView(1, null, list), R.id.txtTitle));
    }

    @Test
    public void recyclerViewLayoutManagerLaysOutAGrid() {
        FragmentActivity host = host();
        RecyclerView recycler = new RecyclerView(host);
        // A vertical grid with a span count of 2 is the layout under test.
        recycler.setLayoutManager(RecyclerViewLayoutManager.getLayoutManager(host, RecyclerViewLayoutManager.Mode.VERTICAL_GRID, 2));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Three fixed cells 50 px high: enough to fill one row and start a second.
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        host.setContentView(recycler);
        // Measuring and laying out by hand at 400x800 gives exact child positions.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 400, 800);
        // two to a row
        assertEquals(200, recycler.getChildAt(1).getLeft());
        assertEquals(0, recycler.getChildAt(1).getTop());
        assertEquals(0, recycler.getChildAt(2).getLeft());
        assertEquals(50, recycler.getChildAt(2).getTop());
    }

    @Test
    public void viewFragmentAdapterShowsItsPagesAndReplacesThem() {
        FragmentActivity host = host();
        ViewPager pager = new ViewPager(host);
        // The pager gets an id because fragment pages are attached to their container by id.
        pager.setId(R.id.viewPager);
        host.setContentView(pager);
        ViewFragmentAdapter adapter = new ViewFragmentAdapter(host.getSupportFragmentManager(), host);
        adapter.addTab("全部", Fragment.class, null);
        adapter.addTab("志愿", Fragment.class, null);
        pager.setAdapter(adapter);
        // Idling the main looper runs the pending fragment transactions, so the pages get added.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("志愿", adapter.getPageTitle(1));
        Fragment old = adapter.getItem(1);
        assertTrue(old.isAdded());

        Fragment replacing = new Fragment();
        // setFragments swaps the whole page list: the old second page must be removed and the
        // single replacement added.
        adapter.setFragments(new ArrayList<>(Arrays.asList(new ViewPageInfo("新", replacing))));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.isAdded());
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(replacing.isAdded());
    }

    @Test
    public void uncaughtExceptionWritesTheCrashFileAndIsPassedOn() throws Exception {
        // The crash file goes under external storage, which is marked mounted here so the write
        // can happen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The wrapped previous handler is read and swapped by reflection, so the thread's
        // exception is captured here instead of reaching the runner's own handler.
        Field previous = CrashExceptionHandler.class.getDeclaredField("myUncaughtExceptionHandler");
        previous.setAccessible(true);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // getInstance must return the handler already installed as the process default.
        assertSame(CrashExceptionHandler.getInstance(RuntimeEnvironment.getApplication()), handler);
        Object saved = previous.get(handler);
        final List<Throwable> passedOn = new ArrayList<>();
        previous.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> passedOn.add(e));
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        try {
            thread.start();
            thread.join();
        } finally {
            // Restoring in finally puts the real previous handler back for later tests.
            previous.set(handler, saved);
        }
        // The handler passes the exception on after writing its file.
        assertEquals("boom", passedOn.get(0).getMessage());
        File[] files = new File(Environment.getExternalStorageDirectory(), AppConfig.DEFAULT_EXCEPTION_SAVE_PATH).listFiles();
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath());
        // The file is line-based KEY:value text that starts with the package name.
        assertEquals("PACKAGE:com.melvitix.app", lines.get(0));
        assertTrue(lines.contains("EXCEPTION:boom"));
        assertTrue(lines.contains("STACKTRACE:java.lang.IllegalStateException: boom"));
    }

    @Test
    public void cachedGetIsAnsweredFromTheFileCacheUntilItExpires() throws Exception {
        TestApp.useServer();
        final List<Long> views = new ArrayList<>();
        HttpResponseHandler handler = new HttpResponseHandler() {
            public void onSuccess(int status, String url, Request request, Object data) {
                views.add((Long) data);
            }

            public void onFailure(int status, String url, Request request, Throwable error) {
                throw new AssertionError(error);
            }

            public Object onDataConvert(int status, String url, Request request, byte[] body) {
                // Only the detail's pv count is kept, so the answers can be compared by it.
                return JSON.parseObject(new String(body)).getJSONObject("data").getLong("pv");
            }
        };
        // each answer from the server counts a view
        String url = UrlApi.ACTIVITIES_DETAIL + 3;
        for (int i = 1; i <= 3; i++) {
            if (i == 3) { // five minutes later
                // Aging the file by CACHE_EXPIRES makes the third request miss the cache; the file
                // is named by the MD5 of the URL.
                new File(CacheManager.APP_CACHE_PATH, MD5Utils.getStringMD5(url))
                        .setLastModified(System.currentTimeMillis() - CacheManager.CACHE_EXPIRES);
            }
            // Each request waits for its answer before the next starts, so the second can be
            // served from the file the first one left.
            new AsyncHttpClient().get(url, null, handler, true, null);
            final int answers = i;
            TestApp.waitFor(() -> views.size() == answers);
        }
        // The first and second counts match because the second came from the cache; the third
        // reached the server, which counted one more view, for example 41, 41, 42.
        assertEquals(views.get(0), views.get(1));
        assertEquals(views.get(0) + 1, (long) views.get(2));
    }

    @Test
    public void postsCarryTheDefaultHeadersAndTheFilesNames() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is recorded as its token header, a space and its body text.
            seen.add(exchange.getRequestHeaders().getFirst("token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // Length -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setDefaultHeaders(Collections.singletonMap("token", "t1"));
            RequestParams params = new RequestParams();
            params.put("name", "x");
            // A plain form post arrives encoded as name=x.
            client.post(url, params, null, null);
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
            Files.write(photo.toPath(), new byte[] {1});
            // A map from field name to a list of files makes a multipart post, whose part header
            // carries the file's name.
            client.post(url, Collections.singletonMap("pic", Arrays.asList(photo)), null, null, null, null);
            TestApp.waitFor(() -> seen.size() == 2);
        } finally {
            server.stop(0);
        }
        assertEquals("t1 name=x", seen.get(0));
        // The first argument prints the whole body if the check fails.
        assertTrue(seen.get(1), seen.get(1).startsWith("t1 ")
                && seen.get(1).contains("name=\"pic\"; filename=\"photo.jpg\""));
    }

    @Test
    public void aReadCutShortByAnInterruptIsNeitherDeliveredNorCached() throws Exception {
        final CountDownLatch firstPart = new CountDownLatch(1);
        final CountDownLatch rest = new CountDownLatch(1);
        // A single accepting thread serves exactly one connection, so a backlog of 1 on loopback
        // is enough.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = server.accept()) {
                client.getInputStream().read(new byte[8192]);
                // 6000 bytes are promised but only 1000 are sent until rest is released, which
                // leaves the client in the middle of a read.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 6000\r\n\r\n".getBytes("UTF-8"));
                client.getOutputStream().write(new byte[1000]);
                rest.await();
                client.getOutputStream().write(new byte[5000]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        final String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
        final List<Object> answers = new ArrayList<>();
        final HttpResponseHandler handler = new HttpResponseHandler() {
            public void sendProgressMessage(int written, int total, boolean isAsync) {
                // Any progress report means the first part has arrived.
                firstPart.countDown();
            }

            public void onSuccess(int status, String url, Request request, Object data) {
                answers.add(data);
            }

            public void onFailure(int status, String url, Request request, Throwable error) {
            }

            public Object onDataConvert(int status, String url, Request request, byte[] body) {
                // The body length is the answer, so a delivered partial body would show up as a
                // number below 6000.
                return body.length;
            }
        };
        // off the main thread the request runs on the calling thread
        Thread worker = new Thread(() -> new AsyncHttpClient().get(url, null, handler, true, null));
        try {
            worker.start();
            firstPart.await();
            Thread.sleep(200); // the worker waits for the rest of the answer
            worker.interrupt(); // and the request is cancelled
            // The rest is sent only after the interrupt, so a finished read cannot beat the
            // cancel.
            rest.countDown();
            worker.join();
        } finally {
            // Closing the listening socket in finally frees the port even if a wait fails.
            server.close();
        }
        // Idling the looper runs any callbacks posted to the main thread before checking that none
        // delivered data.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<>(), answers);
        // Nothing from the cut-short body may be left in the cache under this URL.
        assertFalse(CacheManager.getInstance().contains(url));
    }

    @Test
    public void cacheManagerExpiresAfterFiveMinutes() {
        CacheManager cache = CacheManager.getInstance();
        cache.putFileCache("key", new byte[] {7});
        File file = new File(CacheManager.APP_CACHE_PATH, MD5Utils.getStringMD5("key"));
        long now = System.currentTimeMillis();
        // Five seconds short of CACHE_EXPIRES, the entry is still valid and its byte reads back.
        file.setLastModified(now - CacheManager.CACHE_EXPIRES + 5000);
        assertTrue(cache.contains("key"));
        assertEquals(7, cache.getCache("key").getData()[0]);
        // At exactly CACHE_EXPIRES of age the entry counts as expired, and contains deletes the
        // file.
        file.setLastModified(now - CacheManager.CACHE_EXPIRES);
        assertFalse(cache.contains("key"));
        assertFalse(file.exists());

        // an item saved over five minutes ago is dropped once read, whatever the file's time
        CacheItem old = new CacheItem();
        old.setData(new byte[] {7});
        // Here only the save time inside the item is old; the file was just written, so its
        // modification time is new.
        old.setSaveTime(now - CacheManager.CACHE_EXPIRES);
        CacheManager.saveObject(file.getPath(), old);
        cache.getCache("key");
        assertFalse(file.exists());
    }

    @Test
    public void crashFileNamesCountUpAndWrap() throws Exception {
        // createFileName is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method name = CrashExceptionHandler.class.getDeclaredMethod("createFileName", String.class, String.class);
        name.setAccessible(true);
        Field counter = CrashExceptionHandler.class.getDeclaredField("atomicLong");
        counter.setAccessible(true);
        ((AtomicLong) counter.get(null)).set(41);
        // With the counter at 41, the next name ends in 00042: the prefix, 14 timestamp digits, a
        // five-digit zero-padded count, then a dot and the extension.
        assertTrue(((String) name.invoke(null, "crash_", "txt")).matches("crash_\\d{14}00042\\.txt"));
        // A null prefix and a blank extension leave only the timestamp and the count, with no dot.
        assertTrue(((String) name.invoke(null, null, " ")).matches("\\d{14}00043"));
        ((AtomicLong) counter.get(null)).set(99998);
        // From 99998 the counter gives 99999 and then wraps to 00001, not 100000 or 00000.
        assertTrue(((String) name.invoke(null, "crash_", "txt")).endsWith("99999.txt"));
        assertTrue(((String) name.invoke(null, "crash_", "txt")).endsWith("00001.txt"));
    }

    @Test
    public void urlWithParamsAppendsTheEncodedQuery() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("type", "1");
        params.put("keyword", "团课");
        // A null URL gives null.
        assertNull(client.getUrlWithStr(null, params));
        // A space in the URL is percent-encoded even when there are no params.
        assertEquals("http://h/a%20b", client.getUrlWithStr("http://h/a b", null));
        assertEquals("http://h/x", client.getUrlWithStr("http://h/x", new RequestParams()));
        // Params keep their insertion order, and values are percent-encoded as UTF-8.
        assertEquals("http://h/x?type=1&keyword=%E5%9B%A2%E8%AF%BE", client.getUrlWithStr("http://h/x", params));
        // An existing query is extended with & instead of a second ?.
        assertEquals("http://h/x?a=0&type=1&keyword=%E5%9B%A2%E8%AF%BE", client.getUrlWithStr("http://h/x?a=0", params));
    }
}
