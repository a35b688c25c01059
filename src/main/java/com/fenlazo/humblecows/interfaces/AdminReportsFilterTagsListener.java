/*
 * Callback that passes a date string, a filter item id and an AdminMachine together in one call.
 */
package com.fenlazo.humblecows.interfaces;

import com.fenlazo.humblecows.pojo.AdminMachine;

public interface AdminReportsFilterTagsListener {
    void onTagsSelected(String date, String filterItemId, AdminMachine machine);
}
