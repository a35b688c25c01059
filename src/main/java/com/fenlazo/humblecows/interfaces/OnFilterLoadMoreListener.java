/*
 * Single no-argument callback with the same signature as OnLoadMoreListener, but a distinct type.
 */
package com.fenlazo.humblecows.interfaces;

public interface OnFilterLoadMoreListener {
    void onLoadMore();
}
