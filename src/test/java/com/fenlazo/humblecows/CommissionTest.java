/*
 * Checks the agent's commission screens end to end under Robolectric. Each test reloads the
 * server's data, stores an agent sign-in, opens the transactions screen from the drawer and then
 * drives paging, the filter dialog and the bundle screens through Driver. Every Driver action
 * settles the main looper until requests finish, so the assertions can read rows and texts
 * straight after each action.
 */
package com.fenlazo.humblecows;

import static com.fenlazo.humblecows.Driver.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenlazo.humblecows.activities.AgentBundleDetailsActivity;
import com.fenlazo.humblecows.activities.AgentTransactionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommissionTest {

    @Before
    public void freshData() throws IOException {
        // Reloading before each test restores the data, so counts such as 39 rows hold whatever an
        // earlier test changed.
        Driver.server().reload();
    }

    private static Driver transactions() {
        Driver.signedIn("agent", "agent-key-1", "Mahesh Yadav", "9876510001", "AG001");
        Driver app = Driver.launch().drawer("transactions_item");
        assertEquals(AgentTransactionsActivity.class, app.activity().getClass());
        return app;
    }

    /** The status of every commission row, once the list has been scrolled to its end. */
    private static List<String> allStatuses(Driver app) {
        // Each scroll settles until any next page arrives. From the first 10 rows, reaching 39
        // takes three more loads if each adds ten, so four scrolls leave one spare that only meets
        // the end.
        for (int i = 0; i < 4; i++) {
            app.scrollToEnd("transactions_recyclerview");
        }
        return app.column("transactions_recyclerview", "commission_status");
    }

    @Test
    public void commissionsPageAndShowTheirDetail() {
        Driver app = transactions();
        assertEquals(10, app.rows("transactions_recyclerview"));
        assertEquals("Sita Devi", app.column("transactions_recyclerview", "commission_farmer_name").get(1));

        // The 39 rows are the 13 pending plus the 26 complete that the status filter test counts.
        assertEquals(39, allStatuses(app).size());

        // Driver.view searches shown dialogs before the screen, so the detail fields are found
        // wherever the details open.
        app.row("transactions_recyclerview", 1, "commission_details_button");
        assertEquals("Sita Devi", app.text("comm_farmer_name"));
        assertEquals("110.66", app.text("comm_milk_quantity"));
        assertEquals("55.33", app.text("comm_total_commission"));
        assertEquals("PENDING", app.text("comm_payment_status"));
        assertEquals(daysAgo(1) + " 06:00 PM", app.text("comm_create_time"));
    }

    @Test
    public void filterShowsTheCommissionsOfTheDatesAndStatus() {
        // Status position 1 gives PENDING and position 2 gives COMPLETE, as the next test shows.
        // The range runs from 12 days back to 5 days back.
        Driver app = transactions().click("agent_trans_filter")
                .date("comm_filter_from_date", daysAgo(12)).date("comm_filter_to_date", daysAgo(5))
                .select("comm_filter_status", 2).click("comm_filter_done");

        // Only 13 of the 26 complete rows fall inside that range.
        assertEquals(Collections.nCopies(13, "COMPLETE"), allStatuses(app));
        assertEquals("60.02", app.column("transactions_recyclerview", "commission_total").get(0));
    }

    @Test
    public void statusFilterHoldsOnEveryPageAndClears() {
        Driver app = transactions().click("agent_trans_filter").select("comm_filter_status", 1).click("comm_filter_done");
        assertEquals(Collections.nCopies(13, "PENDING"), allStatuses(app));

        app.click("agent_trans_filter").select("comm_filter_status", 2).click("comm_filter_done");
        assertEquals(Collections.nCopies(26, "COMPLETE"), allStatuses(app));

        app.click("agent_trans_filter").click("comm_filter_clear_all").click("comm_filter_done");
        assertEquals(39, allStatuses(app).size());
    }

    @Test
    public void bundlesOpenTheirDetails() {
        Driver app = transactions().click("agent_trans_bundles_button");
        // The bundles button hides the transactions list on the same activity rather than opening
        // a new screen.
        assertEquals(View.GONE, app.view("transactions_recyclerview").getVisibility());
        assertEquals("[82.86, 6.41, 82.75, 74.29, 11.12]", app.column("agent_bundles_recyclerview", "bundle_quantity").toString());
        assertEquals("5.11", app.column("agent_bundles_recyclerview", "bundle_avg_fat").get(0));

        app.row("agent_bundles_recyclerview", 0, "bundle_details_button");
        assertEquals(AgentBundleDetailsActivity.class, app.activity().getClass());
        assertEquals("Rampur Centre", app.text("bundle_details_machine_name"));
        assertEquals("Below 4.0: Mohan Lal 3.7, Rajesh Verma 3.6, Anita Gupta 3.8", app.text("bundle_details_fat_exception"));
        // Each bundle here shows one exception kind: the first shows only the fat exception, and
        // the fourth shows only the total exception.
        assertEquals(View.GONE, app.view("bundle_details_total_exception_layout").getVisibility());
        assertEquals(10, app.rows("bundle_details_rv"));
        assertEquals(daysAgo(0), app.column("bundle_details_rv", "bundle_report_create_date").get(0));

        // Back returns with the bundle list still showing, so its row 3 can be opened.
        app.back().row("agent_bundles_recyclerview", 3, "bundle_details_button");
        assertEquals("37.15", app.text("bundle_details_total_exception"));
        assertEquals(View.GONE, app.view("bundle_details_fat_exception_layout").getVisibility());
        assertTrue(app.column("bundle_details_rv", "bundle_report_farmer_rate").contains("50.29"));
    }
}
