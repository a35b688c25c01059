/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the farmer's screens (farmer/...).
 */
package standin;

final class FarmerApi {

    private FarmerApi() {
    }

    static void register(ApiServer server) {
    }
}
