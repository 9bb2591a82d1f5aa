/*
 * A ListView that adds a loading footer and acts as its own scroll listener. onScroll records the
 * visible range, forwards the first visible index to MyPullSelection, and shows the footer only
 * while the last item is on screen. onScrollStateChanged calls MyPullUpListViewCallBack when
 * scrolling stops at that point. setDissFooter removes the footer and blocks further bottom
 * callbacks, and initBottomView restores both.
 */
package com.galravio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galravio.cloud_lgcl.R;

public class MyPullUpListView extends ListView implements AbsListView.OnScrollListener {
	private View footerView = null;
	private MyPullUpListViewCallBack myPullUpListViewCallBack;
	private MyPullSelection myPullSelection;

	private Context context;
	/**
	 * These hold the values from the most recent onScroll, which onScrollStateChanged reads later.
	 * totalVisibleItem is the item count that includes the footer.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalVisibleItem;
	// 在ListView被放置到xml布局文件中时采用的构造函数
	public MyPullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initListView();

	}

	public MyPullUpListView(Context context) {
		super(context);
		this.context = context;
		initListView();

	}

	private void initListView() {
		setOnScrollListener(this);
		setFooterDividersEnabled(false);// 底部不加分割线
		initBottomView();
	}

	public void initBottomView() {
		// The footer is inflated once and reused. Each call adds it to the list again, so calls
		// are meant to alternate with setDissFooter.
		if (footerView == null) {
			footerView = LayoutInflater.from(context).inflate(R.layout.listview_loadbar, null);
		}
		this.addFooterView(footerView);
		ishttp = true;

	}

	// 在滚动时调用的回调函数
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalVisibleItem = totalItemCount;
		if (myPullSelection != null) {
			this.myPullSelection.scrollSelection(firstVisibleItem);
		}
		if (footerView != null) {
			// True when the last item, the footer included, is within the visible range. For
			// example, first item 10 plus 5 visible items out of 15 total.
			if (firstVisibleItem + visibleItemCount == totalVisibleItem) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
	}

	boolean ishttp = true;

	// 滚动状态改变时的回调函数
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The firstVisibleItem != 0 check keeps a list whose first row is still showing from
		// triggering the callback, even when every row fits on screen.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem != 0
				&& (firstVisibleItem + visibleItemCount == totalVisibleItem)) {
			// Cleared by setDissFooter, so no bottom callback fires until initBottomView adds the
			// footer again.
			if (ishttp) {
				myPullUpListViewCallBack.scrollBottomState();
			}
		}
	}

	public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack myPullUpListViewCallBack) {
		this.myPullUpListViewCallBack = myPullUpListViewCallBack;
	}

	public interface MyPullUpListViewCallBack {
		// 滚动到底部时回调
		void scrollBottomState();
	}

	public void setMyPullSelection(MyPullSelection myPullSelection) {
		this.myPullSelection = myPullSelection;
	}

	public interface MyPullSelection {
		void scrollSelection(int scroll);
	}

	public void setDissFooter() {
		if (footerView != null) {
			ishttp = false;
			this.removeFooterView(footerView);
		}
	}

}
