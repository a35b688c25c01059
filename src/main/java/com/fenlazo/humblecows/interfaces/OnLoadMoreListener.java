/*
 * Single no-argument callback; one onLoadMore method can also satisfy OnFilterLoadMoreListener.
 */
package com.fenlazo.humblecows.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
