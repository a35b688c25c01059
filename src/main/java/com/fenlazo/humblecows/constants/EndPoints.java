/*
 * Absolute server URLs built by plain string concatenation from one base URL. The base is read
 * from the humblecows.base_url system property when the class is first loaded, so the property
 * must be set before any EndPoints field is touched; later changes are ignored because every field
 * is static final. Each role (farmer, agent, admin) gets its own prefix under the base, and each
 * endpoint appends a path to that prefix. Paths ending in a slash are stems that callers complete
 * with an id.
 */
package com.fenlazo.humblecows.constants;

public class EndPoints {

    // online base url; the system property humblecows.base_url points the app at another server
      private static final String BASE_URL = System.getProperty("humblecows.base_url", "https://backend.example/api/");

    // Farmer
    public static final String BASE_URL_FARMER = BASE_URL + "farmer/";
    /**
     * Concatenation adds no separator, so each role prefix must end with a slash; "login" here
     * gives BASE_URL + "farmer/login".
     */
    public static final String FARMER_LOGIN = BASE_URL_FARMER + "login";
    public static final String FARMER_VERIFY_OTP = BASE_URL_FARMER + "verify-otp";
    public static final String FARMER_DETAILS = BASE_URL_FARMER + "farmer-details";
    public static final String FARMER_DASHBOARD_DETAILS = BASE_URL_FARMER + "dashboard-details";
    public static final String FARMER_AGENT = BASE_URL_FARMER + "agent";
    public static final String FARMER_MACHINE = BASE_URL_FARMER + "machine";
    public static final String FARMER_INFO_UPDATE = BASE_URL_FARMER + "farmer-info-update";
    public static final String FARMER_TRANSLIST = BASE_URL_FARMER + "list";
    public static final String FARMER_REPORTS = BASE_URL_FARMER + "reports";
    public static final String FARMER_REPORTS_FILTER = BASE_URL_FARMER + "report-filter";
    public static final String FARMER_REPORT_LIST = BASE_URL_FARMER + "list-report";

    // Agent
    public static final String BASE_URL_AGENT = BASE_URL + "agent/";
    /**
     * Agent paths sit under the same base as farmer paths and differ only by the "agent/" segment.
     */
    public static final String AGENT_LOGIN = BASE_URL_AGENT + "login";
    public static final String AGENT_VERIFY_OTP = BASE_URL_AGENT + "verify-otp";
    public static final String AGENT_DETAILS = BASE_URL_AGENT + "agent-details";
    public static final String AGENT_DASHBOARD_DETAILS = BASE_URL_AGENT + "dashboard-details";
    public static final String AGENT_ALL_FARMERS = BASE_URL_AGENT + "all-farmer";
    public static final String AGENT_FARMER_PROFILE = BASE_URL_AGENT + "agent-farmer";
    public static final String AGENT_ALL_MACHINES = BASE_URL_AGENT + "all-machine";
    /**
     * The trailing slash marks a stem: the caller appends an id, so farmer id 7 would yield
     * BASE_URL + "agent/farmer-detail/7".
     */
    public static final String AGENT_FARMER_DETAIL = BASE_URL_AGENT + "farmer-detail/";
    public static final String AGENT_MACHINE_FARMER = BASE_URL_AGENT + "machine-farmer/";
    public static final String AGENT_MACHINE_DETAIL = BASE_URL_AGENT + "machine-detail/";
    public static final String AGENT_EXCEPTION = BASE_URL_AGENT + "agent-exception";
    public static final String AGENT_MACHINE_RATE = BASE_URL_AGENT + "machine-rate/";
    public static final String AGENT_INFO_UPDATE = BASE_URL_AGENT + "agent-info-update";
    public static final String AGENT_ALL_REPORTS = BASE_URL_AGENT + "all-reports";
    public static final String AGENT_REPORT_DETAIL = BASE_URL_AGENT + "report-details/";
    public static final String AGENT_COMMISSION = BASE_URL_AGENT + "agent-commision";
    public static final String AGENT_COMMISSION_DETAIL = BASE_URL_AGENT + "commission-detail/";
    public static final String AGENT_REPORTS_FILTER = BASE_URL_AGENT + "reports-filter";
    public static final String AGENT_COMMISSION_FILTER = BASE_URL_AGENT + "commission-filter";
    public static final String AGENT_BUNDLE_LIST = BASE_URL_AGENT + "bundle-list";
    public static final String AGENT_BUNDLE_DETAILS = BASE_URL_AGENT + "bundle-details/";
    public static final String AGENT_MACHINE_REPORT = BASE_URL_AGENT + "machine-report/";
    public static final String AGENT_FARMER_REPORT = BASE_URL_AGENT + "farmer-report/";

