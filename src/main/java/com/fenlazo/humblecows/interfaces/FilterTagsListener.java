package com.fenlazo.humblecows.interfaces;

public interface FilterTagsListener {
    /**
     * All three arguments are Strings in the order quality, machine, date. Swapping two of them
     * still compiles, so check the order at every call site.
     */
    void onTagsSelected(String quality, String machine, String date);
}
