/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's machine report, milk purchased, milk sold and profit and loss (android-admin/...).
 * Purchases are the collections from farmers, sales those of the sales table to buyers; a
 * profit and loss period is one day.
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

final class ReportApi {

    private ReportApi() {
    }

    static void register(ApiServer server) {
        server.route("android-admin/machine-report", request -> {
            request.user("admin");
            List<Object> reports = inRange(request, "collections", "machine_id").stream()
                    .sorted(Comparator.<Map<String, String>>comparingLong(Store::time).reversed())
                    .map(row -> Json.obj("fat", row.get("fat"), "snf", row.get("snf"), "shift", row.get("shift"),
                            "quantity", row.get("quantity"), "time", Store.DAY.format(date(row))))
                    .collect(Collectors.toList());
            return Json.obj("data", reports);
        });
        server.route("android-admin/milk-purchase-report", request -> {
            request.user("admin");
            return Json.obj("data", Json.obj("data",
                    byMonth(inRange(request, "collections", "machine_id"), Comparator.naturalOrder())));
        });
        server.route("android-admin/milk-sell-report", request -> {
            request.user("admin");
            return Json.obj("data", Json.obj("data",
                    byMonth(inRange(request, "sales", "buyer_id"), Comparator.naturalOrder())));
        });
        server.route("android-admin/profit-loss", request -> {
            request.user("admin");
            TreeMap<Integer, List<Map<String, String>>> bought = byDay(request.store().rows("collections"));
            TreeMap<Integer, List<Map<String, String>>> sold = byDay(request.store().rows("sales"));
            TreeMap<Integer, Object> periods = new TreeMap<>();
            TreeSet<Integer> days = new TreeSet<>(bought.keySet());
            days.addAll(sold.keySet());
            for (int daysAgo : days) {
                periods.put(daysAgo, period(daysAgo, bought.getOrDefault(daysAgo, List.of()),
                        sold.getOrDefault(daysAgo, List.of())));
            }
            return Json.obj("data", request.page(new ArrayList<>(periods.values())));
        });
    }

    /** The rows of the one machine or buyer sent (all if none) from start_date to end_date, both included. */
    private static List<Map<String, String>> inRange(ApiServer.Request request, String table, String idColumn) {
        String id = request.param(idColumn);
        long from = request.param("start_date") == null ? Long.MIN_VALUE : request.day("start_date");
        long to = request.param("end_date") == null ? Long.MAX_VALUE : request.day("end_date") + 86400;
        if (from >= to) {
            throw new ApiServer.ApiError(422, "end_date", "The end date must be a date after or equal to the start date.");
        }
        return request.store().where(table, row -> (id == null || id.equals(row.get(idColumn)))
                && Store.time(row) >= from && Store.time(row) < to);
    }

    private static LocalDate date(Map<String, String> row) {
        return Instant.ofEpochSecond(Store.time(row)).atZone(Store.INDIA).toLocalDate();
    }

    /** Litres and price summed by month, the months in the given order. */
    static List<Object> byMonth(List<Map<String, String>> rows, Comparator<YearMonth> order) {
        TreeMap<YearMonth, double[]> months = new TreeMap<>(order);
        for (Map<String, String> row : rows) {
            double[] sums = months.computeIfAbsent(YearMonth.from(date(row)), k -> new double[2]);
            sums[0] += num(row, "quantity");
            sums[1] += num(row, "total");
        }
        List<Object> list = new ArrayList<>();
        months.forEach((month, sums) -> list.add(Json.obj("quantity", round(sums[0], 2), "total", round(sums[1], 2),
                "month_name", month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "year_name", String.valueOf(month.getYear()))));
        return list;
    }

    private static TreeMap<Integer, List<Map<String, String>>> byDay(List<Map<String, String>> rows) {
        return rows.stream().collect(Collectors.groupingBy(row -> Integer.parseInt(row.get("days_ago")),
                TreeMap::new, Collectors.toList()));
    }

    /** One day's purchases against its sales: litres, fat and snf kg, prices, average rates. */
    private static Map<String, Object> period(int daysAgo, List<Map<String, String>> bought, List<Map<String, String>> sold) {
        double[] b = sums(bought);
        double[] s = sums(sold);
        long start = Store.dayStart(String.valueOf(daysAgo));
        return Json.obj("date_from", start, "date_to", start + 86399,
                "bought_fat_kg", round(b[1], 3), "bought_snf_kg", round(b[2], 3), "bought_total_q", round(b[0], 2),
                "sell_snf_kg", round(s[2], 3), "sell_fat_kg", round(s[1], 3), "sell_total", round(s[3], 2),
                "sell_quantity", round(s[0], 2), "is_remaining", b[0] > s[0] ? "y" : "n",
                "pf", round(s[3] - b[3], 2), "bought_total", round(b[3], 2),
                "bought_rate", round(b[0] == 0 ? 0 : b[3] / b[0], 2), "sell_mean_rate", round(s[0] == 0 ? 0 : s[3] / s[0], 2));
    }

    /** Litres, fat kg, snf kg and price of the rows. */
    private static double[] sums(List<Map<String, String>> rows) {
        double[] sums = new double[4];
        for (Map<String, String> row : rows) {
            double litres = num(row, "quantity");
            sums[0] += litres;
            sums[1] += litres * num(row, "fat") / 100;
            sums[2] += litres * num(row, "snf") / 100;
            sums[3] += num(row, "total");
        }
        return sums;
    }

    private static double num(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
