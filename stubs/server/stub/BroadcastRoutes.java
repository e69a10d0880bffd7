package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Broadcasts: the user's broadcasts, one broadcast, and its document files.
 * Data: "broadcasts" (each sent to the mobile numbers in its "recipients"; documents name files
 * of "broadcast_files", whose bytes are given as "text" or "base64").
 */
class BroadcastRoutes {


    static void register(BackendStub stub) {
        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/me/broadcasts\\.json", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            List<JsonObject> mine = sentTo(stub, user.get("mobile_number").getAsString());
            mine.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject broadcast : mine) {
                JsonObject row = new JsonObject();
                row.add("id", broadcast.get("id"));
                row.add("subject", broadcast.get("subject"));
                row.add("department", broadcast.get("department"));
                row.add("updated_at", broadcast.get("updated_at"));
                row.addProperty("has_attachment", broadcast.has("documents") && broadcast.getAsJsonArray("documents").size() > 0);
                row.addProperty("has_interlink", broadcast.has("interlinks") && broadcast.getAsJsonArray("interlinks").size() > 0);
                row.addProperty("has_weblink", broadcast.has("url") && !broadcast.get("url").getAsString().isEmpty());
                rows.add(row);
            }
            call.json(200, BackendStub.page(rows, "broadcasts", Math.max(1, call.queryInt("page", 1))));
        });

        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/broadcasts/(?<id>\\d+)\\.json", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject broadcast = null;
            for (JsonObject candidate : sentTo(stub, user.get("mobile_number").getAsString())) {
                if (candidate.get("id").getAsString().equals(call.path("id"))) {
                    broadcast = candidate;
                }
            }
            if (broadcast == null) {
                call.error(404, "not found");
                return;
            }
            JsonObject body = new JsonObject();
            body.add("id", broadcast.get("id"));
            body.add("subject", text(broadcast.get("subject")));
            body.add("description", text(broadcast.get("description")));
            body.add("sender", text(broadcast.get("sender")));
            body.add("updated_at", broadcast.get("updated_at"));
            body.add("url", broadcast.get("url"));
            body.add("url_title", broadcast.get("url_title"));
            JsonArray documents = new JsonArray();
            if (broadcast.has("documents")) {
                for (JsonElement name : broadcast.getAsJsonArray("documents")) {
                    JsonObject file = stub.data.getAsJsonObject("broadcast_files").getAsJsonObject(name.getAsString());
                    JsonObject document = new JsonObject();
                    document.add("upload_file_name", name);
                    document.add("upload_content_type", file.get("content_type"));
                    document.addProperty("direct_upload_url", stub.baseUrl() + "files/broadcasts/" + name.getAsString());
                    documents.add(document);
                }
            }
            body.add("document_list", documents);
            body.add("interlinks", broadcast.has("interlinks") ? broadcast.get("interlinks") : new JsonArray());
            call.json(200, body);
        });

        // The document files themselves, fetched without a session (DownloadManager, PdfDownloadTask, Picasso).
        stub.route("GET", "/files/broadcasts/(?<name>[^/]+)", call -> {
            JsonObject files = stub.data.getAsJsonObject("broadcast_files");
            JsonObject file = files.getAsJsonObject(call.path("name"));
            if (file == null) {
                call.error(404, "not found");
                return;
            }
            byte[] bytes = file.has("base64") ? Base64.getDecoder().decode(file.get("base64").getAsString())
                    : file.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
            call.send(200, file.get("content_type").getAsString(), bytes);
        });
    }

    /** The broadcasts sent to this mobile number. */
    private static List<JsonObject> sentTo(BackendStub stub, String mobileNumber) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : stub.list("broadcasts")) {
            JsonObject broadcast = element.getAsJsonObject();
            for (JsonElement recipient : broadcast.getAsJsonArray("recipients")) {
                if (recipient.getAsString().equals(mobileNumber)) {
                    mine.add(broadcast);
                }
            }
        }
        return mine;
    }

    private static JsonObject text(JsonElement value) {
        JsonObject text = new JsonObject();
        text.add("text", value);
        return text;
    }
}
