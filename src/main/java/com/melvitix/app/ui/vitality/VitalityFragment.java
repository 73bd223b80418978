/*
 * Shows a pull-to-refresh list of activities for one type, with a header ViewPager that pages
 * through up to three banner images. A refresh or search fills the banner from the first results,
 * and a Timer thread posts messages to a main-thread Handler that moves the pager back and forth.
 * searchKey chooses the endpoint: -1 fetches the plain list, Constants.SEARCH_KEY sends
 * searchValue to the search URL. doSearch is called by the parent tab fragment, and refresh
 * returns the list to plain mode. The timer is stopped in onPause, onDestroyView and before every
 * refresh, and restarted in onResume or after banners load.
 */
package com.melvitix.app.ui.vitality;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinevik.applib.adapter.SingleListAdapter;
import com.brinevik.applib.dialog.WaitingDialog;
import com.brinevik.applib.http.RequestParams;
import com.brinevik.applib.utils.JsonUtils;
import com.brinevik.applib.widget.viewpagerindicator.CirclePageIndicator;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.adapter.VitalityBannerAdapter;
import com.melvitix.app.adapter.VitalityViewHolder;
import com.melvitix.app.base.app.ListViewFragment;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.http.UrlApi;
import com.melvitix.app.model.ResponseData;
import com.melvitix.app.model.VitalityInfo;
import com.melvitix.app.utils.Constants;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 活动其他分类的Fragment
 */
public class VitalityFragment extends ListViewFragment {

    private View itemBanner;

    private ViewPager bannerViewpager;
    private CirclePageIndicator circlePageIndicator;
    private int vitalityTypeId = 0;
    private WaitingDialog waitingDialog;
    private RequestParams params = new RequestParams();
    private VitalityBannerAdapter bannerAdapter = null;

    /**
     * searchKey -1 means plain listing; Constants.SEARCH_KEY means keyword search. No request is
     * sent for any other value.
     */
    private String searchUrl = UrlApi.ACTIVITIES_SEARCH;
    private String activityUrl = UrlApi.ACTIVITIES_LIST;
    private int searchKey = -1;
    private String searchValue = "";

    /**
     * Scroll direction for the banner: true steps forward, false steps back. The Handler flips it
     * at either end.
     */
    private AtomicBoolean isBefore = new AtomicBoolean(false);
    private Timer timer = null;
    /**
     * After a refresh this holds the last banner index (banner count minus one), e.g. 3 images
     * give 2.
     */
    private int currentBannerCount = 0;
    private TimerTask task = null;

