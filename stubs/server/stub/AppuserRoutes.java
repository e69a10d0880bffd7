package stub;

import com.google.gson.JsonObject;

/**
 * Sign-in and access requests: POST /api/v1/appusers answers with the appuser of a known mobile
 * number (401 for any other); POST /api/v1/request_access stores the request.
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
            JsonObject body = new JsonObject();
            body.add("appuser", user);
            call.json(200, body);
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
}
