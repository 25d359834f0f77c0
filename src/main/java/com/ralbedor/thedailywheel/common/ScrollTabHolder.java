/*
 * Contract for a tab page that receives list scroll events with a scroll offset, can be asked to
 * adjust its scroll, and receives asynchronous HTTP results.
 */
package com.ralbedor.thedailywheel.common;

import android.widget.AbsListView;

import com.ralbedor.thedailywheel.vo.HttpResponseVO;

public interface ScrollTabHolder {
	
	/**
	 * on Scroll Front Tab
	 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int scrollY);

	/**
	 * Adjust Scroll
	 */
	void adjustScroll(int scrollHeight);

	void asyncCallBackFunction(Object object, HttpResponseVO httpResponseObject,
			String callingFunction);

}
