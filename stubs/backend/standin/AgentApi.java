/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the agent's screens (agent/...).
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class AgentApi {

    static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a");

    private AgentApi() {
    }

    static void register(ApiServer server) {
        server.route("agent/dashboard-details", request -> {
            Map<String, String> agent = request.user("agent");
            List<Map<String, String>> milk = collections(request, agent, row -> true);
            List<Object> labels = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (int daysAgo = 6; daysAgo >= 0; daysAgo--) {
                String day = String.valueOf(daysAgo);
                labels.add(LocalDate.now(Store.INDIA).minusDays(daysAgo).format(LABEL));
                values.add(ReportApi.round(milk.stream().filter(row -> day.equals(row.get("days_ago")))
                        .mapToDouble(row -> Double.parseDouble(row.get("quantity"))).sum(), 2));
            }
            List<Object> latest = milk.stream().limit(5).map(row -> report(request, row)).collect(Collectors.toList());
            return Json.obj("data", Json.obj("userDetails", Json.obj("totalMachine", machines(request, agent).size(),
                    "totalFarmer", farmers(request, agent, null).size()), "reports", latest,
                    "chart", Json.obj("label", labels, "value", values)));
        });
        server.route("agent/all-machine", request -> Json.obj("data", request.page(machines(request,
                request.user("agent")).stream().map(m -> Json.obj("id", m.get("id"), "machine_code",
                m.get("machine_code"), "machine_name", m.get("machine_name"), "location", m.get("location")))
                .collect(Collectors.toList()))));
        server.route("agent/machine-detail/", request -> {
            Map<String, String> m = ownMachine(request, request.user("agent"), request.tail);
            return Json.obj("data", Json.obj("machine_name", m.get("machine_name"), "machine_code",
                    m.get("machine_code"), "location", m.get("location"), "is_master", m.get("is_master")));
        });
        server.route("agent/machine-rate/", request -> {
            String id = ownMachine(request, request.user("agent"), request.tail).get("id");
            List<Object> rates = new ArrayList<>();
            for (Map<String, String> row : request.store().where("rates", "machine_id", id)) {
                Map<String, Object> rate = Json.obj("rate_name", row.get("name"));
                for (String animal : new String[]{"cow", "buffalo"}) {
                    for (String key : new String[]{"_fat_min", "_fat_max", "_fat_price", "_snf_price"}) {
                        rate.put(animal + key, row.get(animal + key));
                    }
                }
                rates.add(rate);
            }
            return Json.obj("data", rates);
        });
        server.route("agent/all-farmer", request -> Json.obj("data", farmers(request, request.user("agent"), null)));
        server.route("agent/machine-farmer/", request -> {
            Map<String, String> agent = request.user("agent");
            return Json.obj("data", farmers(request, agent, ownMachine(request, agent, request.tail).get("id")));
        });
        server.route("agent/farmer-detail/", request -> {
            Map<String, String> f = ownFarmer(request, request.user("agent"), request.tail);
            return Json.obj("data", Json.obj("name", f.get("name"), "farmer_code", f.get("farmer_code"),
                    "mobile", f.get("mobile")));
        });
        server.route("agent/all-reports", request -> reports(request, request.user("agent"), row -> true));
        server.route("agent/machine-report/", request -> {
            Map<String, String> agent = request.user("agent");
            String id = ownMachine(request, agent, request.tail).get("id");
            return reports(request, agent, row -> id.equals(row.get("machine_id")));
        });
        server.route("agent/farmer-report/", request -> {
            Map<String, String> agent = request.user("agent");
            String id = ownFarmer(request, agent, request.tail).get("id");
            return reports(request, agent, row -> id.equals(row.get("farmer_id")));
        });
        server.route("agent/reports-filter", request -> {
            Map<String, String> agent = request.user("agent");
            long from = request.param("from-date") == null ? Long.MIN_VALUE : request.day("from-date");
            long to = request.param("to-date") == null ? Long.MAX_VALUE : request.day("to-date") + 86400;
            String status = request.param("status");
            String machine = request.param("machine-id") == null ? null
                    : ownMachine(request, agent, request.param("machine-id")).get("id");
            String farmer = request.param("farmer_id") == null ? null
                    : ownFarmer(request, agent, request.param("farmer_id")).get("id");
            return reports(request, agent, row -> Store.time(row) >= from && Store.time(row) < to
                    && (status == null || status.equals(row.get("entered_by")))
                    && (machine == null || machine.equals(row.get("machine_id")))
                    && (farmer == null || farmer.equals(row.get("farmer_id"))));
        });
        server.route("agent/report-details/", request -> {
            Map<String, String> agent = request.user("agent");
            Map<String, String> row = collections(request, agent, r -> r.get("id").equals(request.tail)).stream()
                    .findFirst().orElseThrow(() -> new ApiServer.ApiError(404, "id", "No such report."));
            return Json.obj("data", Json.obj("farmer_name", farmer(request, row).get("name"), "machine_code",
                    machine(request, row.get("machine_id")).get("machine_code"), "rate_per_ltr",
                    row.get("rate_per_ltr"), "fat", row.get("fat"), "total_rate", row.get("total"), "snf",
                    row.get("snf"), "createDate", CREATED.format(Instant.ofEpochSecond(Store.time(row)).atZone(Store.INDIA)),
                    "quantity", row.get("quantity")));
        });
        server.route("agent/agent-details", request -> {
            Map<String, String> agent = request.user("agent");
            return Json.obj("data", Json.obj("name", agent.get("name"), "mobile", agent.get("mobile"),
                    "email", agent.get("email"), "agent_code", agent.get("agent_code")));
        });
        server.route("agent/agent-info-update", request -> {
            Map<String, String> agent = request.user("agent");
            String name = request.require("name");
            String email = request.param("email");
            agent.put("name", name);
            agent.put("email", email);
            return Json.obj("message", "Info updated successfully.");
        });
    }

    static List<Map<String, String>> machines(ApiServer.Request request, Map<String, String> agent) {
        return request.store().where("machines", "agent_id", agent.get("id"));
    }

    static Map<String, String> machine(ApiServer.Request request, String id) {
        return request.store().find("machines", "id", id);
    }

    static Map<String, String> ownMachine(ApiServer.Request request, Map<String, String> agent, String id) {
        Map<String, String> m = machine(request, id);
        if (m == null || !agent.get("id").equals(m.get("agent_id"))) {
            throw new ApiServer.ApiError(404, "machine", "No such machine of this agent.");
        }
        return m;
    }

    static Map<String, String> ownFarmer(ApiServer.Request request, Map<String, String> agent, String id) {
        Map<String, String> f = request.store().find("farmers", "id", id);
        if (f == null || ownIds(request, agent).stream().noneMatch(m -> m.equals(f.get("machine_id")))) {
            throw new ApiServer.ApiError(404, "farmer", "No such farmer of this agent.");
        }
        return f;
    }

    static Map<String, String> farmer(ApiServer.Request request, Map<String, String> row) {
        return request.store().find("farmers", "id", row.get("farmer_id"));
    }

    static Set<String> ownIds(ApiServer.Request request, Map<String, String> agent) {
        return machines(request, agent).stream().map(m -> m.get("id")).collect(Collectors.toSet());
    }

    /** The agent's farmers (of one machine when given), as the farmers screen reads them. */
    static List<Object> farmers(ApiServer.Request request, Map<String, String> agent, String machineId) {
        Set<String> ids = ownIds(request, agent);
        return request.store().where("farmers", f -> ids.contains(f.get("machine_id"))
                && (machineId == null || machineId.equals(f.get("machine_id")))).stream().map(f -> {
                    Map<String, String> m = machine(request, f.get("machine_id"));
                    return Json.obj("id", f.get("id"), "name", f.get("name"), "farmer_code", f.get("farmer_code"),
                            "machine_name", m.get("machine_name"), "machine_code", m.get("machine_code"),
                            "email", f.get("email"), "mobile", f.get("mobile"));
                }).collect(Collectors.toList());
    }

    /** The collections at the agent's machines that pass the test, latest first. */
    static List<Map<String, String>> collections(ApiServer.Request request, Map<String, String> agent,
                                                 Predicate<Map<String, String>> test) {
        Set<String> ids = ownIds(request, agent);
        return request.store().where("collections", row -> ids.contains(row.get("machine_id")) && test.test(row))
                .stream().sorted(Comparator.<Map<String, String>>comparingLong(Store::time)
                        .thenComparingLong(row -> Long.parseLong(row.get("id"))).reversed())
                .collect(Collectors.toList());
    }

    static Map<String, Object> reports(ApiServer.Request request, Map<String, String> agent,
                                       Predicate<Map<String, String>> test) {
        return Json.obj("data", request.page(collections(request, agent, test).stream()
                .map(row -> report(request, row)).collect(Collectors.toList())));
    }

    static Map<String, Object> report(ApiServer.Request request, Map<String, String> row) {
        return Json.obj("id", row.get("id"), "farmer_name", farmer(request, row).get("name"), "machine_code",
                machine(request, row.get("machine_id")).get("machine_code"), "fat", Double.valueOf(row.get("fat")),
                "quantity", Double.valueOf(row.get("quantity")));
    }
}
