/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the agent's transactions: commissions, bundles and farmer profiles (agent/...).
 */
package standin;

final class CommissionApi {

    private CommissionApi() {
    }

    static void register(ApiServer server) {
    }
}
