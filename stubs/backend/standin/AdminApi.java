/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's home, dashboard, machines and rates (android-admin/...).
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class AdminApi {

    private AdminApi() {
    }

    static void register(ApiServer server) {
        server.route("android-admin/machine-list", request -> {
            request.user("admin");
            List<Object> machines = request.store().rows("machines").stream().map(AdminApi::machine)
                    .collect(Collectors.toList());
            return Json.obj("message", request.page(machines));
        });
    }

    static Map<String, Object> machine(Map<String, String> row) {
        return Json.obj("id", row.get("id"), "machine_code", row.get("machine_code"), "machine_name",
                row.get("machine_name"), "location", row.get("location"), "is_master", row.get("is_master"),
                "created_at", row.get("created_at"));
    }
}
