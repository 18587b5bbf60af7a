/*
 * Contract for a fragment that takes a header height and header touch callbacks.
 */
package com.fentazo.auctions.ui.widget.headerlistview;

public interface HeaderListFragment {

	public void setHeaderViewHeight(float currentHeaderHeight);
	public void setHeaderTouchCallbacks(FakeHeaderGridView.HeaderedListViewListener callbacks);

}
