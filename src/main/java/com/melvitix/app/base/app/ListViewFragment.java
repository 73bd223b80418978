/*
 * Runs a paged list with pull-down refresh and scroll-triggered loading of further pages.
 * Subclasses implement refresh and onLoadMore to send requests. They pass the results to
 * updateItems with the matching RequestMode, and failures arrive in onHttpFailure. indexPage,
 * isloadMore and the footer view form the shared paging state: a pull or an empty-layout tap
 * resets the page, and reaching the last row advances it and shows the footer. updateItems or
 * onHttpFailure then hide the footer and either re-arm or stop further loading. mode BOTH allows
 * pulling and page loading, REFRESH only pulling, and DONE neither.
 */
package com.melvitix.app.base.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brinevik.applib.adapter.RabbitBaseAdapter;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.utils.Constants;
import com.melvitix.app.widget.EmptyLayout;
import com.melvitix.app.widget.MyPtrClassicFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public abstract class ListViewFragment extends BaseFragment {

    protected ListView pullListView;

    protected MyPtrClassicFrameLayout framePtrClassic;

    protected EmptyLayout emptyLayout;

    protected RabbitBaseAdapter<?> rabbitBaseAdapter;

    protected View footer;

    private Mode mode = Mode.BOTH;

    protected AbsListView.OnScrollListener mOnScrollListener;

    /**
     * onScroll clears this before it requests a page, so one reach of the bottom asks for one
     * page; only updateItems with a non-empty page or a failed LOADMORE sets it again.
     */
    protected boolean isloadMore = false;// 上拉加载更多

    protected int pageSize = Constants.PAGE_SIZE;

    /**
     * Page number of the latest request: reset to PAGE_INDEX on refresh, incremented in onScroll
     * and decremented again after a failed page.
     */
    protected int indexPage = Constants.PAGE_INDEX;

    @Override
    protected View initCreateViews(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_list_view, null);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        pullListView = findViewById(view, R.id.pullListView);
        framePtrClassic = findViewById(view, R.id.framePtrClassic);
        framePtrClassic.setLastUpdateTimeRelateObject(this);
        // Pulling resists by a factor of 1.7, and a release past 1.2 header heights starts a
        // refresh; the header scrolls back in 200 ms after release and closes in 1000 ms once the
        // refresh completes.
        framePtrClassic.setResistance(1.7f);
        framePtrClassic.setRatioOfHeaderHeightToRefresh(1.2f);
        framePtrClassic.setDurationToClose(200);
        framePtrClassic.setDurationToCloseHeader(1000);
        // False means the refresh starts on release rather than as soon as the pull passes the
        // threshold.
        framePtrClassic.setPullToRefresh(false);
        // The header stays open during the refresh until refreshComplete closes it.
        framePtrClassic.setKeepHeaderWhenRefresh(true);
        framePtrClassic.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                if (mode == Mode.DONE) {
                    return false;
                } else {
                    // Checks pullListView instead of the passed content view, so a pull only
                    // starts when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, pullListView, header);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Paging is reset before the request, so the REFRESH response restarts at the
                // first page.
                isloadMore = false;
                indexPage = Constants.PAGE_INDEX;
                refresh(ptrFrameLayout);
            }
        });

        emptyLayout = findViewById(view, R.id.listViewEmptylayout);
        if (emptyLayout != null) {
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isloadMore = false;
                    // Passes null for the frame, so refresh implementations must accept a null
                    // ptrFrameLayout.
                    refresh(null);
                    emptyLayout.setErrorType(2, "");
                }
            });
        }
        //加载更多的数据视图
        footer = getViewByLayoutInflater(R.layout.pull_to_refresh_list_footer, null);
        // The footer is attached before any adapter exists; setRabbitBaseAdapter removes it, and
        // onScroll adds it back only while a page is loading.
        pullListView.addFooterView(footer);
        // 数据滚动
        pullListView.setOnScrollListener(new MyOnScrollListener());
    }

    public abstract void refresh(PtrFrameLayout ptrFrameLayout);

    public abstract void onLoadMore(int indexPage);

    /**
     * Needs initViews to have run, since it uses pullListView and footer.
     */
    public void setRabbitBaseAdapter(RabbitBaseAdapter<?> rabbitBaseAdapter) {
        this.rabbitBaseAdapter = rabbitBaseAdapter;
        pullListView.setAdapter(rabbitBaseAdapter);
        pullListView.removeFooterView(footer);

    }

    /**
     * setItems and notifyDataSetChanged both go through rabbitBaseAdapter, so setRabbitBaseAdapter
     * must be called first.
     */
    public void setItemAndNotifyDataSetChanged(List dataList) {
        setItems(dataList);
        notifyDataSetChanged();
    }

    /**
     * Without an empty layout, a first-page failure goes to the base onHttpFailure handling and
     * updateItems has nothing to hide.
     */
    public void setEmptyLayoutToNull() {
        emptyLayout = null;
    }

    /**
     * 更新数据
     * @param list
     * @param requestMode
     */
    public void updateItems(List list, RequestMode requestMode) {
        if (list != null && list.size() > 0) {
            // REFRESH replaces all rows and closes the header, LOADMORE appends rows and drops the
            // loading footer, and both re-arm isloadMore.
            switch (requestMode) {
                case REFRESH:
                    indexPage = Constants.PAGE_INDEX;// 初始化数据与TabIndex
                    refreshComplete();
                    rabbitBaseAdapter.getItems().clear();
                    rabbitBaseAdapter.addAll(list);
                    notifyDataSetChanged();
                    isloadMore = true;
                    break;
                case LOADMORE:
                    pullListView.removeFooterView(footer);
                    rabbitBaseAdapter.addAll(list);
                    notifyDataSetChanged();
                    isloadMore = true;
                    break;
                default:
                    break;
            }
        } else {
            // An empty result stops page loading until a refresh brings rows: on LOADMORE it means
            // no more data, and on REFRESH the list is emptied.
            isloadMore = false;
            if (RequestMode.LOADMORE.equals(requestMode)) {
                pullListView.removeFooterView(footer);
                ToastUtils.toastMessage(getContext(), R.string.no_more_data);
            } else if (RequestMode.REFRESH.equals(requestMode)) {
                indexPage = Constants.PAGE_INDEX;// 初始化数据与TabIndex
                refreshComplete();
                List datalist = rabbitBaseAdapter.getItems();
                if (datalist != null) {
                    datalist.clear();
                }
            }
            notifyDataSetChanged();
        }

        // Runs for every outcome, so any response hides an empty layout shown after an earlier
        // failure.
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHttpFailure(RequestMode requestMode, String url, Request request, String error, Throwable e) {
        if (RequestMode.LOADMORE.equals(requestMode)) {
            // A failed page keeps the shown rows, drops the footer and re-arms the scroll trigger
            // for the same page.
            pullListView.removeFooterView(footer);
            indexPage--;
            isloadMore = true;
            super.onHttpFailure(requestMode, url, request, error, e);
        } else {
            // A failed first page stops scroll loading, and the error goes to the empty layout if
            // there is one and to the base handler otherwise; the pull header is closed either
            // way.
            isloadMore = false;
            // 当第一个页请求数据失败了,那么我们需要显示空布局界面
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setErrorType(1, error);
            } else {
                super.onHttpFailure(requestMode, url, request, error, e);
            }
            refreshComplete();
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void autoRefresh() {
        // Posted with a 150 ms delay, so the refresh starts later on the UI thread and not inside
        // this call.
        framePtrClassic.postDelayed(new Runnable() {
            @Override
            public void run() {
                framePtrClassic.autoRefresh(true);
            }
        }, 150);
    }

    public void setItems(List dataList) {
        rabbitBaseAdapter.setItems(dataList);
    }

    protected void notifyDataSetChanged() {
        rabbitBaseAdapter.notifyDataSetChanged();
    }

    private class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(absListView, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loading fires only in BOTH mode, while armed, once the ListView counts at least
            // pageSize items and the last position is visible.
            if (mode.equals(Mode.BOTH)) {
                if (isloadMore && totalItemCount >= pageSize) {
                    int position = pullListView.getLastVisiblePosition();
                    // With 20 items counted and pageSize 10, last visible position 19 gives 19 + 1
                    // == 20, so page indexPage + 1 is requested; position 18 still waits.
                    if (position + 1 == totalItemCount) {
                        // Cleared before the request so the many onScroll calls during it do not
                        // ask for the same page again.
                        isloadMore = false;
                        pullListView.addFooterView(footer);
                        indexPage += 1;
                        onLoadMore(indexPage);
                    }
                }
            }
            // The external listener gets every callback, whatever the mode and after the load
            // check.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void refreshComplete() {
        framePtrClassic.refreshComplete();
    }
}
