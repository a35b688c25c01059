/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the agent's screens (agent/...).
 */
package standin;

final class AgentApi {

    private AgentApi() {
    }

    static void register(ApiServer server) {
    }
}
