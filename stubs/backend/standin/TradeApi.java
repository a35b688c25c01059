/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's products, stock, buyers, milk reports and profit and loss (android-admin/...).
 */
package standin;

final class TradeApi {

    private TradeApi() {
    }

    static void register(ApiServer server) {
    }
}
