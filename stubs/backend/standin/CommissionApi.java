/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the agent's transactions: commissions and bundles (agent/...).
 * A commission is one farmer's milk over a span of days (milk.tsv's collections) at a rate
 * per litre; a bundle is one shift's collections at one of the agent's machines.
 */
package standin;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class CommissionApi {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.US)
            .withZone(Store.INDIA);

    private CommissionApi() {
    }

    static void register(ApiServer server) {
        server.route("agent/agent-commision", request -> commissions(request, false));
        server.route("agent/commission-filter", request -> commissions(request, true));
        server.route("agent/commission-detail/", request -> {
            Map<String, String> c = commission(request, request.tail);
            return Json.obj("data", Json.obj("farmerName", AgentApi.farmer(request, c).get("name"),
                    "transaction_detail", c.get("transaction_detail"), "milk_ltr", round(litres(request, c)),
                    "total_commission", total(request, c), "status", status(c),
                    "createDate", SHOWN.format(Instant.ofEpochSecond(created(c))),
                    "paymentTimeValue", c.get("paid_days_ago") == null ? "-"
                            : SHOWN.format(Instant.ofEpochSecond(Store.time(c.get("paid_days_ago"), "E")))));
        });
        server.route("agent/bundle-list", request -> {
            Map<String, String> agent = request.user("agent");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> b : bundles(request, agent)) {
                List<Map<String, String>> milk = collections(request, b);
                list.add(Json.obj("id", b.get("id"), "agent_name", agent.get("name"), "quantity", round(litres(milk)),
                        "avg_fat", average(milk, "fat"), "avg_snf", average(milk, "snf")));
            }
            return Json.obj("data", list);
        });
        server.route("agent/bundle-details/", request -> {
            Map<String, String> b = bundles(request, request.user("agent")).stream()
                    .filter(row -> row.get("id").equals(request.tail)).findFirst()
                    .orElseThrow(() -> new ApiServer.ApiError(404, "bundle", "No such bundle."));
            List<Map<String, String>> milk = collections(request, b);
            double perLtr = b.get("per_ltr") == null ? 0 : Double.parseDouble(b.get("per_ltr"));
            Map<String, Object> transaction = Json.obj();
            if (b.get("per_ltr") != null) {
                transaction.put("total_commission", round(litres(milk) * perLtr));
            }
            if (b.get("fat_cutoff") != null) {
                transaction.put("exception_detail", Json.write(Json.obj("fat", Json.obj("detail", below(request, milk, "fat", b)),
                        "snf", Json.obj("detail", below(request, milk, "snf", b)))));
            }
            Map<String, String> machine = request.store().find("machines", "id", b.get("machine_id"));
            List<Object> reports = new ArrayList<>();
            for (Map<String, String> r : milk) {
                reports.add(Json.obj("farmer_name", name(request, r), "fat", r.get("fat"), "snf", r.get("snf"),
                        "rate_per_ltr", r.get("rate_per_ltr"), "total_rate", r.get("total"), "quantity", r.get("quantity"),
                        "timestamp", Store.time(r),
                        "farmer_rate", round(Double.parseDouble(r.get("rate_per_ltr")) - perLtr)));
            }
            return Json.obj("data", Json.obj("agentTranctions", transaction, "machines",
                    Json.arr(Json.obj("machine_code", machine.get("machine_code"), "machine_name", machine.get("machine_name"))),
                    "reports", reports));
        });
    }

    /** The agent's commissions, newest first; the filter keeps those created within the dates and of the status. */
    private static Object commissions(ApiServer.Request request, boolean filter) {
        Map<String, String> agent = request.user("agent");
        Long from = filter && request.param("from-date") != null ? (Long) request.day("from-date") : null;
        Long to = filter && request.param("to-date") != null ? (Long) request.day("to-date") : null;
        String status = filter ? request.param("status") : null;
        if (status != null && !status.equals("p") && !status.equals("c")) {
            throw new ApiServer.ApiError(422, "status", "The selected status is invalid.");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : request.store().where("commissions", c -> agent.get("id").equals(agentOf(request, c)))
                .stream().sorted(Comparator.comparingLong(CommissionApi::created).reversed()).collect(Collectors.toList())) {
            if ((from == null || created(c) >= from) && (to == null || created(c) < to + 86400)
                    && (status == null || status.equals(c.get("status")))) {
                list.add(Json.obj("id", c.get("id"), "farmer_name", AgentApi.farmer(request, c).get("name"),
                        "total_commission", total(request, c), "status", status(c)));
            }
        }
        return Json.obj("data", request.page(list));
    }

    private static Map<String, String> commission(ApiServer.Request request, String id) {
        Map<String, String> agent = request.user("agent");
        Map<String, String> c = request.store().find("commissions", "id", id);
        if (c == null || !agent.get("id").equals(agentOf(request, c))) {
            throw new ApiServer.ApiError(404, "commission", "No such commission.");
        }
        return c;
    }

    private static String name(ApiServer.Request request, Map<String, String> row) {
        return AgentApi.farmer(request, row).get("name");
    }

    private static String agentOf(ApiServer.Request request, Map<String, String> c) {
        Map<String, String> machine = request.store().find("machines", "id", AgentApi.farmer(request, c).get("machine_id"));
        return machine == null ? null : machine.get("agent_id");
    }

    /** Closed on the evening of its last day. */
    private static long created(Map<String, String> c) {
        return Store.time(c.get("to_days_ago"), "E");
    }

    private static String status(Map<String, String> c) {
        return "c".equals(c.get("status")) ? "COMPLETE" : "PENDING";
    }

    private static double litres(ApiServer.Request request, Map<String, String> c) {
        int from = Integer.parseInt(c.get("from_days_ago"));
        int to = Integer.parseInt(c.get("to_days_ago"));
        return litres(request.store().where("collections", r -> r.get("farmer_id").equals(c.get("farmer_id"))
                && Integer.parseInt(r.get("days_ago")) <= from && Integer.parseInt(r.get("days_ago")) >= to));
    }

    private static String total(ApiServer.Request request, Map<String, String> c) {
        return round(litres(request, c) * Double.parseDouble(c.get("per_ltr")));
    }

    /** The bundles at the agent's machines, newest first. */
    private static List<Map<String, String>> bundles(ApiServer.Request request, Map<String, String> agent) {
        return request.store().where("bundles", b -> {
            Map<String, String> machine = request.store().find("machines", "id", b.get("machine_id"));
            return machine != null && agent.get("id").equals(machine.get("agent_id"));
        }).stream().sorted(Comparator.<Map<String, String>>comparingLong(Store::time).reversed())
                .collect(Collectors.toList());
    }

    private static List<Map<String, String>> collections(ApiServer.Request request, Map<String, String> b) {
        return request.store().where("collections", r -> r.get("machine_id").equals(b.get("machine_id"))
                && r.get("days_ago").equals(b.get("days_ago")) && r.get("shift").equals(b.get("shift")));
    }

    private static double litres(List<Map<String, String>> milk) {
        return AdminApi.sum(milk, null, "quantity");
    }

    private static String average(List<Map<String, String>> milk, String column) {
        double litres = litres(milk);
        return litres == 0 ? null : round(AdminApi.sum(milk, "quantity", column) / litres);
    }

    private static String below(ApiServer.Request request, List<Map<String, String>> milk, String column, Map<String, String> b) {
        double cutoff = Double.parseDouble(b.get(column + "_cutoff"));
        String low = milk.stream().filter(r -> Double.parseDouble(r.get(column)) < cutoff)
                .map(r -> name(request, r) + " " + r.get(column)).collect(Collectors.joining(", "));
        return low.isEmpty() ? "None below " + cutoff : "Below " + cutoff + ": " + low;
    }

    private static String round(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
