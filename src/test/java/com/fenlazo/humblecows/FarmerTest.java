/*
 * Drives the farmer's screens end to end. Before each test the server's data is reloaded and a
 * farmer sign-in is stored, and then each test launches the app and moves through the drawer,
 * lists, filters and dialogs with Driver. The tests assert on views, toasts and stored
 * preferences. Driver settles the main looper after every action, so each assertion sees the
 * screen after its requests are answered and any started activity is opened. The tests cover
 * paging to the end, server-side validation shown as toasts, edits that persist into a fresh
 * screen, and the language and logout paths.
 */
package com.fenlazo.humblecows;

import static com.fenlazo.humblecows.Driver.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.humblecows.activities.FarmerAgentActivity;
import com.fenlazo.humblecows.activities.FarmerDashboardActivity;
import com.fenlazo.humblecows.activities.FarmerMachineActivity;
import com.fenlazo.humblecows.activities.FarmerMyAccountActivity;
import com.fenlazo.humblecows.activities.FarmerReportsActivity;
import com.fenlazo.humblecows.activities.FarmerTransHistoryActivity;
import com.fenlazo.humblecows.activities.SelectLanguageActivity;
import com.fenlazo.humblecows.activities.TransactionDetailActivity;
import com.fenlazo.humblecows.storage.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class FarmerTest {

    /**
     * Uses the same zone as Driver.daysAgo, so the dates built here and those from daysAgo name
     * the same days.
     */
    private static final ZoneId INDIA = ZoneId.of("Asia/Kolkata");

    @Before
    public void freshData() throws IOException {
        Driver.server().reload();
        // Storing the sign-in here lets every test start from Driver.launch, which the dashboard
        // test checks lands on the farmer dashboard.
        Driver.signedIn("farmer", "farmer-key-1", "Ramesh Kumar", "9876500001", "FR001");
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which the avatar check reads back
     * from a bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardShowsHeaderChartAndLatestCollections() {
        Driver app = Driver.launch();

        assertEquals(FarmerDashboardActivity.class, app.activity().getClass());
        assertEquals("Ramesh Kumar", app.text("nav_header_name_tv"));
        assertEquals("9876500001", app.text("nav_header_mobile_no_tv"));
        assertEquals("FR001", app.text("nav_header_farmer_code_tv"));
        ImageView avatar = app.view("nav_header_imageview");
        Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));
        // The avatar must already be laid out, since its width and height size the bitmap. The
        // test reads one pixel, centred across and an eighth of the way down.
        assertEquals(Color.BLACK, drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 8));

        List<PointValue> points = app.<LineChartView>view("chart_top").getLineChartData().getLines().get(0).getValues();
        assertEquals(7, points.size());
        // today: 9.69 L in the morning and 6.95 L in the evening
        assertEquals("16.64 .Lt", new String(points.get(6).getLabelAsChars()));

        assertEquals(10, app.rows("dashboard_reports_rv"));
        // Row 0 is today's evening collection, the same 6.95 that makes up part of the chart's
        // last point.
        assertEquals("Evening", app.column("dashboard_reports_rv", "farmer_report_shift").get(0));
        assertEquals("6.95", app.column("dashboard_reports_rv", "farmer_report_quantity").get(0));
    }

    @Test
    public void machineShowsItsAgentWhoseNameOpensTheAgentScreen() {
        Driver app = Driver.launch().drawer("machine_item");

        assertEquals(FarmerMachineActivity.class, app.activity().getClass());
        assertEquals("Rampur Centre", app.text("farmer_mc_machine_name"));
        assertEquals("Master", app.text("farmer_mc_machine_role"));
        assertEquals("Mahesh Yadav", app.text("farmer_mc_agent_name"));

        app.click("farmer_mc_agent_name");
        assertEquals(FarmerAgentActivity.class, app.activity().getClass());
        assertEquals("AG001", app.text("farmer_agent_code"));
        assertEquals("mahesh@example.com", app.text("farmer_agent_email"));
        assertEquals("Rampur Centre", app.text("farmer_agent_m_c_name"));

        // Driver follows both new activity starts and finishes, so this check holds however the
        // app returns to the machine screen.
        assertEquals(FarmerMachineActivity.class, app.click("farmer_agent_m_c_name").activity().getClass());
    }

    @Test
    public void editedProfileShowsOnReturnAndIsKept() {
        Driver app = Driver.launch().drawer("account_details_item");
        assertEquals(FarmerMyAccountActivity.class, app.activity().getClass());
        assertEquals("Punjab National Bank", app.text("farmer_bank_name"));

        app.click("farmer_acc_details_edit").type("edit_profile_name", "Mahesh Chand")
                .type("edit_profile_email", "ramesh.chand@example.com").click("edit_profile_save");

        assertEquals("Info updated successfully.", Driver.toast());
        assertEquals(FarmerMyAccountActivity.class, app.activity().getClass());
        assertEquals("Mahesh Chand", app.text("farmer_acc_details_name"));
        assertEquals("ramesh.chand@example.com", app.text("farmer_acc_details_email"));
        assertEquals("Mahesh Chand", app.text("nav_header_name_tv"));
        // The stored first letter follows the edited name, changing from R to M.
        assertEquals("M", MySharedPreferences.getInstance(app.activity()).getKey("farmer_name_first_letter"));

        // A fresh Driver builds a new activity, so the name must come from saved data rather than
        // from the screen that was edited.
        Driver again = Driver.open(FarmerMyAccountActivity.class);
        assertEquals("Mahesh Chand", again.text("farmer_acc_details_name"));
    }

    @Test
    public void reportsPageToTheEnd() {
        Driver app = Driver.launch().drawer("reports_item");
        assertEquals(FarmerReportsActivity.class, app.activity().getClass());
        assertEquals(10, app.rows("farmer_reports_recyclerview"));

        // If each load adds ten rows, four more loads reach 50. A later scroll then finds nothing
        // new and raises the end-of-list toast.
        for (int i = 0; i < 6; i++) {
            app.scrollToEnd("farmer_reports_recyclerview");
        }

        assertEquals(50, app.rows("farmer_reports_recyclerview"));
        assertEquals("No more reports", Driver.toast());
    }

    @Test
    public void filterShowsOnlyTheChosenRangeWithItsDatesAsTags() {
        Driver app = Driver.launch().drawer("reports_item").click("farmer_reports_filter_button")
                .date("reports_filter_from_date", daysAgo(3))
                .date("reports_filter_to_date", daysAgo(1))
                .click("reports_filter_done");

        // The list shows dates as dd MMM yyyy. Formatting in India time keeps each day from
        // shifting with the JVM's default zone.
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy");
        shown.setTimeZone(TimeZone.getTimeZone(INDIA));
        List<String> expected = new ArrayList<>();
        for (int days = 1; days <= 3; days++) {
            expected.add(shown.format(java.util.Date.from(LocalDate.now(INDIA).minusDays(days).atStartOfDay(INDIA).toInstant())));
        }
        // days 3 and 2 have both shifts, yesterday only the morning
        assertEquals(5, app.rows("farmer_reports_recyclerview"));
        // Both sides are compared as sets because a day with two shifts gives two rows: the five
        // rows collapse to three dates, and their order is not checked.
        assertEquals(new TreeSet<>(expected), new TreeSet<>(app.column("farmer_reports_recyclerview", "farmer_report_create_time")));

        ViewGroup tags = app.view("farmer_reports_tag_layout");
        List<String> tagTexts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            tagTexts.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        // The tags come in the order From then To, in daysAgo's dd-MM-yyyy form.
        assertEquals(Arrays.asList("From " + daysAgo(3), "To " + daysAgo(1)), tagTexts);
    }

    @Test
    public void serverErrorsShowAsToasts() {
        // The empty name reaches the server, and its validation message comes back as the toast
        // while the shown name stays unchanged.
        Driver app = Driver.launch().drawer("account_details_item")
                .click("farmer_acc_details_edit").type("edit_profile_name", "").click("edit_profile_save");
        assertEquals("The name field is required.", Driver.toast());
        assertEquals("Ramesh Kumar", app.text("farmer_acc_details_name"));

        // A range from one day back to three days back is reversed, which the server rejects.
        Driver.open(FarmerReportsActivity.class).click("farmer_reports_filter_button")
                .date("reports_filter_from_date", daysAgo(1))
                .date("reports_filter_to_date", daysAgo(3))
                .click("reports_filter_done");
        assertEquals("The to-date must be a date after or equal to from-date.", Driver.toast());
    }

    @Test
    public void transactionHistoryPagesToTheEnd() {
        Driver app = Driver.launch().drawer("trans_history_item");
        assertEquals(FarmerTransHistoryActivity.class, app.activity().getClass());
        assertEquals(10, app.rows("farmer_reports_recyclerview"));
        assertEquals(daysAgo(19) + " – " + daysAgo(10),
                app.column("farmer_reports_recyclerview", "farmer_trans_period").get(0));

        // settle only runs tasks that are already due, so waitFor advances the clock past the
        // paging delay before settling.
        app.scrollToEnd("farmer_reports_recyclerview").waitFor(Duration.ofSeconds(3));
        // The second load adds only 2 rows, for 12 in all. The next scroll gets nothing more,
        // shows a toast and leaves the list at 12.
        assertEquals(12, app.rows("farmer_reports_recyclerview"));

        app.scrollToEnd("farmer_reports_recyclerview").waitFor(Duration.ofSeconds(3));
        assertEquals("No more posts", Driver.toast());
        assertEquals(12, app.rows("farmer_reports_recyclerview"));
    }

    @Test
    public void transactionDetailShowsTotalsAndAdjustments() {
        // A null view name clicks the whole row.
        Driver app = Driver.launch().drawer("trans_history_item").row("farmer_reports_recyclerview", 0, null);

        assertEquals(TransactionDetailActivity.class, app.activity().getClass());
        assertEquals("120.04", app.text("quantityTv"));
        assertEquals("₹6140.68", app.text("resportTotalAmtTv"));
        assertEquals("₹850.00", app.text("productAmtTv"));
        // The adjustment amount is the net of the two adjustment rows: 120 added minus 50 deducted
        // gives 70.
        assertEquals("₹ 70.0", app.text("adjustmentAmtTv"));
        // 6140.68 - 850 products - 50 deducted + 120 added
        assertEquals("₹ 5360.68", app.text("netPayableAmtTv"));
        assertEquals(2, app.rows("adjustmentRecycler"));

        app.back().row("farmer_reports_recyclerview", 1, null);
        assertEquals(View.VISIBLE, app.view("noDataTv").getVisibility());
        assertEquals("₹ 5779.91", app.text("netPayableAmtTv"));
    }

    @Test
    public void languageSwitchesFromTheMenuAndLogoutFromTheDrawer() {
        // Switching language keeps the same activity on top, and its action bar title comes back
        // in Hindi.
        Driver app = Driver.launch().drawer("machine_item").menu("hindi_item");
        assertEquals(FarmerMachineActivity.class, app.activity().getClass());
        assertEquals("hi", MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getKey("selected_language"));
        assertEquals("मशीन", ((AppCompatActivity) app.activity()).getSupportActionBar().getTitle());

        // Logout asks for confirmation in a dialog. Choosing yes removes the farmer key and ends
        // on the language selection screen.
        app.drawer("logout_item").click("logout_dialog_yes");
        assertEquals(SelectLanguageActivity.class, app.activity().getClass());
        assertNull(MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getKey("farmer_api_key"));
    }
}
