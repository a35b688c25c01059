/*
 * Drives the admin side of the app through its screens under Robolectric. Each test reloads the
 * server's data, stores an admin sign-in and launches the app. It then clicks, types and scrolls
 * by view id through Driver, asserting on texts, row counts and toasts. Tests that change data
 * re-check it after the screen reloads, so they cover both the list update and the server round
 * trip.
 */
package com.fenlazo.humblecows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.humblecows.activities.AdminAddBuyerActivity;
import com.fenlazo.humblecows.activities.AdminAddMachineActivity;
import com.fenlazo.humblecows.activities.AdminAddProductActivity;
import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.activities.AdminMachineRatesActivity;
import com.fenlazo.humblecows.fragments.AdminBuyersListFragment;
import com.fenlazo.humblecows.fragments.AdminDashboardFragment;
import com.fenlazo.humblecows.fragments.AdminMachinesFragment;
import com.fenlazo.humblecows.fragments.AdminProductListFragment;
import com.fenlazo.humblecows.fragments.AdminProductStockFragment;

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

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * Today in Indian time, matching the GMT+5:30 zone the app formats dates in, so expected dates
     * agree even near midnight UTC.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Kolkata"));

    /**
     * Runs before every test, so counts such as the 14 machines hold even after another test added
     * or deleted one.
     */
    @Before
    public void freshData() throws IOException {
        Driver.server().reload();
        Driver.signedIn("admin", "admin-key-1", "Suresh Patel", "9876520001", null);
    }

    @Test
    public void homeShowsOneDashboardAndEachDrawerItemOpensItsSection() {
        Driver app = Driver.launch();
        // Exactly one child in the container means the home screen shows one dashboard, not a
        // second one stacked on top.
        assertEquals(1, ((ViewGroup) app.view("parent")).getChildCount());
        assertEquals("Suresh Patel", app.text("nav_header_name_tv"));

        String[] items = {"machine_item", "product_list_item", "buyers_list_item", "product_stock_item", "dashboard_item"};
        Class<?>[] sections = {AdminMachinesFragment.class, AdminProductListFragment.class,
                AdminBuyersListFragment.class, AdminProductStockFragment.class, AdminDashboardFragment.class};
        // items and sections are parallel arrays. dashboard_item comes last, so the loop also
        // checks returning to the dashboard from another section.
        for (int i = 0; i < items.length; i++) {
            assertEquals(sections[i], section(app.drawer(items[i])).getClass());
        }
        assertEquals(AdminAddBuyerActivity.class, app.drawer("add_buyer_item").activity().getClass());
        assertEquals(AdminAddProductActivity.class, app.back().drawer("add_product_item").activity().getClass());
        assertEquals(AdminAddMachineActivity.class, app.back().drawer("add_machine_item").activity().getClass());
    }

    @Test
    public void dashboardShowsCountsTodaysLitresAndTheListsLatestFirst() {
        Driver app = Driver.launch();

        assertEquals("14", app.text("total_machines"));
        assertEquals("14", app.text("total_farmers"));
        assertEquals("188.74", app.text("last_day_quantity"));
        assertEquals(14, app.rows("dashboard_reports_rv"));
        // Row 0 carries today's date in dd MMM yyyy form and shift E, which shows the reports list
        // is ordered latest first.
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)),
                app.cell("dashboard_reports_rv", 0, "report_date"));
        assertEquals("E", app.cell("dashboard_reports_rv", 0, "report_shift"));
        // The full English month name, a space and the year, as the purchase and sell rows label
        // their month. Row 0 being the current month shows those lists are latest first too.
        String month = TODAY.getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + TODAY.getYear();
        assertEquals(month, app.cell("dashboard_purchase_rv", 0, "milk_date"));
        assertEquals(month, app.cell("dashboard_sell_rv", 0, "milk_date"));
    }

    @Test
    public void machinesListPagesToTheLastMachine() {
        Driver app = Driver.launch().drawer("machine_item");
        // The first page holds ten machines, and row 0 is a master.
        assertEquals(10, app.rows("machines"));
        assertEquals("Master", app.cell("machines", 0, "machine_role"));

        // the last page's few rows may end near the list's end, which asks once more and finds no more
        app.scrollToEnd("machines").waitFor(Duration.ofSeconds(3)).waitFor(Duration.ofSeconds(3));

        // After the further pages all fourteen machines are listed, and row 12 is also a master.
        assertEquals(14, app.rows("machines"));
        assertEquals("Sonpur Centre", app.cell("machines", 13, "machine_name"));
        assertEquals("Master", app.cell("machines", 12, "machine_role"));
        // a master's row, reused for an ordinary machine as the list scrolls, loses its label
        View reused = row(app, "machines", 12);
        // Binds adapter position 13, an ordinary machine, into the holder still showing master row
        // 12, as recycling would.
        app.list("machines").getAdapter().bindViewHolder(app.list("machines").getChildViewHolder(reused), 13);
        // An empty label proves the adapter clears the role text for non-master rows instead of
        // only setting it for masters.
        assertEquals("", ((TextView) reused.findViewById(R.id.machine_role)).getText().toString());
    }

    @Test
    public void newMachineKeepsEveryRateRow() {
        Driver app = Driver.launch().drawer("add_machine_item").type("machine_code", "MC015")
                .type("machine_name", "Rasulpur Centre").type("machine_location", "Rasulpur")
                .click("add_rate").click("add_rate");
        // fill puts the name in each row's name field and the number in every other field. Row 1
        // therefore gets 7.5 everywhere before its cow min fat is cleared.
        fill(row(app, "rates", 0), "Standard", "6.5");
        fill(row(app, "rates", 1), "Winter", "7.5");
        ((EditText) row(app, "rates", 1).findViewById(R.id.cow_min_fat)).setText("");

        app.click("save");
        // The server names the failing row by its zero-based index, here [1]. The activity stays
        // open, so the entries are kept.
        assertEquals("The cow min fat[1] field is required.", Driver.toast());
        assertEquals(AdminAddMachineActivity.class, app.activity().getClass());

        ((EditText) row(app, "rates", 1).findViewById(R.id.cow_min_fat)).setText("3.5");
        app.click("save").waitFor(Duration.ofSeconds(2));
        assertEquals("Machine added successfully", Driver.toast());

        app.drawer("machine_item").scrollToEnd("machines").waitFor(Duration.ofSeconds(3));
        // The new machine lands at position 14, after the fourteen that freshData loads.
        assertEquals("Rasulpur Centre", app.cell("machines", 14, "machine_name"));
        app.row("machines", 14, "view_rates");
        assertEquals(2, app.rows("rates"));
        assertEquals("Standard", app.cell("rates", 0, "rate_name"));
        // Row 1 keeps its own values: 7.5 from fill, and 3.5 for cow min fat, which was typed
        // after fill.
        assertEquals("7.5", app.cell("rates", 1, "cow_fat_price"));
        assertEquals("3.5", app.cell("rates", 1, "cow_min_fat"));
    }

    @Test
    public void editedMachineChangesInPlaceAndStays() {
        Driver app = Driver.launch().drawer("machine_item").row("machines", 1, "edit")
                .type("machine_name", "Sitapur North").type("machine_location", "Sitapur East").click("save");

        assertEquals("Machine updated successfully", Driver.toast());
        assertEquals("Sitapur North", app.cell("machines", 1, "machine_name"));
        // Leaving for the dashboard and coming back reloads the list, so the new location must
        // have reached the server.
        app.drawer("dashboard_item").drawer("machine_item");
        assertEquals("Sitapur East", app.cell("machines", 1, "machine_location"));
    }

    @Test
    public void refusedMachineEditLeavesTheDialogOpenAndTheRowAsItWas() {
        Driver app = Driver.launch().drawer("machine_item").row("machines", 1, "edit")
                .type("machine_code", "MC003").click("save");
        // MC003 already belongs to another machine, so the code is refused as taken.
        assertEquals("The machine code has already been taken.", Driver.toast());

        app.type("machine_code", "MC002").type("machine_name", "").click("save");
        assertEquals("The name field is required.", Driver.toast());
        // machine_name still resolving to an EditText shows the edit dialog stays open after the
        // refusal.
        assertTrue(app.view("machine_name") instanceof EditText);
        assertEquals("Sitapur Centre", app.cell("machines", 1, "machine_name"));
    }

    @Test
    public void deletedMachineLeavesTheListAndTheServer() {
        Driver app = Driver.launch().drawer("machine_item").row("machines", 1, "delete").click("logout_dialog_yes");

        assertEquals("Machine deleted successfully", Driver.toast());
        // Row 1 now holds the machine that was at position 2.
        assertEquals("Lakhanpur Centre", app.cell("machines", 1, "machine_name"));
        app.drawer("dashboard_item");
        // The dashboard count drops from 14 to 13, so the delete reached the server and not only
        // the list.
        assertEquals("13", app.text("total_machines"));
    }

    @Test
    public void machineRatesListEachChart() {
        Driver app = Driver.launch().drawer("machine_item").row("machines", 0, "view_rates");

        assertEquals(AdminMachineRatesActivity.class, app.activity().getClass());
        assertEquals("Machine Rates", ((AppCompatActivity) app.activity()).getSupportActionBar().getTitle());
        assertEquals(2, app.rows("rates"));
        assertEquals("Winter", app.cell("rates", 1, "rate_name"));
        // The buffalo max fat is printed in decimal form, 10.0.
        assertEquals("10.0", app.cell("rates", 1, "buffalo_max_fat"));
    }

    @Test
    public void addedRateShowsOnReturn() {
        // add_incentive adds incentive fields to the form. The fill below walks the whole
        // content_layout, so those fields get a number too.
        Driver app = Driver.launch().drawer("machine_item").row("machines", 0, "view_rates").click("add_rate")
                .click("add_incentive");
        fill(app.activity().findViewById(R.id.content_layout), "Summer", "6.9");
        app.click("save").waitFor(Duration.ofSeconds(2));

        assertEquals("Rate added successfully", Driver.toast());
        assertEquals(AdminMachineRatesActivity.class, app.activity().getClass());
        assertEquals(3, app.rows("rates"));
        assertEquals("Summer", app.cell("rates", 2, "rate_name"));
    }

    @Test
    public void editedRateShowsOnReturnWithItsExpiryDate() {
        Driver app = Driver.launch().drawer("machine_item").row("machines", 0, "view_rates").row("rates", 1, "rate_edit");
        // The edit form opens with the chart's stored expiry date in dd-MM-yyyy form.
        assertEquals("03-07-2026", app.text("expiry_date"));

        // Ten days ahead in Indian time, in the same dd-MM-yyyy form as the app's date fields.
        String expiry = TODAY.plusDays(10).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        app.type("cow_fat_price", "7.1").date("expiry_date", expiry).click("save").waitFor(Duration.ofSeconds(2));

        assertEquals("Rate updated successfully", Driver.toast());
        assertEquals("7.1", app.cell("rates", 1, "cow_fat_price"));
        // Reopening the edit form shows the saved expiry, so it was stored and not only displayed.
        assertEquals(expiry, app.row("rates", 1, "rate_edit").text("expiry_date"));
    }

    /**
     * The fragment now in the home screen's parent container, which is the section a drawer item
     * opened.
     */
    private static Fragment section(Driver app) {
        return ((AdminHomeActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.parent);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this only
     * works for rows on screen.
     */
    private static View row(Driver app, String list, int position) {
        return app.list(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the name into the rate form's name field and the number into each of its other fields. */
    private static void fill(View view, String name, String number) {
        // Depth-first walk: EditTexts are filled, ViewGroups are searched, and any other view is
        // skipped.
        if (view instanceof EditText) {
            ((EditText) view).setText(view.getId() == R.id.name ? name : number);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fill(((ViewGroup) view).getChildAt(i), name, number);
            }
        }
    }
}
