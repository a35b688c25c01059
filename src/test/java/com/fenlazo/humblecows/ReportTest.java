/*
 * Walks the admin's report screens through Driver: the per-machine collection report, milk
 * purchased, milk sold, and profit and loss. Each test first reloads the server's data in the
 * @Before step, so row counts and amounts are checked against the same data every time. Expected
 * dates come from TODAY and Driver.daysAgo, so the date filters move with the day the tests run.
 * Each test chains Driver calls that click, pick dates and spinner positions, and then reads list
 * rows, cells, toasts and the action bar title of the activity it reached.
 */
package com.fenlazo.humblecows;

import static com.fenlazo.humblecows.Driver.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenlazo.humblecows.activities.AdminMilkPurchasedFilterActivity;
import com.fenlazo.humblecows.activities.AdminMilkSoldFilterActivity;
import com.fenlazo.humblecows.activities.AdminProfitLossActivity;
import com.fenlazo.humblecows.activities.AdminReportsFilterActivity;
import com.fenlazo.humblecows.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

/** The admin's machine report, milk purchased, milk sold and profit and loss. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Computed once, in a fixed zone, so the expected day and month do not depend on the default
     * time zone of the machine running the tests.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Kolkata"));

    /**
     * JUnit runs this before every test, so a test that changes data cannot change what a later
     * test sees.
     */
    @Before
    public void freshData() throws IOException {
        Driver.server().reload();
    }

    /**
     * Stores an admin sign-in before launching, so launch opens the admin home screen rather than
     * language selection, as SignInTest also checks.
     */
    private static Driver admin() {
        Driver.signedIn("admin", "admin-key-1", "Suresh Patel", "9876520001", null);
        return Driver.launch();
    }

    /** The month and year of that many days before today, as a milk row shows them. */
    private static String month(int daysAgo) {
        LocalDate day = TODAY.minusDays(daysAgo);
        // The full English month name, a space and the year, which is the label a milk row carries
        // for its month.
        return day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day.getYear();
    }

    private static String title(Driver app) {
        // The cast gives access to the support action bar. If the activity has no action bar,
        // getSupportActionBar returns null and the test fails with a NullPointerException.
        return ((AppCompatActivity) app.activity()).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void machineReportListsThatMachinesCollectionsInTheRange() {
        // Opens the filter, sets a two-day range ending yesterday, picks machine spinner position
        // 1 and confirms.
        Driver app = admin().click("reports_filter").date("reports_filter_from_date", daysAgo(2))
                .date("reports_filter_to_date", daysAgo(1)).select("machine_spinner", 1).click("reports_filter_done");

        assertEquals(AdminReportsFilterActivity.class, app.activity().getClass());
        assertEquals("Filtered Reports", title(app));
        // Sitapur Centre's two shifts of two farmers on each of the two days, newest first
        assertEquals(8, app.rows("reports_rv"));
        // The pattern has no zero padding, so the fifth day of the third month prints as 5-3
        // followed by the year.
        String dayFormat = "d-M-yyyy";
        // Rows run newest first, so row 0 is yesterday's evening shift and row 7, the last of the
        // 8, is the morning shift two days ago.
        assertEquals(TODAY.minusDays(1).format(DateTimeFormatter.ofPattern(dayFormat)), app.cell("reports_rv", 0, "report_date"));
        assertEquals("E", app.cell("reports_rv", 0, "report_shift"));
        assertEquals("4.70", app.cell("reports_rv", 0, "report_fat"));
        assertEquals("3.59", app.cell("reports_rv", 0, "report_quantity"));
        assertEquals(TODAY.minusDays(2).format(DateTimeFormatter.ofPattern(dayFormat)), app.cell("reports_rv", 7, "report_date"));
        assertEquals("M", app.cell("reports_rv", 7, "report_shift"));
    }

    @Test
    public void milkPurchasedSumsTheMachinesLitresAndPriceByMonth() {
        Driver app = admin().click("milk_purchased_filter").date("reports_filter_from_date", daysAgo(1))
                .date("reports_filter_to_date", daysAgo(1)).click("reports_filter_done");

        assertEquals(AdminMilkPurchasedFilterActivity.class, app.activity().getClass());
        // Rampur Centre, the first machine, bought 137.54 litres for 7,241.18 that day
        assertEquals(1, app.rows("milk_purchased_rv"));
        assertEquals(month(1), app.cell("milk_purchased_rv", 0, "milk_date"));
        assertEquals("137.54", app.cell("milk_purchased_rv", 0, "milk_quantity"));
        // The price is grouped with commas every three digits and keeps two decimals.
        assertEquals("7,241.18", app.cell("milk_purchased_rv", 0, "milk_total_price"));
        // an amount of ten lakh or more keeps its paise
        assertEquals("1,234,567.89", Util.indianCurrencyFormat("1234567.89"));
    }

    @Test
    public void milkSoldListsTheChosenBuyersSalesUnderItsOwnTitle() {
        Driver app = admin().click("milk_sold_filter");
        // Before filtering, the heading reads Buyer, so spinner position 1 picks a buyer here
        // rather than a machine.
        assertEquals("Buyer", app.text("heading_tv"));

        app.date("reports_filter_from_date", daysAgo(3)).date("reports_filter_to_date", daysAgo(3))
                .select("machine_spinner", 1).click("reports_filter_done");

        assertEquals(AdminMilkSoldFilterActivity.class, app.activity().getClass());
        assertEquals("Filtered Milk Sold", title(app));
        // Mother Farm Foods' one sale of that day
        assertEquals(1, app.rows("milk_purchased_rv"));
        assertEquals(month(3), app.cell("milk_purchased_rv", 0, "milk_date"));
        assertEquals("280.76", app.cell("milk_purchased_rv", 0, "milk_quantity"));
        assertEquals("13,796.55", app.cell("milk_purchased_rv", 0, "milk_total_price"));
    }

    @Test
    public void profitLossListsDaysAndShowsADaysDetails() {
        Driver app = admin().click("profit_loss_card");

        assertEquals(AdminProfitLossActivity.class, app.activity().getClass());
        // Only the first page of 10 days is loaded at first, with today in row 0, and its from and
        // to dates are the same single day.
        assertEquals(10, app.rows("profit_loss_rv"));
        assertEquals(daysAgo(0), app.cell("profit_loss_rv", 0, "from_date"));
        assertEquals(daysAgo(0), app.cell("profit_loss_rv", 0, "to_date"));
        assertEquals("-207.99", app.cell("profit_loss_rv", 0, "profit_loss"));

        // Taps the view_details child of row 0, which opens that day's breakdown.
        app.row("profit_loss_rv", 0, "view_details");
        // The expected figures fit together. Fat change is 8.41 - 9.52 = -1.11 and SNF change is
        // 15.57 - 16.23 = -0.66. The average rates are 9,760.87 / 188.74 ≈ 51.72 and 9,552.88 /
        // 178.96 ≈ 53.38. The profit is 9,552.88 - 9,760.87 = -207.99, which matches row 0 of the
        // list.
        String[][] details = {{"bought_fat", "9.52"}, {"sell_fat", "8.41"}, {"inc_dec_in_fat", "-1.11"},
                {"bought_snf", "16.23"}, {"sell_snf", "15.57"}, {"inc_dec_in_snf", "-0.66"},
                {"bought_quantity", "188.74"}, {"total_bought_price", "9,760.87"}, {"bought_avg_rate", "51.72"},
                {"sell_quantity", "178.96"}, {"total_sell_price", "9,552.88"}, {"sell_avg_rate", "53.38"},
                {"profit_loss", "-207.99"}};
        for (String[] detail : details) {
            // The view id is passed as the assertion message, so a failure names the field that
            // differed.
            assertEquals(detail[0], detail[1], app.text(detail[0]));
        }

        // The reference is taken before the click, so the same view can still be checked once the
        // done button has closed the details.
        View done = app.view("report_done");
        app.click("report_done");
        assertFalse(done.isShown());
    }

    @Test
    public void loadingMoreAddsTheNextPageUntilAllAreLoaded() {
        Driver app = admin().click("profit_loss_card");

        // Each scroll to the end loads one more page of 10 one-day rows, so row 10 is ten days ago
        // and the list grows to 20 and then 30 rows.
        app.scrollToEnd("profit_loss_rv").waitFor(Duration.ofSeconds(3));
        assertEquals(20, app.rows("profit_loss_rv"));
        assertEquals(daysAgo(0), app.cell("profit_loss_rv", 0, "from_date"));
        assertEquals(daysAgo(10), app.cell("profit_loss_rv", 10, "from_date"));

        app.scrollToEnd("profit_loss_rv").waitFor(Duration.ofSeconds(3));
        assertEquals(30, app.rows("profit_loss_rv"));
        assertEquals(daysAgo(29), app.cell("profit_loss_rv", 29, "from_date"));

        app.scrollToEnd("profit_loss_rv").waitFor(Duration.ofSeconds(3));
        // A third scroll adds nothing: the app shows a toast and the count stays at 30.
        assertEquals("All reports loaded", Driver.toast());
        assertEquals(30, app.rows("profit_loss_rv"));
    }

    @Test
    public void theDateRangeIsOptionalMustRunForwardAndMayHoldNothing() {
        // the dialog stays open behind the report, so each back returns to it
        Driver app = admin().click("reports_filter").select("machine_spinner", 1).click("reports_filter_done");
        // With no dates set, the whole history of machine 1 is listed.
        assertEquals(104, app.rows("reports_rv"));

        // A start date after the end date is rejected with a toast, and the list shows no rows.
        app.back().date("reports_filter_from_date", daysAgo(1)).date("reports_filter_to_date", daysAgo(2))
                .click("reports_filter_done");
        assertEquals("The end date must be a date after or equal to the start date.", Driver.toast());
        assertEquals(0, app.rows("reports_rv"));

        // A valid range with no collections gives zero rows and makes the no_reports view visible.
        app.back().date("reports_filter_from_date", daysAgo(40)).date("reports_filter_to_date", daysAgo(35))
                .click("reports_filter_done");
        assertEquals(0, app.rows("reports_rv"));
        assertEquals(View.VISIBLE, app.view("no_reports").getVisibility());

        // Clearing all filters drops both dates, so the result matches the unfiltered count again.
        app.back().click("reports_filter_clear_all").click("reports_filter_done");
        assertEquals(104, app.rows("reports_rv"));
    }
}
