package com.fenlazo.humblecows.interfaces;

public interface FilterTagsListener {
    /**
     * All three arguments are Strings in the order from date, to date, status. Swapping two of them
     * still compiles, so check the order at every call site.
     */
    void onTagsSelected(String fromDate, String toDate, String status);
}
