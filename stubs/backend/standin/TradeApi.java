/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's products, stock and buyers (android-admin/...).
 * Products and their locations and daily stock movements are in trade.tsv; buyers in milk.tsv.
 */
package standin;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.ApiServer.ApiError;
import standin.ApiServer.Request;

/**
 * Registers the admin's buyer, location, product and stock routes on the server, each of which
 * first calls request.user("admin") and then reads or changes the Store's "buyers", "locations",
 * "products" and "stock" tables. The buyer routes copy form parameters into columns through the
 * two parallel name arrays. Product quantities are not stored: sum adds up the bought and sold
 * cells of the product's stock rows, keeping only the rows whose day start, taken from days_ago,
 * passes a test. With that test, product-datewise-list gives one day's sales and purchases and the
 * stock left at that day's end. Deleting a product also drops its stock rows.
 */
final class TradeApi {

    private static final String[] BUYER_FIELDS = {"party_name", "address1", "address2", "state", "state_code", "gstin",
            "account_number", "bank_name", "ifsc_code", "bank_branch", "contact", "fat_rate", "snf_rate"};
    /** The form's names of the buyer's fields, in the order of BUYER_FIELDS. */
    private static final String[] BUYER_PARAMS = {"name", "address1", "address2", "state", "state_code", "gstin",
            "account_no", "bank_name", "ifsc_code", "bank_branch", "contact", "fat_rate", "snf_rate"};

    private TradeApi() {
    }

