package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Payment links: the links, one link, orders and order history. Links come from
 * "payment_links" of the data; their "/files/..." addresses (image, documents) are answered with
 * this server's address and served from data/files. A posted order is stored unpaid in
 * "payment_link_orders" (the payment service that would settle it is not part of the app).
 */
class PaymentLinkRoutes {


    static void register(BackendStub stub) {
        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/me/payment_links", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonArray links = new JsonArray();
            for (JsonElement link : stub.list("payment_links")) {
                JsonObject summary = withAddresses(stub, link.getAsJsonObject());
                summary.remove("document_list");
                summary.remove("interlinks");
                links.add(summary);
            }
            JsonObject body = new JsonObject();
            body.add("payment_links", links);
            call.json(200, body);
        });
        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/me/payment_links/(?<id>\\d+)", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonObject link = BackendStub.find(stub.list("payment_links"), Integer.parseInt(call.path("id")));
            if (link == null) {
                call.error(404, "payment link not found");
                return;
            }
            JsonObject body = new JsonObject();
            body.add("payment_link", withAddresses(stub, link));
            call.json(200, body);
        });
        stub.route("POST", "/api/v1/me/payment_links/(?<id>\\d+)/order", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject link = BackendStub.find(stub.list("payment_links"), Integer.parseInt(call.path("id")));
            if (link == null) {
                call.error(404, "payment link not found");
                return;
            }
            JsonObject asked = call.bodyJson();
            JsonArray orders = stub.list("payment_link_orders");
            JsonObject order = new JsonObject();
            order.addProperty("id", orders.size() + 1);
            order.addProperty("display_id", "PLO-" + (orders.size() + 1));
            order.addProperty("payment_link_id", link.get("id").getAsInt());
            order.addProperty("mobile_number", user.get("mobile_number").getAsString());
            order.addProperty("order_type", asked.has("order_type") ? asked.get("order_type").getAsString() : "payment");
            order.addProperty("amount", link.get("price").isJsonNull() ? 0f : link.get("price").getAsFloat());
            order.addProperty("currency", link.get("currency").getAsString());
            order.addProperty("status", "unpaid");
            order.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            orders.add(order);
            JsonObject body = new JsonObject();
            body.add("order", order);
            call.json(201, body);
        });
        // The caller's orders for one link, newest first, a page at a time; a page past the end is empty.
        stub.route("GET", "/api/v1/(?<locale>[a-z_-]+)/me/payment_links/(?<id>\\d+)/order-history", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            int linkId = Integer.parseInt(call.path("id"));
            String type = call.query("order_type");
            JsonArray mine = new JsonArray();
            JsonArray orders = stub.list("payment_link_orders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (order.get("payment_link_id").getAsInt() == linkId
                        && order.get("mobile_number").equals(user.get("mobile_number"))
                        && (type == null || type.equals(order.get("order_type").getAsString()))) {
                    mine.add(order);
                }
            }
            call.json(200, BackendStub.page(mine.asList(), "orders", Math.max(call.queryInt("page", 1), 1)));
        });
        stub.route("GET", "/files/payment_links/(?<name>[A-Za-z0-9._-]+)", call -> {
            File file = new File("stubs/server/data/files/payment_links", call.path("name"));
            if (!file.isFile()) {
                call.error(404, "no such file");
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                    : "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            call.send(200, type, Files.readAllBytes(file.toPath()));
        });
    }

    /** A copy of the link whose "/files/..." addresses point at this server. */
    private static JsonObject withAddresses(BackendStub stub, JsonObject link) {
        JsonObject copy = link.deepCopy();
        String base = stub.baseUrl().substring(0, stub.baseUrl().length() - 1);
        absolute(copy, "image_url", base);
        if (copy.has("document_list")) {
            for (JsonElement document : copy.getAsJsonArray("document_list")) {
                absolute(document.getAsJsonObject(), "direct_upload_url", base);
            }
        }
        return copy;
    }

    private static void absolute(JsonObject object, String key, String base) {
        if (object.has(key) && object.get(key).getAsString().startsWith("/files/")) {
            object.addProperty(key, base + object.get(key).getAsString());
        }
    }
}
