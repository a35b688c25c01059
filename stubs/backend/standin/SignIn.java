/*
 * Part of the stand-in for the app's API server (see ApiServer): sign-in of the three roles by
 * mobile number and OTP. login makes an OTP and prints it, as an SMS gateway would send it;
 * verify-otp accepts only that OTP, once, and answers with the user's details and api key.
 */
package standin;

import java.util.Map;

final class SignIn {

    private SignIn() {
    }

    static void register(ApiServer server) {
        for (String role : new String[]{"farmer", "agent", "admin"}) {
            String base = role.equals("admin") ? "android-admin/" : role + "/";
            server.route(base + "login", request -> {
                String mobile = request.require("mobile");
                if (request.store().find(role + "s", "mobile", mobile) == null) {
                    throw new ApiServer.ApiError(422, "mobile", "No " + role + " is registered with this mobile number.");
                }
                server.sendOtp(role, mobile);
                return Json.obj("message", "OTP sent to " + mobile);
            });
            server.route(base + "verify-otp", request -> {
                String mobile = request.require("mobile");
                String otp = request.require("otp");
                Map<String, String> user = request.store().find(role + "s", "mobile", mobile);
                if (user == null || !server.checkOtp(mobile, otp)) {
                    throw new ApiServer.ApiError(422, "otp", "The OTP is invalid.");
                }
                Map<String, Object> details = Json.obj("apiKey", user.get("api_key"), "name", user.get("name"),
                        "mobile", user.get("mobile"));
                if (role.equals("farmer")) {
                    details.put("farmer_code", user.get("farmer_code"));
                    return Json.obj("data", Json.obj("farmerData", details));
                }
                if (role.equals("agent")) {
                    // the app's agent sign-in keeps this under the name farmer_code
                    details.put("farmer_code", user.get("agent_code"));
                }
                return Json.obj("data", Json.obj("userDetails", details));
            });
        }
    }
}
