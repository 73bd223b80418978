/*
 * Base activity for a paged list with pull-to-refresh. initViews wires the refresh header, the
 * empty layout, the loading footer and a scroll listener. A subclass then calls
 * setRabbitBaseAdapter and implements refresh. Results come back through updateItems or
 * onHttpFailure, which keep indexPage and isloadMore up to date. The scroll listener uses
 * isloadMore to request the next page through onLoadMore.
 */
package com.melvitix.app.base.app;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brinevik.applib.adapter.RabbitBaseAdapter;
import com.brinevik.applib.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.melvitix.app.R;
import com.melvitix.app.http.RequestMode;
import com.melvitix.app.utils.Constants;
import com.melvitix.app.widget.EmptyLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 1.必须在orccode中写入refresh实现<br>
 * 2.在oncreate里必须给setRabbitBaseAdapter(RabbitBaseAdapter<?>
 * rabbitBaseAdapter)赋值,如果重写了initview一样要写
 * 
 */
public abstract class ListViewActivity extends BaseActionBar {

	protected ListView pullListView;
	protected PtrClassicFrameLayout framePtrClassic;
	/**
	 * BOTH allows pull-to-refresh and load-more. DONE blocks pull-to-refresh, and load-more runs
	 * only in BOTH.
	 */
	private Mode mode = Mode.BOTH;
	protected EmptyLayout emptyLayout;
	protected RabbitBaseAdapter<?> rabbitBaseAdapter;
	/**
	 * Set true only after a page has arrived and cleared when a load starts, so scrolling cannot
	 * fire two requests at once.
	 */
	protected boolean isloadMore = false;
	protected int pageSize = Constants.PAGE_SIZE;
	/**
	 * The current page. It is reset on refresh, incremented before load-more and decremented when
	 * load-more fails.
	 */
	protected int indexPage = Constants.PAGE_INDEX;
	protected View footer;

	protected AbsListView.OnScrollListener mOnScrollListener;

