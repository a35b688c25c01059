/*
 * Checks that an OTP arriving by SMS is entered into the OTP field of an open sign-in screen, for
 * farmers, agents and admins. receiveSms builds a raw GSM SMS-DELIVER PDU with deliverPdu and
 * pack7Bit and sends it as the SMS_RECEIVED broadcast, which is how the platform delivers a text.
 * Each test first reaches the OTP step through Driver, then sends the message, then presses login
 * and expects that role's home screen.
 */
package com.fenlazo.humblecows;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenlazo.humblecows.activities.AdminHomeActivity;
import com.fenlazo.humblecows.activities.AgentDashboardActivity;
import com.fenlazo.humblecows.activities.FarmerDashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The OTP read from an SMS fills the open OTP dialog's field. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    @Before
    public void freshData() throws IOException {
        Driver.server().reload();
    }

    @Test
    public void farmerSignsInWithTheOtpFromAnSms() {
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_farmer_button")
                .type("farmer_mobile_no_edittext", "9876500001").click("farmer_next_button");

        receiveSms(app, "VK-BANKIN", "Your otp is 1234");
        // A message from an unrelated sender leaves the OTP field empty.
        assertEquals("", app.text("otp_edittext"));

        // This sender has a different prefix before the hyphen than the one in the next tests, and
        // it is accepted too, so the field ends up holding the server's OTP.
        receiveSms(app, "VK-QUANTS", "Dear farmer, your otp is " + Driver.server().otp("9876500001"));
        assertEquals(Driver.server().otp("9876500001"), app.text("otp_edittext"));
        assertEquals(FarmerDashboardActivity.class, app.click("login_button").activity().getClass());
    }

    @Test
    public void agentSignsInWithTheOtpFromAnSms() {
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_agent_button")
                .type("agent_mobile_no_edittext", "9876510001").click("agent_next_button");

        receiveSms(app, "AD-QUANTS", "Your otp is " + Driver.server().otp("9876510001"));

        assertEquals(AgentDashboardActivity.class, app.click("login_button").activity().getClass());
    }

    @Test
    public void adminSignsInWithTheOtpFromAnSms() {
        Driver app = Driver.launch().click("select_lang_english").click("acc_type_farmer_button")
                .click("admin_login").type("admin_mobile_no_edittext", "9876520001").click("admin_next_button");

        receiveSms(app, "AD-QUANTS", "Your otp is " + Driver.server().otp("9876520001"));

        assertEquals(AdminHomeActivity.class, app.click("login_button").activity().getClass());
    }

    /** Delivers an SMS as Android does: the SMS_RECEIVED broadcast with its GSM PDUs. */
    private static void receiveSms(Driver app, String sender, String text) {
        // The PDUs go in the pdus extra as an array of byte arrays, and format 3gpp marks them as
        // GSM PDUs, the extras from which the platform rebuilds SMS messages.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu(sender, text)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // settle runs after the broadcast, before the caller reads the OTP field or presses login.
        app.settle();
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender with a text in the 7-bit alphabet. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                // no service centre address
        pdu.write(0x04);                                // SMS-DELIVER
        // This is ceil(7 × length / 4). For a 9-character sender, 63 bits gives (63 + 3) / 4 = 16
        // semi-octets, which matches the 8 bytes pack7Bit returns.
        pdu.write((sender.length() * 7 + 3) / 4);       // sender length in semi-octets
        pdu.write(0xD0);                                // alphanumeric sender
        pdu.writeBytes(pack7Bit(sender));
        pdu.write(0x00);                                // protocol identifier
        pdu.write(0x00);                                // 7-bit alphabet
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00});  // time stamp
        // For the 7-bit alphabet, the user data length is a count of characters, not bytes. It is
        // written as a single byte.
        pdu.write(text.length());
        pdu.writeBytes(pack7Bit(text));
        return pdu.toByteArray();
    }

    /** Letters, digits, space and comma are the same in the GSM 7-bit alphabet as in ASCII. */
    private static byte[] pack7Bit(String text) {
        // This is ceil(7n / 8) bytes. For example, 2 characters need 14 bits, so (14 + 7) / 8 = 2
        // bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int septet = text.charAt(i) & 0x7F;
            // The low bits of the septet go into the byte where it starts, at an offset of bit %
            // 8. Higher bits shifted past the byte are dropped by the cast.
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // At offset 0 or 1, all 7 bits fit in one byte. From offset 2 on, the top bits spill
            // into the next byte. For example, in "AB" the B (0x42) starts at bit 7, leaves 0 in
            // byte 0, and puts 0x42 >> 1 = 0x21 into byte 1, giving 0x41 0x21.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
