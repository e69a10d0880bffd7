package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Info center: folders, pages, search and document files.
 *
 * GET /api/v1/{locale}/buckets.json?page=N (10 a page), GET .../buckets/{bucket_id}/pages.json?page=N
 * (with the folder's name and header image), GET .../buckets/{bucket_id}/pages/{id}.json (the
 * page's template data: one body whichever of the three page calls asks), GET
 * /api/v1/{locale}/info-center/search?query=Q (pages whose title or text holds Q, any case), and
 * the files the pages name (GET /files/infocenter/{name}: a stored document, or for a .png name a
 * small picture). Data: "infocenter_buckets", "infocenter_pages" (each with its "page" body) and
 * "infocenter_files" (name -> text); "{base_url}" in the data stands for this server's address.
 */
class InfoCenterRoutes {

    private static final String LOCALE = "/api/v1/(?<locale>[a-z_-]+)";

    static void register(BackendStub stub) {
        stub.route("GET", LOCALE + "/buckets\\.json", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonArray buckets = new JsonArray();
            for (JsonElement stored : stub.list("infocenter_buckets")) {
                JsonObject bucket = stored.getAsJsonObject().deepCopy();
                bucket.remove("header_image_url");
                bucket.addProperty("page_count", pagesOf(stub, bucket.get("id").getAsInt()).size());
                buckets.add(bucket);
            }
            JsonObject body = BackendStub.page(buckets.asList(), "buckets", call.queryInt("page", 1));
            send(stub, call, body);
        });
        stub.route("GET", LOCALE + "/buckets/(?<bucket>\\d+)/pages\\.json", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonObject bucket = BackendStub.find(stub.list("infocenter_buckets"), Integer.parseInt(call.path("bucket")));
            if (bucket == null) {
                call.error(404, "no such folder");
                return;
            }
            JsonArray rows = new JsonArray();
            for (JsonElement page : pagesOf(stub, bucket.get("id").getAsInt())) {
                rows.add(row(stub, page.getAsJsonObject()));
            }
            JsonObject body = BackendStub.page(rows.asList(), "pages", call.queryInt("page", 1));
            body.add("bucket_name", bucket.getAsJsonObject("name").get("text"));
            body.add("image_url", bucket.get("header_image_url"));
            send(stub, call, body);
        });
        stub.route("GET", LOCALE + "/buckets/(?<bucket>\\d+)/pages/(?<id>\\d+)\\.json", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonObject page = BackendStub.find(pagesOf(stub, Integer.parseInt(call.path("bucket"))),
                    Integer.parseInt(call.path("id")));
            if (page == null) {
                call.error(404, "no such page");
                return;
            }
            JsonObject body = new JsonObject();
            body.add("page", page.get("page"));
            send(stub, call, body);
        });
        stub.route("GET", LOCALE + "/info-center/search", call -> {
            if (call.requireUser() == null) {
                return;
            }
            String query = call.query("query") == null ? "" : call.query("query").toLowerCase(Locale.ROOT);
            JsonArray rows = new JsonArray();
            for (JsonElement stored : stub.list("infocenter_pages")) {
                JsonObject page = stored.getAsJsonObject();
                StringBuilder text = new StringBuilder(page.get("title").getAsString());
                collectTexts(page.get("page"), text);
                if (!query.isEmpty() && text.toString().toLowerCase(Locale.ROOT).contains(query)) {
                    rows.add(row(stub, page));
                }
            }
            JsonObject body = new JsonObject();
            body.add("pages", rows);
            send(stub, call, body);
        });
        stub.route("GET", "/files/infocenter/(?<name>[^/]+)", call -> {
            String name = call.path("name");
            JsonObject files = stub.data.has("infocenter_files")
                    ? stub.data.getAsJsonObject("infocenter_files") : new JsonObject();
            if (files.has(name)) {
                call.send(200, contentType(name), files.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (name.endsWith(".png")) {
                call.send(200, "image/png", picture(name));
            } else {
                call.error(404, "no such file");
            }
        });
    }

    private static JsonArray pagesOf(BackendStub stub, int bucketId) {
        JsonArray pages = new JsonArray();
        for (JsonElement page : stub.list("infocenter_pages")) {
            if (page.getAsJsonObject().get("bucket_id").getAsInt() == bucketId) {
                pages.add(page);
            }
        }
        return pages;
    }

    /** A page as a row of a page list: what it is, its title (and web address), icon and folder. */
    private static JsonObject row(BackendStub stub, JsonObject page) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "bucket_id", "category", "icon_image", "custom_image"}) {
            if (page.has(key)) {
                row.add(key, page.get(key));
            }
        }
        JsonObject data = new JsonObject();
        data.add("title", page.get("title"));
        if (page.has("url")) {
            data.add("url", page.get("url"));
        }
        row.add("data", data);
        JsonObject bucket = BackendStub.find(stub.list("infocenter_buckets"), page.get("bucket_id").getAsInt());
        if (bucket != null) {
            row.add("bucket_name", bucket.getAsJsonObject("name").get("text"));
        }
        return row;
    }

    /** The values of every "text" member under the element: the words a page shows. */
    private static void collectTexts(JsonElement element, StringBuilder text) {
        if (element == null || element.isJsonNull() || element.isJsonPrimitive()) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectTexts(child, text);
            }
            return;
        }
        for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
            if (member.getKey().equals("text") && member.getValue().isJsonPrimitive()) {
                text.append('\n').append(member.getValue().getAsString());
            } else {
                collectTexts(member.getValue(), text);
            }
        }
    }

    /** Answers with the body, the data's "{base_url}" made this server's address. */
    private static void send(BackendStub stub, BackendStub.Call call, JsonObject body) throws IOException {
        String json = stub.gson.toJson(body).replace("{base_url}", stub.baseUrl());
        call.json(200, JsonParser.parseString(json));
    }

    private static String contentType(String name) {
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        return name.endsWith(".docx")
                ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "text/plain";
    }

    /** A small one-colour picture, its colour taken from the name (so two pictures differ). */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