	@Override
	protected void initViews() {
		pullListView = findViewByResId(R.id.pullListView);
		framePtrClassic = findViewByResId(R.id.framePtrClassic);
		framePtrClassic.setLastUpdateTimeRelateObject(this);
		framePtrClassic.setResistance(1.7f);
		framePtrClassic.setRatioOfHeaderHeightToRefresh(1.2f);
		framePtrClassic.setDurationToClose(200);
		framePtrClassic.setDurationToCloseHeader(1000);
		// 松手后才刷新
		framePtrClassic.setPullToRefresh(false);
		// 刷新的时候将头部视图保存。不完全隐藏
		framePtrClassic.setKeepHeaderWhenRefresh(true);
		framePtrClassic.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Paging is reset before refresh runs, so the subclass asks for the first page.
				isloadMore = false;
				indexPage = Constants.PAGE_INDEX;
				refresh(frame);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				if (mode == Mode.DONE) {
					return false;
				} else {
					// Only allows pulling when the list is already scrolled to its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, pullListView, header);
				}
			}
		});

		emptyLayout = findViewByResId(R.id.listViewEmptylayout);
		if (emptyLayout != null)
			emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isloadMore = false;
					// No header is involved in this retry, so refresh gets null instead of a
					// frame.
					refresh(null);
					// 2: 加载中
					emptyLayout.setErrorType(2, "");
				}
			});

		footer = getViewByLayoutInflater(R.layout.pull_to_refresh_list_footer, null);
		// Added before any adapter is set because older ListView versions reject addFooterView
		// after setAdapter. setRabbitBaseAdapter removes it again.
		pullListView.addFooterView(footer);
		pullListView.setOnScrollListener(new MyOnScrollListener());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list_view;
	}

	public void setRabbitBaseAdapter(RabbitBaseAdapter<?> rabbitBaseAdapter) {
		this.rabbitBaseAdapter = rabbitBaseAdapter;
		pullListView.setAdapter(rabbitBaseAdapter);
		// The footer is then shown only while a load-more is running.
		pullListView.removeFooterView(footer);
	}

	public void setItems(List items) {
		// rabbitBaseAdapter is null until setRabbitBaseAdapter has been called.
		rabbitBaseAdapter.setItems(items);
	}

	protected void notifyDataSetChanged() {
		rabbitBaseAdapter.notifyDataSetChanged();
	}

	public void setItemAndNotifyDataSetChanged(List items) {
		setItems(items);
		notifyDataSetChanged();
	}

	public void setEmptyLayoutToNull() {
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.GONE);
		// After this call, refresh failures show a toast instead, and updateItems has no empty
		// layout to hide.
		emptyLayout = null;
	}

	public void onHttpFailure(RequestMode requestMode, String url, Request request, String errorMsg, Throwable throwable) {
		// A load-more failure drops the footer, re-arms paging for the same page and toasts. A
		// refresh failure shows the error in the empty layout when there is one and closes the header.
		if (RequestMode.LOADMORE.equals(requestMode)) {
			pullListView.removeFooterView(footer);
			// For example, if page 2 fails, indexPage goes back to 1 and the next scroll to the
			// bottom asks for 2 again.
			indexPage--;
			this.isloadMore = true;
			super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
		} else {
			this.isloadMore = false;
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
				// 1: 网络错误
				emptyLayout.setErrorType(1, errorMsg);
			} else {
				super.onHttpFailure(requestMode, url, request, errorMsg, throwable);
			}

			// Closes the pull header even though the refresh failed.
			refreshComplete();
		}
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public abstract void refresh(PtrFrameLayout frame);

	/**
	 * 列表滚动到底部时调用,加载下一页
	 * 
	 * @param page
	 */
	public void onLoadMore(int page) {

	}

	public void autoRefresh() {
		// The 150 ms delay lets the layout settle before autoRefresh triggers onRefreshBegin.
		framePtrClassic.postDelayed(new Runnable() {
			@Override public void run() {
				framePtrClassic.autoRefresh(true);
			}
		}, 150);
	}

	public void refreshComplete() {
		framePtrClassic.refreshComplete();
	}

	public void updateItems(List data, RequestMode requestMode) {
		if (data != null && data.size() > 0) {
			switch (requestMode) {
			case REFRESH:
				indexPage = Constants.PAGE_INDEX;
				refreshComplete();
				// A refresh replaces the list: the old items are cleared before the new page is
				// added.
				rabbitBaseAdapter.getItems().clear();
				rabbitBaseAdapter.addAll(data);
				notifyDataSetChanged();
				this.isloadMore = true;
				break;
			case LOADMORE:
				pullListView.removeFooterView(footer);
				rabbitBaseAdapter.addAll(data);
				notifyDataSetChanged();
				// Falls through into default, which only breaks.
				this.isloadMore = true;
			default:
				break;
			}
		} else {
			if (RequestMode.LOADMORE.equals(requestMode)) {
				pullListView.removeFooterView(footer);
				// An empty load-more page shows a toast and leaves isloadMore false, so paging
				// stops until the next refresh. indexPage keeps its incremented value.
				ToastUtils.toastMessage(this, R.string.no_more_data);
			} else if (RequestMode.REFRESH.equals(requestMode)) {
				indexPage = Constants.PAGE_INDEX;
				refreshComplete();
				// A refresh with no data empties the list.
				List<?> items = rabbitBaseAdapter.getItems();
				if (items != null)
					items.clear();
			}
			notifyDataSetChanged();
			this.isloadMore = false;
		}
		// Hidden after every update, even when the list is left empty.
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.GONE);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mode.equals(Mode.BOTH)) {
				// totalItemCount counts the footer and header views too. With a page size of 10, a
				// first page of 7 rows never triggers load-more.
				if (isloadMore && totalItemCount >= pageSize) {
					int position = pullListView.getLastVisiblePosition();
					// getLastVisiblePosition is zero-based, so the sum equals the count only when
					// the last row is on screen.
					if (position + 1 == totalItemCount) {
						// Cleared before requesting, so repeated onScroll calls during the same
						// fling do not ask twice. The footer then shows while loading.
						isloadMore = false;
						pullListView.addFooterView(footer);
						indexPage++;
						onLoadMore(indexPage);
					}
				}
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
