/*
 * Drives the admin's product, stock and buyer screens through Driver, and checks both what the
 * screens show and what the server returns on a later reload. Before each test, the @Before step
 * reloads the server's data, stores an admin sign-in and launches the app into the shared app
 * field. The tests add, edit and delete items, then reopen the list from the drawer to confirm
 * that the change persisted. Paging is checked by scrolling each list to its end, and form checks
 * by reading the toasts shown for short or missing fields.
 */
package com.fenlazo.humblecows;

import static com.fenlazo.humblecows.Driver.daysAgo;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.view.View;

import com.fenlazo.humblecows.activities.AdminAddBuyerActivity;
import com.fenlazo.humblecows.activities.AdminEditBuyerActivity;
import com.fenlazo.humblecows.activities.AdminHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

/** The admin's products, stock and buyers, through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    private Driver app;

    /**
     * Data is reloaded first, and the sign-in is stored before launch, so the app opens signed in
     * as admin on fresh data.
     */
    @Before
    public void signedInAdmin() throws IOException {
        Driver.server().reload();
        Driver.signedIn("admin", "admin-key-1", "Suresh Patel", "9876520001", null);
        app = Driver.launch();
    }

    @Test
    public void productListPagesNewestFirst() {
        app.drawer("product_list_item");
        // The first page holds 10 of the 12 products, newest first, with quantities and prices
        // shown with two decimals.
        assertEquals(10, app.rows("product_list"));
        assertEquals("Buttermilk 500ml", app.cell("product_list", 0, "product_name"));
        assertEquals("60.00", app.cell("product_list", 1, "product_quantity"));
        assertEquals("Lucknow Store", app.cell("product_list", 1, "product_location"));

        // One scroll loads the remaining 2 products. A further scroll finds none and shows a toast
        // instead.
        app.scrollToEnd("product_list").waitFor(Duration.ofSeconds(3));
        assertEquals(12, app.rows("product_list"));
        assertEquals("Cattle Feed 50kg", app.cell("product_list", 11, "product_name"));
        assertEquals("90.00", app.cell("product_list", 11, "product_quantity"));
        app.scrollToEnd("product_list").waitFor(Duration.ofSeconds(3));
        assertEquals("All products loaded", Driver.toast());
    }

    @Test
    public void addedProductHeadsTheList() {
        // Location spinner position 1 is the location that row 0 must show afterwards.
        app.drawer("add_product_item").type("product_name", "Cheese 200g").type("product_price", "150")
                .type("product_hsn_code", "0406").type("product_gst", "12").select("product_location", 1).click("add");
        assertEquals("Product added successfully.", Driver.toast());

        // The short wait comes before reopening the list from the drawer, and the list still sits
        // within the admin home activity.
        app.waitFor(Duration.ofSeconds(1)).drawer("product_list_item");
        assertEquals(AdminHomeActivity.class, app.activity().getClass());
        assertEquals("Cheese 200g", app.cell("product_list", 0, "product_name"));
        // A price typed as 150 comes back from the list formatted to two decimals.
        assertEquals("150.00", app.cell("product_list", 0, "product_price"));
        assertEquals("Kanpur Store", app.cell("product_list", 0, "product_location"));
    }

    @Test
    public void addProductWithoutANameShowsTheServersError() {
        app.drawer("add_product_item").type("product_price", "150").click("add");
        assertEquals("The name field is required.", Driver.toast());
    }

    @Test
    public void editedProductChangesInPlaceAndStays() {
        app.drawer("product_list_item").row("product_list", 1, "edit");
        assertEquals("Lassi 200ml", app.text("product_name"));
        // Location spinner position 0 is the location the edited row must show.
        app.type("product_name", "Lassi 250ml").type("product_price", "25").select("product_location", 0).click("save");

        assertEquals("Product updated successfully.", Driver.toast());
        // The row is updated in place right after saving, before any reload.
        assertEquals("Lassi 250ml", app.cell("product_list", 1, "product_name"));
        assertEquals("Anand Depot", app.cell("product_list", 1, "product_location"));
        // Reopening the list reloads it, so the price and location checks below confirm that the
        // server kept the edit.
        app.drawer("product_list_item");
        assertEquals("25.00", app.cell("product_list", 1, "product_price"));
        assertEquals("Anand Depot", app.cell("product_list", 1, "product_location"));
    }

    @Test
    public void deletedProductLeavesTheList() {
        // The delete confirmation's yes button has the id logout_dialog_yes. After it, the former
        // row 1 heads the list, both right away and after a reload.
        app.drawer("product_list_item").row("product_list", 0, "delete").click("logout_dialog_yes");

        assertEquals("Product deleted successfully.", Driver.toast());
        assertEquals("Lassi 200ml", app.cell("product_list", 0, "product_name"));
        app.drawer("product_list_item");
        assertEquals("Lassi 200ml", app.cell("product_list", 0, "product_name"));
    }

    @Test
    public void stockNeedsADateAndCountsUpToThatDay() {
        app.drawer("product_stock_item").click("search");
        // Searching without a date only shows a toast and keeps the result card hidden.
        assertEquals("Please select a date", Driver.toast());
        assertEquals(View.GONE, app.view("card_view").getVisibility());

        // Picks product spinner position 11, then compares stock as of two different days.
        app.select("product_list", 11).date("date", daysAgo(5)).click("search");
        assertEquals("50", app.text("old_quantity"));
        assertEquals("20", app.text("quantity_sold"));
        assertEquals("100", app.text("quantity_in_stock"));
        app.date("date", daysAgo(3)).click("search");
        assertEquals("0", app.text("old_quantity"));
        assertEquals("100", app.text("quantity_in_stock"));
    }

    @Test
    public void aFailedStockSearchLeavesNoProductToPickThatIsGone() {
        app.drawer("product_stock_item").date("date", daysAgo(5));
        // another admin deletes the first product, the one picked, meanwhile
        Driver.launch().drawer("product_list_item").row("product_list", 0, "delete").click("logout_dialog_yes");

        app.click("search");
        assertEquals("The selected product id is invalid.", Driver.toast());
        // After the server rejects the search, the product spinner in the first app is left with
        // no entries.
        assertEquals(0, app.<Spinner>view("product_list").getCount());
    }

    @Test
    public void buyersListPages() {
        app.drawer("buyers_list_item");
        // Buyers page like products: 10 rows at first, then 12 after one more page.
        assertEquals(10, app.rows("buyers_list"));
        assertEquals("Amul Dairy Co-op", app.cell("buyers_list", 0, "buyer_name"));
        assertEquals("Anand", app.cell("buyers_list", 0, "buyer_bank_branch"));

        app.scrollToEnd("buyers_list").waitFor(Duration.ofSeconds(3));
        assertEquals(12, app.rows("buyers_list"));
        assertEquals("Buyer 12 Traders", app.cell("buyers_list", 11, "buyer_name"));
    }

    /**
     * Fills every buyer field. Contact and GSTIN are parameters so a test can make either one too
     * short.
     */
    private Driver fillBuyer(String contact, String gstin) {
        return app.type("buyer_name", "Krishna Milk Agency").type("fat_rate", "7.2").type("snf_rate", "2.4")
                .type("address_1", "12 Mandi Road").type("state", "Uttar Pradesh").type("state_code", "09")
                .type("gstin", gstin).type("bank_acc_no", "3216549870").type("bank_name", "Canara Bank")
                .type("bank_ifsc_code", "CNRB0001234").type("bank_branch", "Agra").type("contact", contact);
    }

    @Test
    public void addedBuyerKeepsItsBankBranch() {
        app.drawer("add_buyer_item");
        fillBuyer("9812300099", "09EEEEE1234E1Z3").date("start_date", daysAgo(1)).click("add");
        assertEquals("Buyer added successfully.", Driver.toast());

        app.waitFor(Duration.ofSeconds(1)).drawer("buyers_list_item").scrollToEnd("buyers_list")
                .waitFor(Duration.ofSeconds(3));
        // The new buyer is the 13th row, index 12, so it is reached only after scrolling past the
        // first page.
        assertEquals("Krishna Milk Agency", app.cell("buyers_list", 12, "buyer_name"));
        assertEquals("Agra", app.cell("buyers_list", 12, "buyer_bank_branch"));
        // The regex strips a leading zero from the day and the month, so 05-03-yyyy becomes
        // 5-3-yyyy, the unpadded form the row shows.
        assertEquals(daysAgo(1).replaceAll("(^|-)0", "$1"), app.cell("buyers_list", 12, "buyer_created_at"));
    }

    @Test
    public void buyerFormsCheckContactAndGstinLengths() {
        app.drawer("add_buyer_item");
        // A 9-digit contact and then a 14-character GSTIN are each rejected with a toast, and the
        // add screen stays open.
        fillBuyer("981230009", "09EEEEE1234E1Z3").click("add");
        assertEquals("The contact number must be 10 digits", Driver.toast());
        fillBuyer("9812300099", "09EEEEE1234E1Z").click("add");
        assertEquals("The GSTIN must be 15 digits", Driver.toast());
        assertEquals(AdminAddBuyerActivity.class, app.activity().getClass());

        // The edit form applies the same checks: a 5-digit contact, then a 7-character GSTIN.
        app.back().drawer("buyers_list_item").row("buyers_list", 0, "edit").type("contact", "98123").click("save");
        assertEquals("The contact number must be 10 digits", Driver.toast());
        app.type("contact", "9812300001").type("gstin", "24AAAAA").click("save");
        assertEquals("The GSTIN must be 15 digits", Driver.toast());
        assertEquals(AdminEditBuyerActivity.class, app.activity().getClass());
    }

    @Test
    public void editedBuyerKeepsItsBankFields() {
        app.drawer("buyers_list_item").row("buyers_list", 1, "edit");
        assertEquals(AdminEditBuyerActivity.class, app.activity().getClass());
        // The edit form opens with the stored IFSC filled in.
        assertEquals("BARB0KANPUR", app.text("bank_ifsc_code"));
        app.type("bank_name", "Bank of India").type("bank_branch", "Kanpur Cantt").click("save");
        assertEquals("Buyer updated successfully.", Driver.toast());

        // After the reload, the changed bank name and branch show, and the account number and IFSC
        // that were not touched keep their earlier values.
        app.waitFor(Duration.ofSeconds(1)).drawer("buyers_list_item");
        assertEquals("Bank of India", app.cell("buyers_list", 1, "buyer_bank_name"));
        assertEquals("Kanpur Cantt", app.cell("buyers_list", 1, "buyer_bank_branch"));
        assertEquals("9876543210", app.cell("buyers_list", 1, "buyer_account_no"));
        assertEquals("BARB0KANPUR", app.cell("buyers_list", 1, "buyer_ifsc_code"));
    }

    @Test
    public void deletedBuyerLeavesTheList() {
        // Deleting row 0 moves the next buyer to the head of the list, and reopening the list from
        // the drawer shows the same.
        app.drawer("buyers_list_item").row("buyers_list", 0, "delete").click("logout_dialog_yes");

        assertEquals("Buyer deleted successfully.", Driver.toast());
        assertEquals("Mother Farm Foods", app.cell("buyers_list", 0, "buyer_name"));
        app.drawer("buyers_list_item");
        assertEquals("Mother Farm Foods", app.cell("buyers_list", 0, "buyer_name"));
    }
}
