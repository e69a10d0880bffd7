package stub;

import com.google.gson.JsonObject;

/**
 * Sign-in, profile, logout and access requests: POST /api/v1/appusers answers with the appuser of
 * a known mobile number (401 for any other); GET /api/v1/{locale}/appusers/me answers with the
 * caller's appuser; POST /api/v1/{locale}/appusers/me/update stores the name sent and ends the
 * first-time setup; POST /api/v1/appusers/logout records the logout ("logouts"); POST
 * /api/v1/request_access stores the request.
 */
class AppuserRoutes {

    static void register(BackendStub stub) {
        stub.route("POST", "/api/v1/appusers", call -> {
            JsonObject asked = call.bodyJson().getAsJsonObject("appuser");
            JsonObject user = asked == null || !asked.has("mobile_number") ? null
                    : stub.findAppuser(asked.get("mobile_number").getAsString());
            if (user == null) {
                call.error(401, "unauthorized");
                return;
            }
            call.json(200, appuser(user));
        });
        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/appusers/me", call -> {
            JsonObject user = call.requireUser();
            if (user != null) {
                call.json(200, appuser(user));
            }
        });
        stub.route("POST", "/api/v1/(?<locale>[a-z_-]+)/appusers/me/update", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject sent = call.bodyJson().getAsJsonObject("appuser");
            String name = sent == null || !sent.has("name") || sent.get("name").isJsonNull()
                    ? "" : sent.get("name").getAsString().trim();
            if (name.isEmpty() && user.get("is_name_mandatory").getAsBoolean()) {
                call.error(422, "name is required");
                return;
            }
            if (user.get("is_name_editable").getAsBoolean()) {
                user.addProperty("name", name);
            }
            user.addProperty("is_first_time", false);
            call.json(200, appuser(user));
        });
        stub.route("POST", "/api/v1/appusers/logout", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject sent = call.bodyJson().getAsJsonObject("appuser");
            JsonObject logout = new JsonObject();
            logout.add("mobile_number", user.get("mobile_number"));
            logout.add("appuser", sent);
            stub.list("logouts").add(logout);
            call.json(200, appuser(user));
        });
        stub.route("POST", "/api/v1/request_access", call -> {
            JsonObject request = call.bodyJson();
            if (!request.has("name") || !request.has("mobile_number")) {
                call.error(422, "name and mobile_number are required");
                return;
            }
            stub.list("access_requests").add(request);
            call.json(200, request);
        });
    }

    /** The body of the appuser calls: {"appuser": {...}}. */
    private static JsonObject appuser(JsonObject user) {
        JsonObject body = new JsonObject();
        body.add("appuser", user);
        return body;
    }
}