    static void register(ApiServer server) {
        server.route("android-admin/list-buyers", request -> {
            request.user("admin");
            List<Object> buyers = request.store().rows("buyers").stream().map(TradeApi::buyer)
                    .collect(Collectors.toList());
            return Json.obj("data", request.page(buyers));
        });
        server.route("android-admin/add-buyers", request -> {
            request.user("admin");
            Map<String, String> row = new LinkedHashMap<>();
            putBuyer(request, row);
            row.put("from_time", String.valueOf(request.param("from_time") == null
                    ? Instant.now().getEpochSecond() : request.day("from_time")));
            request.store().insert("buyers", row);
            return Json.obj("message", "Buyer added successfully.");
        });
        server.route("android-admin/edit-buyers/", request -> {
            request.user("admin");
            Map<String, String> row = request.found("buyers", "id", request.tail, "buyer");
            Map<String, Object> buyer = Json.obj("id", row.get("id"));
            for (String key : BUYER_FIELDS) {
                buyer.put(key, row.get(key));
            }
            return Json.obj("data", Json.obj("buyer", buyer, "newMilkRate", Json.obj("from_time",
                    number(row.get("from_time")), "expiry_time", number(row.get("expiry_time")))));
        });
        server.route("android-admin/edit-buyers", request -> {
            request.user("admin");
            Map<String, String> row = request.found("buyers", "id", request.require("buyer_id"), "buyer_id");
            putBuyer(request, row);
            if (request.param("from_time") != null) {
                row.put("from_time", String.valueOf(request.day("from_time")));
            }
            if (request.param("expiry_date") != null) {
                row.put("expiry_time", String.valueOf(request.day("expiry_date")));
            }
            return Json.obj("message", "Buyer updated successfully.");
        });
        server.route("android-admin/delete-buyers/", request -> {
            request.user("admin");
            request.store().delete("buyers", request.found("buyers", "id", request.tail, "buyer").get("id"));
            return Json.obj("message", "Buyer deleted successfully.");
        });

        server.route("android-admin/location-list", request -> {
            request.user("admin");
            return Json.obj("data", request.store().rows("locations").stream()
                    .map(row -> Json.obj("id", row.get("id"), "location", row.get("location")))
                    .collect(Collectors.toList()));
        });
        server.route("android-admin/product-list", request -> {
            request.user("admin");
            return Json.obj("data", request.page(products(request)));
        });
        server.route("android-admin/product-list-filter", request -> {
            request.user("admin");
            return Json.obj("data", products(request));
        });
        server.route("android-admin/add-product", request -> {
            request.user("admin");
            Map<String, String> row = new LinkedHashMap<>();
            putProduct(request, row);
            row.put("gst", request.param("gst"));
            row.put("created_at", LocalDateTime.now(Store.INDIA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            request.store().insert("products", row);
            return Json.obj("message", "Product added successfully.");
        });
        server.route("android-admin/edit-product-info", request -> {
            request.user("admin");
            putProduct(request, request.found("products", "id", request.require("product_id"), "product_id"));
            return Json.obj("message", "Product updated successfully.");
        });
        server.route("android-admin/delete-product/", request -> {
            request.user("admin");
            String id = request.found("products", "id", request.tail, "product").get("id");
            request.store().delete("products", id);
            request.store().rows("stock").removeIf(row -> id.equals(row.get("product_id")));
            return Json.obj("message", "Product deleted successfully.");
        });
        server.route("android-admin/product-datewise-list", request -> {
            request.user("admin");
            long from = request.day("date");
            String id = request.found("products", "id", request.require("product_id"), "product_id").get("id");
            return Json.obj("data", Json.obj(
                    "sold", sum(request, id, "sold", t -> t >= from && t < from + 86400).toPlainString(),
                    "purchase", sum(request, id, "bought", t -> t >= from && t < from + 86400).toPlainString(),
                    "left", sum(request, id, "bought", t -> t < from + 86400)
                            .subtract(sum(request, id, "sold", t -> t < from + 86400)).toPlainString()));
        });
    }

    static Map<String, Object> buyer(Map<String, String> row) {
        Map<String, Object> buyer = Json.obj("id", row.get("id"), "create_at_time", row.get("from_time") == null ? null
                : Store.DAY.format(Instant.ofEpochSecond(Long.parseLong(row.get("from_time"))).atZone(Store.INDIA)));
        for (String key : BUYER_FIELDS) {
            buyer.put(key, row.get(key));
        }
        return buyer;
    }

    private static void putBuyer(Request request, Map<String, String> row) {
        for (String required : new String[]{"name", "fat_rate", "snf_rate"}) {
            request.require(required);
        }
        decimal(request, "fat_rate");
        decimal(request, "snf_rate");
        for (int i = 0; i < BUYER_FIELDS.length; i++) {
            row.put(BUYER_FIELDS[i], request.param(BUYER_PARAMS[i]));
        }
    }

    private static void putProduct(Request request, Map<String, String> row) {
        String name = request.require("name");
        decimal(request, "price");
        Map<String, String> location = request.found("locations", "id", request.require("location"), "location");
        row.put("product_name", name);
        row.put("price", request.param("price"));
        row.put("location_id", location.get("id"));
        row.put("hsn", request.param("hsn"));
    }

    /** Newest first, each with its location's name and its quantity in stock today. */
    private static List<Object> products(Request request) {
        List<Object> products = new ArrayList<>();
        for (Map<String, String> row : request.store().rows("products")) {
            Map<String, String> location = request.store().find("locations", "id", row.get("location_id"));
            String id = row.get("id");
            products.add(Json.obj("id", id, "product_name", row.get("product_name"), "price", row.get("price"),
                    "quantity", sum(request, id, "bought", t -> true).subtract(sum(request, id, "sold", t -> true))
                            .toPlainString(),
                    "created_at", row.get("created_at"), "location", location == null ? null : location.get("location"),
                    "gst", row.get("gst"), "machine_id", row.get("machine_id"), "hsn", row.get("hsn")));
        }
        Collections.reverse(products);
        return products;
    }

    /** The product's stock movements of that column, summed over the days whose start passes the test. */
    private static BigDecimal sum(Request request, String productId, String column, Predicate<Long> day) {
        return request.store().where("stock", "product_id", productId).stream()
                .filter(row -> day.test(Store.dayStart(row.get("days_ago"))))
                .map(row -> new BigDecimal(row.get(column))).reduce(BigDecimal.ZERO, BigDecimal::add).stripTrailingZeros();
    }

    private static void decimal(Request request, String name) {
        try {
            new BigDecimal(request.require(name));
        } catch (NumberFormatException e) {
            throw new ApiError(422, name, "The " + name.replace('_', ' ') + " must be a number.");
        }
    }

    private static Long number(String value) {
        return value == null ? null : Long.valueOf(value);
    }
}
