/*
 * Callbacks for a pull-down refresh and a load-more request.
 */
package com.ellaza.filedwork.ui.custom;

public interface OnRefreshListener {

    public void onDownPullRefresh();

    public void onLoadingMore();
}
