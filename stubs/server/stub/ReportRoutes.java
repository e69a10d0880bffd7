package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Reports: the user's reports, categories, uploads, documents and new reports.
 * Data (report.json): "report_categories", "reports" (each with the owner's mobile_number and its
 * comments), "report_documents" and "report_uploads" (the stored files, base64). An upload is PUT
 * to a URL on this server that carries a signature in its query string; a document names an
 * uploaded file, and a report may name a document, whose file is then the report's image.
 */
class ReportRoutes {


    static void register(BackendStub stub) {
        stub.route("GET", "/api/v1/me/reports", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            List<JsonObject> reports = new ArrayList<>();
            for (JsonElement report : stub.list("reports")) {
                if (owner(report).equals(user.get("mobile_number").getAsString())) {
                    reports.add(0, view(stub, report.getAsJsonObject(), false));
                }
            }
            call.json(200, BackendStub.page(reports, "reports", Math.max(1, call.queryInt("page", 1))));
        });
        stub.route("GET", "/api/v1/app_reports/(?<id>\\d+)", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject report = BackendStub.find(stub.list("reports"), Integer.parseInt(call.path("id")));
            if (report == null || !owner(report).equals(user.get("mobile_number").getAsString())) {
                call.error(404, "no such report");
                return;
            }
            JsonObject body = new JsonObject();
            body.add("report", view(stub, report, "comments".equals(call.query("mode"))));
            call.json(200, body);
        });
        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/categories.json", call -> {
            if (call.requireUser() != null) {
                call.json(200, stub.list("report_categories"));
            }
        });
        stub.route("POST", "/api/v1/uploads", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonObject asked = call.bodyJson().getAsJsonObject("upload");
            String filename = asked == null || !asked.has("filename") ? "" : asked.get("filename").getAsString();
            if (!filename.matches("[\\w.-]+")) {
                call.error(422, "filename is required");
                return;
            }
            JsonObject upload = new JsonObject();
            upload.addProperty("path", "uploads/" + UUID.randomUUID() + "/" + filename);
            upload.addProperty("signature", UUID.randomUUID().toString().replace("-", ""));
            upload.addProperty("content_type", contentType(filename));
            stub.list("report_uploads").add(upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("filename", filename);
            answer.addProperty("url", stub.baseUrl() + upload.get("path").getAsString()
                    + "?signature=" + upload.get("signature").getAsString());
            answer.addProperty("content_type", upload.get("content_type").getAsString());
            JsonObject body = new JsonObject();
            body.add("upload", answer);
            call.json(201, body);
        });
        stub.route("PUT", "/(?<path>uploads/[^/]+/[^/]+)", call -> {
            JsonObject upload = findUpload(stub, call.path("path"));
            String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
            if (upload == null || !upload.get("signature").getAsString().equals(call.query("signature"))
                    || type == null || !type.startsWith(upload.get("content_type").getAsString())) {
                call.error(403, "signature or content type does not match");
                return;
            }
            upload.addProperty("data", Base64.getEncoder().encodeToString(call.bodyBytes()));
            call.send(200, "text/plain", new byte[0]);
        });
        stub.route("GET", "/(?<path>uploads/[^/]+/[^/]+)", call -> {
            JsonObject upload = findUpload(stub, call.path("path"));
            if (upload == null || !upload.has("data")) {
                call.error(404, "no such file");
                return;
            }
            call.send(200, upload.get("content_type").getAsString(),
                    Base64.getDecoder().decode(upload.get("data").getAsString()));
        });
        stub.route("POST", "/api/v1/documents", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonObject document = call.bodyJson().getAsJsonObject("document");
            String url = document == null || !document.has("direct_upload_url") ? ""
                    : document.get("direct_upload_url").getAsString();
            JsonObject upload = findUpload(stub, url.replace(stub.baseUrl(), ""));
            if (upload == null || !upload.has("data")) {
                call.error(422, "direct_upload_url names no uploaded file");
                return;
            }
            document.addProperty("id", BackendStub.nextId(stub.list("report_documents")));
            document.addProperty("direct_upload_url", upload.get("path").getAsString());
            stub.list("report_documents").add(document);
            JsonObject body = new JsonObject();
            body.add("document", document);
            call.json(201, body);
        });
        stub.route("POST", "/api/v1/me/reports/new", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject report = call.bodyJson().getAsJsonObject("report");
            if (report == null || blank(report, "address") || blank(report, "description")
                    || !report.has("category_id")
                    || BackendStub.find(stub.list("report_categories"), report.get("category_id").getAsInt()) == null) {
                call.error(422, "address, description and a known category_id are required");
                return;
            }
            if (report.has("document_id")
                    && BackendStub.find(stub.list("report_documents"), report.get("document_id").getAsInt()) == null) {
                call.error(422, "no such document");
                return;
            }
            int id = BackendStub.nextId(stub.list("reports"));
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
            report.addProperty("id", id);
            report.addProperty("reference_number", String.format("REP-%04d", id));
            report.addProperty("mobile_number", user.get("mobile_number").getAsString());
            report.addProperty("status", "Submitted");
            if (!report.has("created_at")) {
                report.addProperty("created_at", now);
            }
            report.addProperty("updated_at", now);
            report.add("comments", new JsonArray());
            stub.list("reports").add(report);
            JsonObject body = new JsonObject();
            body.add("report", view(stub, report, false));
            call.json(201, body);
        });
    }

    /** A report as the app reads it: its category, comment count and image URL; comments if asked. */
    private static JsonObject view(BackendStub stub, JsonObject report, boolean withComments) {
        JsonObject view = report.deepCopy();
        view.remove("mobile_number");
        JsonArray comments = report.has("comments") ? report.getAsJsonArray("comments") : new JsonArray();
        view.addProperty("comment_count", comments.size());
        if (!withComments) {
            view.remove("comments");
        }
        view.add("category", BackendStub.find(stub.list("report_categories"), report.get("category_id").getAsInt()));
        JsonObject document = report.has("document_id")
                ? BackendStub.find(stub.list("report_documents"), report.get("document_id").getAsInt()) : null;
        if (document != null) {
            view.addProperty("image", stub.baseUrl() + document.get("direct_upload_url").getAsString());
        }
        return view;
    }

    private static String owner(JsonElement report) {
        return report.getAsJsonObject().get("mobile_number").getAsString();
    }

    private static JsonObject findUpload(BackendStub stub, String path) {
        String bare = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        for (JsonElement upload : stub.list("report_uploads")) {
            if (upload.getAsJsonObject().get("path").getAsString().equals(bare)) {
                return upload.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean blank(JsonObject object, String key) {
        return !object.has(key) || object.get(key).isJsonNull() || object.get(key).getAsString().trim().isEmpty();
    }

    private static String contentType(String filename) {
        String lower = filename.toLowerCase();
        return lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
    }
}
