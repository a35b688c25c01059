/*
 * Drives the agent side of the app under Robolectric, after reloading the server's data. Each test
 * signs in either through the login screens or with a stored agent sign-in. It then walks the
 * dashboard, machines, farmers, reports, account and drawer by view id through Driver. Report
 * filter results are compared with counts that today() computes straight from the milk data file.
 */
package com.fenlazo.humblecows;

import static com.fenlazo.humblecows.Driver.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.fenlazo.humblecows.activities.AgentDashboardActivity;
import com.fenlazo.humblecows.activities.AgentFarmersActivity;
import com.fenlazo.humblecows.activities.AgentMachineRateActivity;
import com.fenlazo.humblecows.activities.AgentMachinesActivity;
import com.fenlazo.humblecows.activities.AgentMyAccountActivity;
import com.fenlazo.humblecows.activities.AgentReportsActivity;
import com.fenlazo.humblecows.activities.AgentTransactionsActivity;
import com.fenlazo.humblecows.activities.SelectLanguageActivity;
import com.fenlazo.humblecows.storage.MySharedPreferences;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    private static final ZoneId INDIA = ZoneId.of("Asia/Kolkata");
    /**
     * Reads back the same preferences store the app writes, to check the saved language, the name
     * initial and the removed api_key.
     */
    private final MySharedPreferences sp = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Only reloads the server data. Signing in is left to each test, since the dashboard test logs
     * in through the screens.
     */
    @Before
    public void signedInAgent() throws IOException {
        Driver.server().reload();
    }

    private static Driver signedIn() {
        Driver.signedIn("agent", "agent-key-1", "Mahesh Yadav", "9876510001", "AG001");
        return Driver.launch();
    }

    /** Today's collections at that machine (null: agent 1's, 1-12) entered that way (null: any). */
    private static long today(String machine, String enteredBy) throws IOException {
        // Resolves the relative path against the working directory, so the test must run with the
        // project folder as its current directory.
        List<String> lines = Files.readAllLines(Paths.get("stubs/backend/data/milk.tsv"));
        // Starts two lines past the # collections marker, skipping the marker and the line after
        // it. It stops at the first empty line, which ends the table.
        return lines.subList(lines.indexOf("# collections") + 2, lines.size()).stream()
                .takeWhile(line -> !line.isEmpty()).map(line -> line.split("\t"))
                .filter(c -> machine == null ? Integer.parseInt(c[2]) <= 12 : c[2].equals(machine))
                .filter(c -> c[3].equals("0") && (enteredBy == null || c[11].equals(enteredBy))).count();
    }

    @Test
    public void dashboardShowsCountsChartAndLatestReports() {
        // Full login through the screens: language, account type, mobile number, the OTP for that
        // number, then login.
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_agent_button")
                .type("agent_mobile_no_edittext", "9876510001").click("agent_next_button")
                .typeOtp("9876510001").click("login_button");

        assertEquals(AgentDashboardActivity.class, app.activity().getClass());
        // No Verify OTP text left on screen confirms the OTP step was closed, not left under the
        // dashboard.
        assertFalse(app.screenTexts().contains("Verify OTP"));
        assertEquals("12", app.text("machines_count_tv"));
        assertEquals("13", app.text("farmers_count_tv"));
        Series<?> bars = ((GraphView) app.view("dash_reports_graph")).getSeries().get(0);
        // The bar series runs from the start of the day six days ago to the start of today in
        // Indian time, seven days of bars. A delta of 0 is exact because these epoch millis fit in
        // a double without loss.
        assertEquals(LocalDate.now(INDIA).minusDays(6).atStartOfDay(INDIA).toInstant().toEpochMilli(),
                bars.getLowestValueX(), 0);
        assertEquals(LocalDate.now(INDIA).atStartOfDay(INDIA).toInstant().toEpochMilli(), bars.getHighestValueX(), 0);
        assertEquals(5, app.rows("dashboard_reports_rv"));
        assertEquals("Neha Tiwari", app.cell("dashboard_reports_rv", 0, "agent_report_item_farmer_name"));
        assertEquals("MC002", app.cell("dashboard_reports_rv", 0, "agent_report_item_machine_code"));

        assertEquals(AgentMachinesActivity.class, app.click("dashboard_total_machines").activity().getClass());
        assertEquals(AgentFarmersActivity.class, app.back().click("dashboard_total_farmers").activity().getClass());
    }

    @Test
    public void machinesPageToTheirEndAndARowOpensItsDetail() {
        Driver app = signedIn().drawer("machines_item");

        assertEquals(10, app.rows("machines_recyclerview"));
        // Ten rows come on the first page, then the other two after a scroll. The six-second wait
        // lets the second page arrive.
        app.scrollToEnd("machines_recyclerview").waitFor(Duration.ofSeconds(6));
        assertEquals(12, app.rows("machines_recyclerview"));
        assertEquals("MC012", app.cell("machines_recyclerview", 11, "agent_machine_item_code"));
        app.scrollToEnd("machines_recyclerview").waitFor(Duration.ofSeconds(6));
        assertEquals(12, app.rows("machines_recyclerview"));

        app.row("machines_recyclerview", 0, null);
        assertEquals("Rampur Centre", app.text("machine_name"));
        // The detail screen labels the master machine Master and others Normal.
        assertEquals("Master", app.text("machine_role"));
        app.click("done_button").row("machines_recyclerview", 1, null);
        assertEquals("MC002", app.text("machine_code"));
        assertEquals("Normal", app.text("machine_role"));
    }

    @Test
    public void machineDetailOpensItsRatesFarmersAndReports() {
        Driver app = signedIn().drawer("machines_item").row("machines_recyclerview", 0, null);

        app.click("rate_view_button");
        assertEquals(AgentMachineRateActivity.class, app.activity().getClass());
        // The screen texts, joined by newlines, hold the first chart's name and values in order,
        // followed directly by the next chart's name. One match checks both charts and their
        // order.
        assertTrue(app.screenTexts().contains("Standard\n3.0\n7.0\n6.5\n2.2\n5.0\n10.0\n7.2\n2.4\nWinter"));

        app.back().click("machine_farmer_view");
        assertEquals(AgentFarmersActivity.class, app.activity().getClass());
        // 11 of the agent's 13 farmers, with the last row naming this machine.
        assertEquals(11, app.rows("agent_farmers_recyclerview"));
        assertEquals("Rampur Centre", app.cell("agent_farmers_recyclerview", 10, "farmer_pro_machine_name"));

        app.back().click("report_view_button");
        assertEquals(AgentReportsActivity.class, app.activity().getClass());
        for (int i = 0; i < app.rows("agent_reports_recyclerview"); i++) {
            assertEquals("MC001", app.cell("agent_reports_recyclerview", i, "agent_report_item_machine_code"));
        }
    }

    @Test
    public void aFarmersDetailOpensThatFarmersReports() {
        Driver app = signedIn().drawer("farmers_item");

        assertEquals(13, app.rows("agent_farmers_recyclerview"));
        assertEquals("", app.cell("agent_farmers_recyclerview", 2, "farmer_pro_email"));
        app.row("agent_farmers_recyclerview", 2, null);
        assertEquals("Mohan Lal", app.text("farmer_name"));
        assertEquals("FR003", app.text("farmer_code"));
        assertEquals("9876500003", app.text("farmer_mobile_number"));

        app.click("farmer_report_view");
        assertEquals(AgentReportsActivity.class, app.activity().getClass());
        assertEquals(10, app.rows("agent_reports_recyclerview"));
        for (int i = 0; i < 10; i++) {
            assertEquals("Mohan Lal", app.cell("agent_reports_recyclerview", i, "agent_report_item_farmer_name"));
        }

        // The row's own view-reports button reaches the same reports as the detail screen's
        // button.
        app.back().row("agent_farmers_recyclerview", 2, "farmer_pro_view_reports");
        assertEquals(AgentReportsActivity.class, app.activity().getClass());
        assertEquals("Mohan Lal", app.cell("agent_reports_recyclerview", 9, "agent_report_item_farmer_name"));
    }

    @Test
    public void reportsPageAndARowOpensItsDetail() {
        Driver app = signedIn().drawer("reports_item");

        assertEquals(10, app.rows("agent_reports_recyclerview"));
        app.scrollToEnd("agent_reports_recyclerview");
        assertEquals(20, app.rows("agent_reports_recyclerview"));

        // id 724 is farmer 11 at machine 1, this evening
        app.row("agent_reports_recyclerview", 1, null);
        assertEquals("Kamal Joshi", app.text("report_farmer_name"));
        assertEquals("MC001", app.text("report_machine_code"));
        // The figures agree: 10.31 litres × 57.04 = 588.0824, which rounds to the 588.08 shown.
        assertEquals("10.31", app.text("report_quantity"));
        assertEquals("8.2", app.text("report_snf"));
        assertEquals("57.04", app.text("report_rate_ltr"));
        assertEquals("588.08", app.text("report_total_price"));
        // The creation time shows daysAgo(0)'s date followed by a 12-hour time with AM or PM.
        assertEquals(daysAgo(0) + " 06:00 PM",
                app.text("report_create_date"));
    }

    @Test
    public void filterShowsOnlyReportsOfThatStatusAsTags() throws IOException {
        String today = daysAgo(0);
        Driver app = signedIn().drawer("reports_item");
        // statuses, tags and the filter's select position share one index. Position 0 means any
        // status with no tag, then 1 is ad, 2 is a and 3 is p.
        String[] statuses = {null, "ad", "a", "p"};
        String[] tags = {"", "By admin\n", "By agent\n", "Pending\n"};

        for (int status = 0; status < 4; status++) {
            app.click("agent_reports_filter").date("reports_filter_from_date", today)
                    .select("reports_filter_status", status).click("reports_filter_done");
            // The expected count for today across the agent's machines comes from the data file,
            // not a fixed number.
            long expected = today(null, statuses[status]);
            // Keeps scrolling until enough rows are loaded; the exact assertion after it then
            // fails on any extra row.
            while (app.rows("agent_reports_recyclerview") < expected) {
                app.scrollToEnd("agent_reports_recyclerview");
            }
            assertEquals(expected, app.rows("agent_reports_recyclerview"));
            // The filter bar shows the chosen from date and, when a status is set, its tag on the
            // next line.
            assertTrue(app.screenTexts().contains("From date: " + today + "\n" + tags[status]));
        }

        app.click("agent_reports_filter").click("reports_filter_clear_all").click("reports_filter_done");
        assertFalse(app.screenTexts().contains("From date"));
        assertEquals(10, app.rows("agent_reports_recyclerview"));
    }

    @Test
    public void pagingEndsWithTheLastPage() {
        String today = daysAgo(0);
        Driver app = signedIn().drawer("machines_item").row("machines_recyclerview", 0, null)
                .click("report_view_button");
        // Position 2 is the "a" status, which narrows this machine's reports for today to eleven.
        app.click("agent_reports_filter").date("reports_filter_from_date", today)
                .select("reports_filter_status", 2).click("reports_filter_done");

        assertEquals(10, app.rows("agent_reports_recyclerview"));
        app.scrollToEnd("agent_reports_recyclerview");
        // Eleven means a full page of ten and a last page of one.
        assertEquals(11, app.rows("agent_reports_recyclerview"));
        // Two more scrolls past the last page must neither add rows nor show an error toast.
        app.scrollToEnd("agent_reports_recyclerview").scrollToEnd("agent_reports_recyclerview");
        assertEquals(11, app.rows("agent_reports_recyclerview"));
        assertNull(Driver.toast());
    }

    @Test
    public void accountEditIsShownOnReturnAndKept() {
        Driver app = signedIn().drawer("account_details_item");

        assertEquals(AgentMyAccountActivity.class, app.activity().getClass());
        assertEquals("Mahesh Yadav\nAG001\n9876510001\nmahesh@example.com", String.join("\n", app.text("acc_details_name"),
                app.text("acc_details_agent_code"), app.text("acc_details_mobile_no"), app.text("acc_details_email")));

        // An empty name is refused with the server's message before any change is shown.
        app.click("acc_details_edit").type("edit_profile_name", "").click("edit_profile_save");
        assertEquals("The name field is required.", Driver.toast());

        app.type("edit_profile_name", "Rakesh Yadav").type("edit_profile_email", "rakesh@example.com")
                .click("edit_profile_save");
        assertEquals("Rakesh Yadav", app.text("acc_details_name"));
        assertEquals("rakesh@example.com", app.text("acc_details_email"));
        // The new name appears in the account screen, in the drawer header and, below, as the
        // stored first letter.
        assertEquals("Rakesh Yadav", app.text("nav_header_name_tv"));
        assertEquals("R", sp.getKey("agent_name_first_letter"));

        app = Driver.open(AgentMyAccountActivity.class);
        assertEquals("Rakesh Yadav", app.text("acc_details_name"));
        assertEquals("rakesh@example.com", app.text("acc_details_email"));
    }

    @Test
    public void drawerOpensEachScreenMenuSwitchesLanguageAndLogOutSignsOut() {
        Driver app = signedIn();
        String[] items = {"account_details_item", "farmers_item", "machines_item", "reports_item", "transactions_item"};
        Class<?>[] screens = {AgentMyAccountActivity.class, AgentFarmersActivity.class, AgentMachinesActivity.class,
                AgentReportsActivity.class, AgentTransactionsActivity.class};
        // items and screens are parallel arrays; back() after each returns to the dashboard before
        // the next item.
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], app.drawer(items[i]).activity().getClass());
            app.back();
        }

        app.drawer("machines_item").menu("hindi_item");
        // Switching to Hindi stores the code hi and re-renders the current screen's title.
        assertEquals("hi", sp.getKey("selected_language"));
        assertEquals("मशीनें", ((AppCompatActivity) app.activity()).getSupportActionBar().getTitle());

        // Confirming logout returns to language selection and removes the stored api_key, which
        // then reads as null.
        app.drawer("logout_item").click("logout_dialog_yes");
        assertEquals(SelectLanguageActivity.class, app.activity().getClass());
        assertNull(sp.getKey("api_key"));
    }
}
