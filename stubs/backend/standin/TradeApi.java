/*
 * Part of the stand-in for the app's API server (see ApiServer): the endpoints of
 * the admin's products, stock, buyers, milk reports and profit and loss (android-admin/...).
 */
package standin;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class TradeApi {

    private TradeApi() {
    }

    static void register(ApiServer server) {
        server.route("android-admin/list-buyers", request -> {
            request.user("admin");
            List<Object> buyers = request.store().rows("buyers").stream().map(TradeApi::buyer)
                    .collect(Collectors.toList());
            return Json.obj("data", request.page(buyers));
        });
    }

    static Map<String, Object> buyer(Map<String, String> row) {
        Map<String, Object> buyer = Json.obj("id", row.get("id"), "create_at_time", row.get("from_time") == null ? null
                : Store.DAY.format(Instant.ofEpochSecond(Long.parseLong(row.get("from_time"))).atZone(Store.INDIA)));
        for (String key : new String[]{"party_name", "address1", "address2", "state", "state_code", "gstin",
                "account_number", "bank_name", "ifsc_code", "bank_branch", "contact", "fat_rate", "snf_rate"}) {
            buyer.put(key, row.get(key));
        }
        return buyer;
    }
}