    private void newTimerTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread never touches the ViewPager; it only posts a message so the
                // page change happens on the Handler's thread.
                Message message = new Message();
                if (isBefore.get()) {
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                handler.sendMessage(message);
            }
        };
    }

    private void startSchedule() {
        try {
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                newTimerTask();
            }
            // First tick after 2 s, then every 3 s. Timer.schedule throws IllegalStateException if
            // this task was already scheduled or the timer was cancelled; the empty catch absorbs
            // that, and the schedule already running stays.
            timer.schedule(task, 2000, 3000);
        } catch (Exception e) {
        }
    }

    private void timeCancel() {
        try {
            // Both objects are nulled after cancel because a cancelled Timer or TimerTask cannot
            // be scheduled again; startSchedule then builds fresh ones.
            synchronized (this) {
                isBefore.set(false);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Created on the thread that builds the fragment, so handleMessage runs there and can move the
     * pager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                bannerViewpager.setCurrentItem(bannerViewpager.getCurrentItem()
                        + 1);
            } else {
                bannerViewpager.setCurrentItem(bannerViewpager.getCurrentItem()
                        - 1);
            }

            // Ping-pong: with last index 2 the pages go 0→1→2, flip, 2→1→0, flip. Reaching
            // currentBannerCount turns the direction backward, and reaching 0 turns it forward.
            if (bannerViewpager.getCurrentItem() == currentBannerCount) {
                isBefore.set(false);
            } else if (bannerViewpager.getCurrentItem() == 0) {
                isBefore.set(true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A value above 0 means the last load had at least two banners, because one banner leaves
        // this at 0.
        if (currentBannerCount > 0) {
            startSchedule();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        timeCancel();
    }


    @Override
    public void onDestroyView() {
        timeCancel();
        super.onDestroyView();
    }

    @Override
    public void refresh(PtrFrameLayout frameLayout) {
        // Pull-to-refresh always leaves search mode and reloads the plain list from the first
        // page.
        searchKey = -1;
        dataLoad(activityUrl, Constants.PAGE_INDEX, RequestMode.REFRESH);
    }

    private void dataLoad(String url, int currPage, RequestMode requestMode) {
        if (requestMode == RequestMode.REFRESH) {
            // Stopping the timer before a refresh lets onHttpSuccess rebuild the banner and
            // restart scrolling from a clean state.
            timeCancel();
        }
        if (searchKey == -1) {
            asyncHttpClient.get(url, getParams(currPage), responseHandler, requestMode);
        } else if (searchKey == Constants.SEARCH_KEY) {
            // getParams returns the shared params field, so the keyword is added to that same
            // object after it has been cleared.
            RequestParams params = getParams(currPage);
            params.put("keyword", searchValue);
            asyncHttpClient.get(searchUrl, params, responseHandler, requestMode);
        }
    }

    @Override
    public void onLoadMore(int currPage) {
        if (searchKey == -1) {
            dataLoad(activityUrl, currPage, RequestMode.LOADMORE);
        } else if (searchKey == Constants.SEARCH_KEY) {
            dataLoad(searchUrl, currPage, RequestMode.LOADMORE);
        }
    }

    public RequestParams getParams(int pageIndex) {
        // A single RequestParams is reused; clearing it drops a keyword left from an earlier
        // search request.
        params.clear();
        params.put("type", "" + vitalityTypeId);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + Constants.PAGE_SIZE);
        return params;
    }


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        initHeader();
    }

    @Override
    public Object onHttpDataConvert(String url, Request request, ResponseData responseData, String jsonData) {
        return JsonUtils.getListObject(jsonData, VitalityInfo.class);
    }

    @Override
    public void onHttpSuccess(RequestMode requestMode, String url,
                              Request request, Object jsonData) {
        if (jsonData != null) {
            List<VitalityInfo> vitalityInfos = (List<VitalityInfo>) jsonData;
            if (RequestMode.REFRESH == requestMode) {
                if (vitalityInfos.size() > 0) {
                    itemBanner.setVisibility(View.VISIBLE);
                    List<String> urls = new ArrayList<String>();
                    // The break runs after the add, so at most indices 0, 1 and 2 are taken: 5
                    // results give 3 banner URLs, 2 results give 2.
                    for (int i = 0; i < vitalityInfos.size(); i++) {
                        urls.add(vitalityInfos.get(i).getPic());
                        if (i >= 2)
                            break;
                    }
                    bannerAdapter.setItems(urls);
                    currentBannerCount = urls.size();
                    // Auto-scroll starts only with two or more banners. The decrement below then
                    // turns the count into the last index the Handler checks.
                    if (currentBannerCount > 1) {
                        startSchedule();
                    }
                    currentBannerCount--;
                } else {
                    itemBanner.setVisibility(View.GONE);
                }
            }
            updateItems(vitalityInfos, requestMode);
        } else {
            // A null body on refresh hides the banner and passes null to updateItems to clear the
            // list.
            if (RequestMode.REFRESH == requestMode) {
                itemBanner.setVisibility(View.GONE);
            }
            updateItems(null, requestMode);
        }
        // Dismissed on every success, as well as on failure, so the dialog shown by doSearch never
        // stays open.
        waitingDialog.dismiss();
    }


    @Override
    public void onHttpFailure(RequestMode requestMode, String url,
                              Request request, String errorMsg, Throwable throwable) {
        super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
        waitingDialog.dismiss();
    }

    private void initHeader() {
        itemBanner = getViewByLayoutInflater(R.layout.item_banner, null);
        bannerViewpager = findViewById(itemBanner, R.id.bannerViewpager);
        circlePageIndicator = findViewById(itemBanner,
                R.id.circlePageIndicator);
        bannerAdapter = new VitalityBannerAdapter(getContext());
        bannerViewpager.setAdapter(bannerAdapter);
        circlePageIndicator.setViewPager(bannerViewpager);
        // The banner goes in as a list header, so it scrolls with the items and is shown or hidden
        // as a whole.
        pullListView.addHeaderView(itemBanner);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        waitingDialog = new WaitingDialog(getContext());
        // The parent passes the type id under the "vitalityId" key; 0 is used for the first,
        // all-types tab.
        vitalityTypeId = getArguments().getInt("vitalityId");
        setRabbitBaseAdapter(new SingleListAdapter<VitalityInfo>(getContext(), VitalityViewHolder.class));
        // The automatic first refresh is posted 150 ms later through the pull frame rather than
        // run at once.
        framePtrClassic.postDelayed(new Runnable() {
            @Override
            public void run() {
                framePtrClassic.autoRefresh(true);
            }
        }, 150);
    }

    public void doSearch(int type, String searchValue) {
        // Search results start a new list, so load-more state is reset before the request.
        isloadMore = false;
        searchKey = type;
        this.searchValue = searchValue;
        // The null check covers a call that arrives before initData has created the dialog.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(getContext());
        }
        waitingDialog.show(true, "");
        // REFRESH mode means the timer is cancelled and the banner is rebuilt from the search
        // results.
        dataLoad(searchUrl, Constants.PAGE_INDEX, RequestMode.REFRESH);
    }
}
