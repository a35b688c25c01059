/*
 * Shared string names for Bundle extras; each constant is only a fixed key, so sender and receiver
 * must use the same constant.
 */
package com.fenlazo.humblecows.constants;

public class BundleConstants {

    public static final String FROM_MACHINE_DETAIL_DIALOG = "from_mdd";

    public static final String MDD_MACHINE_ID = "mdd_machine_id";
    public static final String BA_BUNDLE_ID = "ba_bundle_id";
    public static final String FDD_FARMER_ID = "fdd_farmer_id";

    public static final String OTP = "otp";
}
