/*
 * Single no-argument callback, onNextPageRequest; the implementer receives no data with the call.
 */
package com.fenlazo.humblecows.interfaces;

public interface NextPageRequestListener {
    void onNextPageRequest();
}
