/*
 * Checks how the app routes and signs users in, using Robolectric and Driver against freshly
 * reloaded server data. Launch chooses a start screen from what is stored in MySharedPreferences.
 * Each role's sign-in flow goes from mobile number to OTP to dashboard and writes that role's key
 * and details to the same preferences. Failed attempts must show the server's error text as a
 * toast and leave the user on the sign-in screen.
 */
package com.fenlazo.humblecows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.activities.AdminLoginActivity;
import com.fenlazo.humblecows.activities.AgentDashboardActivity;
import com.fenlazo.humblecows.activities.AgentLoginActivity;
import com.fenlazo.humblecows.activities.FarmerDashboardActivity;
import com.fenlazo.humblecows.activities.FarmerLoginActivity;
import com.fenlazo.humblecows.activities.SelectAccountTypeActivity;
import com.fenlazo.humblecows.activities.SelectLanguageActivity;
import com.fenlazo.humblecows.storage.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Taken from the application Robolectric runs, so the test reads the keys the app writes
     * during sign-in.
     */
    private final MySharedPreferences sp = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void freshData() throws IOException {
        Driver.server().reload();
    }

    @Test
    public void startRoutesByStoredRole() {
        // With nothing stored, launch opens language selection.
        assertEquals(SelectLanguageActivity.class, Driver.launch().activity().getClass());

        Driver.signedIn("agent", "agent-key-1", "Mahesh Yadav", "9876510001", "AG001");
        assertEquals(AgentDashboardActivity.class, Driver.launch().activity().getClass());

        // The previous role's key is removed before storing the next role, so only the newly
        // stored role is left for launch to route by.
        sp.removeKey("agent_api_key");
        Driver.signedIn("farmer", "farmer-key-1", "Ramesh Kumar", "9876500001", "FR001");
        assertEquals(FarmerDashboardActivity.class, Driver.launch().activity().getClass());

        sp.removeKey("farmer_api_key");
        Driver.signedIn("admin", "admin-key-1", "Suresh Patel", "9876520001", null);
        assertEquals(AdminHomeActivity.class, Driver.launch().activity().getClass());
    }

    @Test
    public void languageChoiceShowsTheNextScreenInIt() {
        Driver app = Driver.launch().click("select_lang_hindi");

        assertEquals(SelectAccountTypeActivity.class, app.activity().getClass());
        // Choosing Hindi stores its language code, and the account type screen opened next already
        // shows its labels in Hindi.
        assertEquals("hi", sp.getKey("selected_language"));
        assertEquals("किसान", app.text("acc_type_farmer_button"));
    }

    @Test
    public void accountTypeChooserOpensEachRolesSignIn() {
        Driver app = Driver.launch().click("select_lang_english");

        assertEquals(FarmerLoginActivity.class, app.click("acc_type_farmer_button").activity().getClass());
        // Back returns to the account type chooser, so one test can open both roles' sign-in
        // screens.
        assertEquals(AgentLoginActivity.class, app.back().click("acc_type_agent_button").activity().getClass());
    }

    @Test
    public void farmerSignsInWithTheOtpSent() {
        // typeOtp is given the mobile number and enters the OTP that the server issued for it.
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_farmer_button")
                .type("farmer_mobile_no_edittext", "9876500001").click("farmer_next_button")
                .typeOtp("9876500001").click("login_button");

        assertEquals(FarmerDashboardActivity.class, app.activity().getClass());
        // A successful farmer sign-in stores the farmer's key and farmer code under
        // farmer-specific keys.
        assertEquals("farmer-key-1", sp.getKey("farmer_api_key"));
        assertEquals("FR001", sp.getKey("farmer_code"));
    }

    @Test
    public void wrongOtpShowsTheServersError() {
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_farmer_button")
                .type("farmer_mobile_no_edittext", "9876500001").click("farmer_next_button")
                .type("otp_edittext", "0000").click("login_button");

        // A wrong OTP shows the server's message as a toast and does not leave the farmer sign-in
        // screen.
        assertEquals("The OTP is invalid.", Driver.toast());
        assertEquals(FarmerLoginActivity.class, app.activity().getClass());
        // No api_key entry is written by the failed attempt.
        assertNull(sp.getKey("api_key"));
    }

    @Test
    public void unknownMobileShowsTheServersError() {
        Driver.launch().click("select_lang_english").click("acc_type_agent_button")
                .type("agent_mobile_no_edittext", "9000000000").click("agent_next_button");

        // An unregistered number fails as soon as next is pressed, with the server's message shown
        // as a toast.
        assertEquals("No agent is registered with this mobile number.", Driver.toast());
    }

    @Test
    public void agentSignsInWithTheOtpSent() {
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_agent_button")
                .type("agent_mobile_no_edittext", "9876510001").click("agent_next_button")
                .typeOtp("9876510001").click("login_button");

        assertEquals(AgentDashboardActivity.class, app.activity().getClass());
        assertEquals("agent-key-1", sp.getKey("agent_api_key"));
        assertEquals("Mahesh Yadav", sp.getKey("agent_name"));
    }

    @Test
    public void adminSignsInFromTheFarmerSignInsLink() {
        // The admin sign-in is reached only through the admin_login link on the farmer sign-in
        // screen.
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_farmer_button").click("admin_login");
        assertEquals(AdminLoginActivity.class, app.activity().getClass());

        app.type("admin_mobile_no_edittext", "9876520001").click("admin_next_button")
                .typeOtp("9876520001").click("login_button");

        assertEquals(AdminHomeActivity.class, app.activity().getClass());
        assertEquals("admin-key-1", sp.getKey("admin_api_key"));
        assertEquals("Suresh Patel", sp.getKey("admin_name"));
    }
}
