/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's home, dashboard, machines and rates (android-admin/...).
 */
package standin;

final class AdminApi {

    private AdminApi() {
    }

    static void register(ApiServer server) {
    }
}
