/*
 * Supplies a ListView as the content of PullToRefreshBase and tells the base when a pull may
 * start: down only at the list's top edge, up only at its bottom edge, and either way when the
 * list is empty.
 */
package com.garlelin.dangcheyuan.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载下一页的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// An empty list has no edge to scroll to, so the pull is allowed at once.
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() == 0) {
			View first = list.getChildAt(0);
			// Seeing row 0 is not enough: its top must not be scrolled above the top padding. With
			// no child laid out yet, the top counts as reached.
			return first == null || first.getTop() >= list.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		// The last row must be in view and its bottom must sit at or above the list's inner bottom
		// edge.
		if (list.getLastVisiblePosition() >= count - 1) {
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return false;
	}
}