    // Admin
    public static final String BASE_URL_ADMIN = BASE_URL + "android-admin/";

    /**
     * The admin prefix is "android-admin/" rather than a bare role name, so admin calls live in a
     * separate path tree from the farmer and agent ones.
     */
    public static final String ADMIN_LOGIN = BASE_URL_ADMIN + "login";
    public static final String ADMIN_VERIFY_OTP = BASE_URL_ADMIN + "verify-otp";
    public static final String ADMIN_DASHBOARD_DETAILS = BASE_URL_ADMIN + "dashboard";
    public static final String ADMIN_MACHINES = BASE_URL_ADMIN + "machine-list";
    public static final String ADMIN_ADD_MACHINE = BASE_URL_ADMIN + "add-machine";
    public static final String ADMIN_EDIT_MACHINE = BASE_URL_ADMIN + "machine-edit";
    public static final String ADMIN_DELETE_MACHINE = BASE_URL_ADMIN + "machine-delete";

    /**
     * Stem: the machine id goes after the slash.
     */
    public static final String ADMIN_MACHINE_RATE_LIST = BASE_URL_ADMIN + "machine-rate-list/";
    public static final String ADMIN_ADD_RATE = BASE_URL_ADMIN + "add-rate";
    public static final String ADMIN_EDIT_RATE = BASE_URL_ADMIN + "rate-edit";

    public static final String ADMIN_PRODUCT_LIST = BASE_URL_ADMIN + "product-list";
    public static final String ADMIN_PRODUCT_LOCATIONS = BASE_URL_ADMIN + "location-list";
    public static final String ADMIN_PRODUCT_LIST_FILTER = BASE_URL_ADMIN + "product-list-filter";
    public static final String ADMIN_ADD_PRODUCT = BASE_URL_ADMIN + "add-product";
    public static final String ADMIN_EDIT_PRODUCT = BASE_URL_ADMIN + "edit-product-info";
    /**
     * Stem completed by the caller with the product id.
     */
    public static final String ADMIN_DELETE_PRODUCT = BASE_URL_ADMIN + "delete-product/";
    public static final String ADMIN_PRODUCT_STOCKS = BASE_URL_ADMIN + "product-datewise-list";

    public static final String ADMIN_BUYERS_LIST = BASE_URL_ADMIN + "list-buyers";
    public static final String ADD_BUYER = BASE_URL_ADMIN + "add-buyers";
    /**
     * BUYER_INFO and EDIT_BUYER share the same path; BUYER_INFO is the stem form that takes a
     * buyer id after the slash, EDIT_BUYER is the bare path.
     */
    public static final String BUYER_INFO = BASE_URL_ADMIN + "edit-buyers/";
    public static final String EDIT_BUYER = BASE_URL_ADMIN + "edit-buyers";
    /**
     * AdminBuyerDeleteDialog appends the buyer id directly and sends a GET, so id "15" gives
     * BASE_URL + "android-admin/delete-buyers/15".
     */
    public static final String ADMIN_DELETE_BUYER = BASE_URL_ADMIN + "delete-buyers/";

    /**
     * These report paths end without a slash, so they are complete URLs rather than stems.
     */
    public static final String ADMIN_MILK_PURCHASED = BASE_URL_ADMIN + "milk-purchase-report";
    public static final String ADMIN_PROFIT_LOSS = BASE_URL_ADMIN + "profit-loss";
    public static final String ADMIN_MILK_SOLD_REPORT = BASE_URL_ADMIN + "milk-sell-report";

    public static final String ADMIN_MACHINE_REPORTS = BASE_URL_ADMIN + "machine-report";
}
