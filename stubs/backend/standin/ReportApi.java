/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's machine report, milk purchased, milk sold and profit and loss (android-admin/...).
 */
package standin;

final class ReportApi {

    private ReportApi() {
    }

    static void register(ApiServer server) {
    }
}
