/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the farmer's screens (farmer/...).
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class FarmerApi {

    private FarmerApi() {
    }

    static void register(ApiServer server) {
        server.route("farmer/dashboard-details", request -> {
            Map<String, String> farmer = request.user("farmer");
            List<Map<String, String>> rows = collections(request.store(), farmer, 0, Long.MAX_VALUE);
            List<Object> label = new ArrayList<>();
            List<Object> value = new ArrayList<>();
            for (int daysAgo = 6; daysAgo >= 0; daysAgo--) {
                String day = String.valueOf(daysAgo);
                label.add(Store.time(day, "M"));
                value.add(ReportApi.round(rows.stream().filter(r -> day.equals(r.get("days_ago")))
                        .mapToDouble(r -> Double.parseDouble(r.get("quantity"))).sum(), 2));
            }
            List<Object> reports = rows.stream().limit(ApiServer.PAGE_SIZE).map(r -> report(request.store(), farmer, r))
                    .collect(Collectors.toList());
            return Json.obj("data", Json.obj("reports", reports, "chart", Json.obj("label", label, "value", value)));
        });
        server.route("farmer/machine", request -> {
            Map<String, String> machine = machine(request.store(), request.user("farmer"));
            Map<String, String> agent = request.store().find("agents", "id", machine.get("agent_id"));
            return Json.obj("data", Json.obj("agent", agent == null ? null : Json.obj("name", agent.get("name")),
                    "machine_name", machine.get("machine_name"), "machine_code", machine.get("machine_code"),
                    "location", machine.get("location"), "is_master", machine.get("is_master")));
        });
        server.route("farmer/agent", request -> {
            Map<String, String> machine = machine(request.store(), request.user("farmer"));
            Map<String, String> agent = request.store().find("agents", "id", machine.get("agent_id"));
            if (agent == null) {
                throw new ApiServer.ApiError(422, "agent", "No agent looks after your machine.");
            }
            return Json.obj("data", Json.obj("machine", Json.obj("machine_name", machine.get("machine_name")),
                    "name", agent.get("name"), "agent_code", agent.get("agent_code"), "mobile", agent.get("mobile"),
                    "email", agent.get("email")));
        });
        server.route("farmer/farmer-details", request -> {
            Map<String, String> farmer = request.user("farmer");
            Map<String, Object> data = Json.obj();
            for (String key : new String[]{"name", "mobile", "email", "farmer_code", "user_bank_name", "bank_address",
                    "ifsc_code", "bank_name", "account_no"}) {
                data.put(key, farmer.get(key));
            }
            return Json.obj("data", data);
        });
        server.route("farmer/farmer-info-update", request -> {
            Map<String, String> farmer = request.user("farmer");
            String name = request.require("name");
            synchronized (request.store()) {
                farmer.put("name", name);
                farmer.put("email", request.param("email"));
            }
            return Json.obj("message", "Info updated successfully.");
        });
        server.route("farmer/reports", request -> reports(request, 0, Long.MAX_VALUE));
        server.route("farmer/report-filter", request -> {
            long from = request.param("from-date") == null ? 0 : request.day("from-date");
            long to = request.param("to-date") == null ? Long.MAX_VALUE : request.day("to-date") + 86400;
            if (from >= to) {
                throw new ApiServer.ApiError(422, "to-date", "The to-date must be a date after or equal to from-date.");
            }
            return reports(request, from, to);
        });
        server.route("farmer/list", request -> {
            Map<String, String> farmer = request.user("farmer");
            List<Object> periods = request.store().where("farmer_periods", "farmer_id", farmer.get("id")).stream()
                    .sorted(Comparator.comparingInt(p -> Integer.parseInt(p.get("end_days_ago"))))
                    .map(p -> Json.obj("id", p.get("id"), "machine_id", p.get("machine_id"),
                            "start_date", String.valueOf(Store.time(p.get("start_days_ago"), "E")),
                            "end_date", String.valueOf(Store.time(p.get("end_days_ago"), "E")),
                            "farmer_code", farmer.get("farmer_code"), "created_at",
                            String.valueOf(Store.time(String.valueOf(Integer.parseInt(p.get("end_days_ago")) - 1), "E"))))
                    .collect(Collectors.toList());
            return Json.obj("data", request.page(periods));
        });
        server.route("farmer/list-report", request -> {
            Map<String, String> farmer = request.user("farmer");
            Map<String, String> period = request.store().find("farmer_periods", "id", request.require("id"));
            if (period == null || !farmer.get("id").equals(period.get("farmer_id"))) {
                throw new ApiServer.ApiError(422, "id", "The selected id is invalid.");
            }
            BigDecimal cost = new BigDecimal(period.get("total_cost_of_milk"));
            BigDecimal can = new BigDecimal(period.get("can_deduction"));
            BigDecimal incentive = new BigDecimal(period.get("total_incentive"));
            BigDecimal products = request.store().where("farmer_products", "period_id", period.get("id")).stream()
                    .map(p -> new BigDecimal(p.get("amount"))).reduce(new BigDecimal("0.00"), BigDecimal::add);
            String machineCode = request.store().find("machines", "id", period.get("machine_id")).get("machine_code");
            List<Object> adjustments = request.store().where("farmer_adjustments", "period_id", period.get("id")).stream()
                    .map(a -> Json.obj("is_what", a.get("is_what"), "machine_code", machineCode, "description",
                            a.get("description"), "amount", a.get("amount"),
                            "date", String.valueOf(Store.time(a.get("days_ago"), "E"))))
                    .collect(Collectors.toList());
            return Json.obj("data", Json.obj("report", Json.obj("total_quantity", period.get("total_quantity"),
                    "total_cost_of_milk", cost.toPlainString(), "can_deduction", can.toPlainString(),
                    "total_incentive", incentive.toPlainString(), "total_amount", cost.subtract(can).add(incentive).toPlainString()),
                    "product", Json.obj("total_amount", products.toPlainString()), "adjustment", adjustments));
        });
    }

    /** The farmer's collections from..to (Unix seconds, to excluded), the latest first. */
    private static List<Map<String, String>> collections(Store store, Map<String, String> farmer, long from, long to) {
        return store.where("collections", "farmer_id", farmer.get("id")).stream()
                .filter(r -> Store.time(r) >= from && Store.time(r) < to)
                .sorted(Comparator.<Map<String, String>>comparingLong(Store::time).reversed()).collect(Collectors.toList());
    }

    private static Object reports(ApiServer.Request request, long from, long to) {
        Map<String, String> farmer = request.user("farmer");
        return Json.obj("data", request.page(collections(request.store(), farmer, from, to).stream()
                .map(r -> report(request.store(), farmer, r)).collect(Collectors.toList())));
    }

    private static Map<String, Object> report(Store store, Map<String, String> farmer, Map<String, String> row) {
        return Json.obj("id", row.get("id"), "machine", store.find("machines", "id", row.get("machine_id")).get("machine_name"),
                "farmer_name", farmer.get("name"), "fat", row.get("fat"), "snf", row.get("snf"),
                "quantity", row.get("quantity"), "rate_per_ltr", row.get("rate_per_ltr"), "total", row.get("total"),
                "is_pay", row.get("is_pay"), "shift", row.get("shift"), "org_time", String.valueOf(Store.time(row)));
    }

    private static Map<String, String> machine(Store store, Map<String, String> farmer) {
        Map<String, String> machine = store.find("machines", "id", farmer.get("machine_id"));
        if (machine == null) {
            throw new ApiServer.ApiError(422, "machine", "You are not registered at any machine.");
        }
        return machine;
    }
}
