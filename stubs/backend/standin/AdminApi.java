/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's home, dashboard, machines and rates (android-admin/...).
 */
package standin;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class AdminApi {

    /** A rate field as the app sends it (after "cow_"/"buffalo_") and its column in the rates table. */
    private static final String[][] RATE_FIELDS = {{"min_fat", "fat_min"}, {"max_fat", "fat_max"},
            {"min_snf", "snf_min"}, {"max_snf", "snf_max"}, {"fat_price", "fat_price"}, {"snf_price", "snf_price"},
            {"fatcut_off", "fat_cutoff"}, {"snfcut_off", "snf_cutoff"}, {"fat_deduction", "fat_deduction"},
            {"snf_deduction", "snf_deduction"}};
    private static final Pattern ROW_PARAM = Pattern.compile(".*\\[(\\d+)]");

    private AdminApi() {
    }

    static void register(ApiServer server) {
        server.route("android-admin/machine-list", request -> {
            request.user("admin");
            List<Object> machines = request.store().rows("machines").stream().map(AdminApi::machine)
                    .collect(Collectors.toList());
            return Json.obj("message", request.page(machines));
        });
        server.route("android-admin/dashboard", request -> {
            request.user("admin");
            return Json.obj("data", dashboard(request.store()));
        });
        server.route("android-admin/add-machine", request -> {
            request.user("admin");
            Map<String, String> machine = machineFields(request, null);
            int rows = 0;
            for (String name : request.params.keySet()) {
                Matcher m = ROW_PARAM.matcher(name);
                rows = m.matches() ? Math.max(rows, Integer.parseInt(m.group(1)) + 1) : rows;
            }
            List<Map<String, String>> rates = new ArrayList<>();
            for (int i = 0; i < rows; i++) {
                rates.add(rateFields(request, "[" + i + "]"));
            }
            machine.put("created_at", String.valueOf(Instant.now().getEpochSecond()));
            String machineId = request.store().insert("machines", machine);
            for (Map<String, String> rate : rates) {
                addRate(request.store(), machineId, rate);
            }
            return Json.obj("message", "Machine added successfully");
        });
        server.route("android-admin/machine-edit", request -> {
            request.user("admin");
            Map<String, String> machine = request.found("machines", "id", request.require("machine_id"), "machine_id");
            machine.putAll(machineFields(request, machine));
            return Json.obj("message", "Machine updated successfully");
        });
        server.route("android-admin/machine-delete", request -> {
            request.user("admin");
            Map<String, String> machine = request.found("machines", "id", request.require("machine_id"), "machine_id");
            request.store().delete("machines", machine.get("id"));
            request.store().rows("rates").removeIf(rate -> machine.get("id").equals(rate.get("machine_id")));
            return Json.obj("message", "Machine deleted successfully");
        });
        server.route("android-admin/machine-rate-list/", request -> {
            request.user("admin");
            request.found("machines", "id", request.tail, "machine_id");
            List<Object> vendors = new ArrayList<>();
            for (Map<String, String> rate : request.store().where("rates", "machine_id", request.tail)) {
                Map<String, Object> history = new LinkedHashMap<>(rate);
                history.put("master_machine_id", history.remove("machine_id"));
                vendors.add(Json.obj("vendor_history", history));
            }
            return Json.obj("data", Json.obj("vendor", vendors));
        });
        server.route("android-admin/add-rate", request -> {
            request.user("admin");
            Map<String, String> machine = request.found("machines", "id", request.require("machine_id"), "machine_id");
            addRate(request.store(), machine.get("id"), rateFields(request, ""));
            return Json.obj("message", "Rate added successfully");
        });
        server.route("android-admin/rate-edit", request -> {
            request.user("admin");
            Map<String, String> rate = request.found("rates", "vendor_id", request.require("rate_id"), "rate_id");
            Map<String, String> changed = rateFields(request, "");
            String expiry = request.param("expiry_date");
            if (expiry != null) {
                changed.put("expire_time", String.valueOf(Store.day(expiry)));
            }
            rate.putAll(changed);
            return Json.obj("message", "Rate updated successfully");
        });
    }

    static Map<String, Object> machine(Map<String, String> row) {
        return Json.obj("id", row.get("id"), "machine_code", row.get("machine_code"), "machine_name",
                row.get("machine_name"), "location", row.get("location"), "is_master", row.get("is_master"),
                "created_at", row.get("created_at"));
    }

    /** The machine's code, name and location sent; the code must not be another machine's. */
    private static Map<String, String> machineFields(ApiServer.Request request, Map<String, String> self) {
        String code = request.require("machine_code");
        Map<String, String> other = request.store().find("machines", "machine_code", code);
        if (other != null && other != self) {
            throw new ApiServer.ApiError(422, "machine_code", "The machine code has already been taken.");
        }
        Map<String, String> machine = new LinkedHashMap<>();
        machine.put("machine_code", code);
        machine.put("machine_name", request.require("name"));
        machine.put("location", request.require("location"));
        return machine;
    }

    /** A rate chart's fields as sent with the suffix ("" or "[row]"), as columns of the rates table. */
    private static Map<String, String> rateFields(ApiServer.Request request, String suffix) {
        Map<String, String> rate = new LinkedHashMap<>();
        rate.put("name", request.require("rate_name" + suffix));
        for (String animal : new String[]{"cow", "buffalo"}) {
            for (String[] field : RATE_FIELDS) {
                String name = animal + "_" + field[0] + suffix;
                rate.put(animal + "_" + field[1], String.valueOf(number(request, name, request.require(name))));
            }
        }
        rate.put("incentive", price(request, "incentive" + suffix));
        rate.put("can_price", price(request, "can" + suffix));
        return rate;
    }

    private static String price(ApiServer.Request request, String name) {
        String value = request.param(name);
        return String.format(Locale.US, "%.2f", value == null ? 0 : number(request, name, value));
    }

    private static double number(ApiServer.Request request, String name, String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(422, name, "The " + name.replace('_', ' ') + " must be a number.");
        }
    }

    private static void addRate(Store store, String machineId, Map<String, String> rate) {
        rate.put("machine_id", machineId);
        rate.put("start_time", String.valueOf(Instant.now().getEpochSecond()));
        rate.put("expire_time", null);
        String id = store.insert("rates", rate);
        rate.put("vendor_id", id);
    }

    /** Counts, today's litres, the last seven days' collections by shift and the monthly totals. */
    private static Map<String, Object> dashboard(Store store) {
        List<Map<String, String>> collections = store.rows("collections");
        List<Object> sevenDays = new ArrayList<>();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
        for (int daysAgo = 0; daysAgo < 7; daysAgo++) {
            for (String shift : new String[]{"E", "M"}) {
                String d = String.valueOf(daysAgo);
                List<Map<String, String>> rows = store.where("collections",
                        c -> d.equals(c.get("days_ago")) && shift.equals(c.get("shift")));
                double litres = sum(rows, null, "quantity");
                if (!rows.isEmpty()) {
                    sevenDays.add(Json.obj("fat", ReportApi.round(sum(rows, "quantity", "fat") / litres, 2),
                            "snf", ReportApi.round(sum(rows, "quantity", "snf") / litres, 2), "shift", shift,
                            "quantity", ReportApi.round(litres, 2),
                            "time", day.format(Instant.ofEpochSecond(Store.time(d, shift)).atZone(Store.INDIA))));
                }
            }
        }
        return Json.obj("sevenDay", sevenDays, "purchase_list", ReportApi.byMonth(collections, Comparator.reverseOrder()),
                "sell_list", ReportApi.byMonth(store.rows("sales"), Comparator.reverseOrder()),
                "farmers", store.rows("farmers").size(), "machines",
                store.rows("machines").size(), "milktoday",
                ReportApi.round(sum(store.where("collections", "days_ago", "0"), null, "quantity"), 2));
    }

    /** The sum of the column over the rows, each weighted by the weight column if one is given. */
    static double sum(List<Map<String, String>> rows, String weight, String column) {
        return rows.stream().mapToDouble(r -> Double.parseDouble(r.get(column))
                * (weight == null ? 1 : Double.parseDouble(r.get(weight)))).sum();
    }
}
