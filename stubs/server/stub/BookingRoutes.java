package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Booking: facilities, slots, bookings, booking detail, comments and cancellation.
 * Data keys: "facilities" (with the stand-in's own "opening_time", "closing_time", "capacity" =
 * seats per slot, or per provider when the user picks the provider, and "service_provider_ids"),
 * "service_providers", "bookings" (each with its "appuser" mobile number and "comments"; a seed
 * booking may give "day_offset" instead of "booking_date"), "booking_labels" and
 * "form_submissions". Slots are computed from the opening hours, the capacity and the bookings
 * already made; a booking is active from its date on and previous before it.
 */
class BookingRoutes {

    static final String LOCALE = "/api/v1/(?<locale>[a-z_-]+)";
    private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("y-M-d");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static void register(BackendStub stub) {
        for (JsonElement booking : stub.list("bookings")) {
            JsonObject b = booking.getAsJsonObject();
            if (b.has("day_offset")) {
                String date = LocalDate.now().plusDays(b.get("day_offset").getAsInt()).toString();
                b.addProperty("booking_date", date);
                b.addProperty("booking_end_date", date);
                b.remove("day_offset");
            }
        }

        stub.route("GET", LOCALE + "/facilities", call -> {
            if (call.requireUser() == null) {
                return;
            }
            String query = call.query("query");
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement facility : stub.list("facilities")) {
                String name = facility.getAsJsonObject().get("name").getAsString();
                if (query == null || name.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT))) {
                    found.add(facility);
                }
            }
            JsonObject body = BackendStub.page(found, "facilities", call.queryInt("page", 1));
            addLabels(stub, body);
            body.addProperty("has_facility", stub.list("facilities").size() > 0);
            call.json(200, body);
        });

        stub.route("GET", LOCALE + "/facilities/(?<id>\\d+)/slots", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonObject facility = BackendStub.find(stub.list("facilities"), Integer.parseInt(call.path("id")));
            if (facility == null) {
                call.error(404, "no such facility");
                return;
            }
            String seats = call.query("number_of_seats");
            String duration = call.query("duration");
            JsonObject body = freeSlots(stub, facility, call.query("booking_date"),
                    seats == null ? null : Integer.valueOf(seats), duration == null ? null : Integer.valueOf(duration));
            addLabels(stub, body);
            body.add("facility", facility);
            body.add("interlinks", facility.has("interlinks") ? facility.get("interlinks") : new JsonArray());
            call.json(200, body);
        });

        stub.route("POST", "/api/v1/me/bookings/create-without-payment", call -> create(stub, call, false));
        stub.route("POST", "/api/v1/me/bookings/create-with-payment", call -> create(stub, call, true));

        stub.route("GET", LOCALE + "/me/bookings", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            boolean past = "past".equals(call.query("mode"));
            String today = LocalDate.now().toString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement booking : stub.list("bookings")) {
                JsonObject b = booking.getAsJsonObject();
                if (isOwn(b, user) && b.get("booking_date").getAsString().compareTo(today) < 0 == past) {
                    mine.add(b);
                }
            }
            Comparator<JsonObject> byStart = Comparator.comparing(
                    (JsonObject b) -> b.get("booking_date").getAsString() + b.get("start_time").getAsString());
            mine.sort(past ? byStart.reversed() : byStart);
            List<JsonElement> views = new ArrayList<>();
            for (JsonObject b : mine) {
                views.add(view(b));
            }
            call.json(200, BackendStub.page(views, "bookings", call.queryInt("page", 1)));
        });

        stub.route("GET", LOCALE + "/me/bookings/(?<id>\\d+)", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject booking = BackendStub.find(stub.list("bookings"), Integer.parseInt(call.path("id")));
            if (booking == null || !isOwn(booking, user)) {
                call.error(404, "no such booking");
                return;
            }
            JsonObject facility = BackendStub.find(stub.list("facilities"), booking.get("facility_id").getAsInt());
            JsonObject body = new JsonObject();
            body.add("booking", view(booking));
            body.add("comments", comments(booking, user));
            body.add("facility", facility);
            JsonElement providerId = booking.get("service_provider_id");
            JsonObject provider = providerId == null || providerId.isJsonNull() ? null
                    : BackendStub.find(stub.list("service_providers"), providerId.getAsInt());
            body.add("service_provider", provider == null ? JsonNull.INSTANCE : provider);
            body.add("submissions", submissions(stub, booking.has("prapatra_data_ids")
                    ? booking.getAsJsonArray("prapatra_data_ids") : new JsonArray()));
            body.add("interlinks", facility.has("interlinks") ? facility.get("interlinks") : new JsonArray());
            addLabels(stub, body);
            call.json(200, body);
        });

        stub.route("POST", "/api/v1/comments", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject comment = call.bodyJson().getAsJsonObject("comment");
            JsonObject booking = comment == null || !"booking".equals(string(comment, "resource_type")) ? null
                    : BackendStub.find(stub.list("bookings"), comment.get("resource_id").getAsInt());
            if (booking == null || !isOwn(booking, user)) {
                call.error(404, "no such booking");
                return;
            }
            String text = string(comment, "text");
            if (text == null || text.trim().isEmpty()) {
                call.error(422, "text is required");
                return;
            }
            JsonArray stored = booking.has("comments") ? booking.getAsJsonArray("comments") : new JsonArray();
            booking.add("comments", stored);
            JsonObject author = new JsonObject();
            author.addProperty("name", string(user, "name"));
            author.addProperty("author_type", "appuser");
            author.addProperty("mobile_number", user.get("mobile_number").getAsString());
            JsonObject saved = new JsonObject();
            saved.addProperty("id", stored.size() + 1);
            saved.addProperty("text", text.trim());
            saved.addProperty("date", LocalDateTime.now().format(TIMESTAMP));
            saved.add("author", author);
            stored.add(saved);
            JsonObject body = new JsonObject();
            body.add("comments", comments(booking, user));
            call.json(200, body);
        });

        stub.route("POST", "/api/v1/me/bookings/(?<id>\\d+)/request-to-cancel", call -> {
            JsonObject user = call.requireUser();
            if (user == null) {
                return;
            }
            JsonObject booking = BackendStub.find(stub.list("bookings"), Integer.parseInt(call.path("id")));
            if (booking == null || !isOwn(booking, user)) {
                call.error(404, "no such booking");
                return;
            }
            boolean success = cancellable(booking);
            if (success) {
                booking.addProperty("is_request_to_cancel", true);
                booking.addProperty("booking_status", "Cancellation requested");
            }
            JsonObject body = new JsonObject();
            body.addProperty("success", success);
            call.json(success ? 200 : 422, body);
        });

        stub.route("GET", LOCALE + "/fetch-form-submission-data", call -> {
            if (call.requireUser() == null) {
                return;
            }
            JsonArray ids = new JsonArray();
            for (String id : call.queryAll("prapatra_data_id[]")) {
                ids.add(Integer.parseInt(id));
            }
            JsonObject body = new JsonObject();
            body.add("submissions", submissions(stub, ids));
            call.json(200, body);
        });
    }

    /**
     * The free slots of a facility on a date ("yyyy-M-d") for a seat count and a duration in
     * seconds (both may be null: the smallest count and the first duration). With
     * service_provider_allocation_option "appuser" each provider has the facility's capacity;
     * otherwise the facility has it as a whole. No slots outside the booking window.
     */
    static JsonObject freeSlots(BackendStub stub, JsonObject facility, String date, Integer seats, Integer duration) {
        JsonObject body = new JsonObject();
        JsonArray slots = new JsonArray();
        JsonArray providers = new JsonArray();
        JsonObject providerSlots = new JsonObject();
        body.add("slots", slots);
        body.add("service_providers", providers);
        body.add("service_provider_slots", providerSlots);
        body.addProperty("success", false);

        boolean byProvider = "appuser".equalsIgnoreCase(string(facility, "service_provider_allocation_option"));
        List<Integer> providerIds = new ArrayList<>();
        if (byProvider && facility.has("service_provider_ids")) {
            for (JsonElement id : facility.getAsJsonArray("service_provider_ids")) {
                providerIds.add(id.getAsInt());
                JsonObject provider = BackendStub.find(stub.list("service_providers"), id.getAsInt());
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
        LocalDate day;
        try {
            day = LocalDate.parse(date, REQUEST_DATE);
        } catch (RuntimeException e) {
            return body;
        }
        long ahead = ChronoUnit.DAYS.between(LocalDate.now(), day);
        JsonElement window = facility.get("advance_booking_days");
        int count = seats == null ? facility.get("capacity_min").getAsInt() : seats;
        Integer length = null;
        for (JsonElement option : facility.getAsJsonArray("duration_map")) {
            int seconds = option.getAsJsonObject().get("duration").getAsInt();
            if (length == null && (duration == null || duration == seconds)) {
                length = seconds;
            }
        }
        if (ahead < 0 || window != null && !window.isJsonNull() && ahead > window.getAsInt() || length == null
                || count < facility.get("capacity_min").getAsInt() || count > facility.get("capacity_max").getAsInt()) {
            return body;
        }
        int capacity = facility.get("capacity").getAsInt();
        int close = minutes(facility.get("closing_time").getAsString());
        int step = length / 60;
        for (int start = minutes(facility.get("opening_time").getAsString()); start + step <= close; start += step) {
            JsonArray free = new JsonArray();
            if (byProvider) {
                for (int id : providerIds) {
                    if (seatsTaken(stub, facility, day, start, start + step, id) + count <= capacity) {
                        free.add(id);
                        JsonObject slot = slot(day, start, start + step);
                        if (!providerSlots.has("" + id)) {
                            providerSlots.add("" + id, new JsonArray());
                        }
                        providerSlots.getAsJsonArray("" + id).add(slot);
                    }
                }
                if (free.size() == 0) {
                    continue;
                }
            } else if (seatsTaken(stub, facility, day, start, start + step, null) + count > capacity) {
                continue;
            }
            JsonObject slot = slot(day, start, start + step);
            slot.add("service_providers", free);
            slots.add(slot);
        }
        body.addProperty("success", slots.size() > 0);
        return body;
    }

    /** Seats of the bookings not cancelled that overlap the time (of one provider, if given). */
    private static int seatsTaken(BackendStub stub, JsonObject facility, LocalDate day, int start, int end, Integer providerId) {
        int taken = 0;
        for (JsonElement booking : stub.list("bookings")) {
            JsonObject b = booking.getAsJsonObject();
            JsonElement provider = b.get("service_provider_id");
            if (b.get("facility_id").getAsInt() == facility.get("id").getAsInt()
                    && b.get("booking_date").getAsString().equals(day.toString())
                    && !"cancelled".equalsIgnoreCase(string(b, "booking_status"))
                    && (providerId == null || provider != null && !provider.isJsonNull() && provider.getAsInt() == providerId)
                    && minutes(b.get("start_time").getAsString()) < end && start < minutes(b.get("end_time").getAsString())) {
                taken += b.get("number_of_seats").getAsInt();
            }
        }
        return taken;
    }

    /** Books a slot that is still free; a slot taken meanwhile is refused with 422. */
    private static void create(BackendStub stub, BackendStub.Call call, boolean withPayment) throws IOException {
        JsonObject user = call.requireUser();
        if (user == null) {
            return;
        }
        JsonObject asked = call.bodyJson().getAsJsonObject("booking");
        JsonObject facility = asked == null || !asked.has("facility_id") ? null
                : BackendStub.find(stub.list("facilities"), asked.get("facility_id").getAsInt());
        if (facility == null) {
            call.error(404, "no such facility");
            return;
        }
        int seats = asked.get("number_of_seats").getAsInt();
        int duration = asked.get("duration").getAsInt();
        JsonElement providerId = asked.get("service_provider_id");
        JsonObject free = freeSlots(stub, facility, string(asked, "booking_date"), seats, duration);
        JsonObject slot = null;
        for (JsonElement candidate : free.getAsJsonArray("slots")) {
            JsonObject s = candidate.getAsJsonObject();
            if (s.get("start_time").getAsString().equals(string(asked, "start_time"))
                    && s.get("end_time").getAsString().equals(string(asked, "end_time"))
                    && (s.getAsJsonArray("service_providers").size() == 0
                    || providerId != null && !providerId.isJsonNull() && s.getAsJsonArray("service_providers").contains(providerId))) {
                slot = s;
            }
        }
        if (slot == null) {
            JsonObject refused = new JsonObject();
            refused.addProperty("success", false);
            refused.addProperty("error", "slot not available");
            call.json(422, refused);
            return;
        }
        int price = 0;
        for (JsonElement option : facility.getAsJsonArray("duration_map")) {
            if (option.getAsJsonObject().get("duration").getAsInt() == duration) {
                price = option.getAsJsonObject().get("price").getAsInt();
            }
        }
        if (facility.get("is_price_per_person").getAsBoolean()) {
            price *= seats;
        }
        int id = BackendStub.nextId(stub.list("bookings"));
        JsonObject booking = new JsonObject();
        booking.addProperty("id", id);
        booking.addProperty("display_id", String.format(Locale.ROOT, "bk-%05d", id));
        booking.addProperty("appuser", user.get("mobile_number").getAsString());
        booking.add("facility_id", facility.get("id"));
        booking.add("facility_name", facility.get("name"));
        booking.add("service_provider_id", slot.getAsJsonArray("service_providers").size() == 0 ? JsonNull.INSTANCE : providerId);
        booking.addProperty("created_at", LocalDateTime.now().format(TIMESTAMP));
        booking.add("booking_date", slot.get("booking_end_date"));
        booking.add("booking_end_date", slot.get("booking_end_date"));
        booking.add("start_time", slot.get("start_time"));
        booking.add("end_time", slot.get("end_time"));
        booking.addProperty("number_of_seats", seats);
        booking.addProperty("duration", duration);
        booking.addProperty("price", price);
        booking.add("has_price", facility.get("has_price"));
        booking.addProperty("payment_status", "false");
        booking.addProperty("booking_status", withPayment ? "Requested" : "Confirmed");
        booking.addProperty("is_request_to_cancel", false);
        booking.add("prapatra_data_ids", asked.has("prapatra_data_ids") ? asked.get("prapatra_data_ids") : new JsonArray());
        booking.add("comments", new JsonArray());
        stub.list("bookings").add(booking);

        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("id", id);
        body.add("display_id", booking.get("display_id"));
        if (withPayment) {
            body.addProperty("payment_id", "pay-" + id);
        }
        call.json(200, body);
    }

    /** A booking as the app reads it: without its comments, with their count and the cancel flags. */
    private static JsonObject view(JsonObject booking) {
        JsonObject view = booking.deepCopy();
        view.remove("comments");
        view.remove("appuser");
        view.addProperty("comment_count", booking.has("comments") ? booking.getAsJsonArray("comments").size() : 0);
        view.addProperty("is_booking_cancellable", cancellable(booking));
        if (!view.has("is_request_to_cancel")) {
            view.addProperty("is_request_to_cancel", false);
        }
        return view;
    }

    /** Bookings from today on that are neither cancelled nor already asked to be cancelled. */
    private static boolean cancellable(JsonObject booking) {
        return booking.get("booking_date").getAsString().compareTo(LocalDate.now().toString()) >= 0
                && !"cancelled".equalsIgnoreCase(string(booking, "booking_status"))
                && !(booking.has("is_request_to_cancel") && booking.get("is_request_to_cancel").getAsBoolean());
    }

    /** The booking's comments as this user sees them (is_me for the user's own). */
    private static JsonArray comments(JsonObject booking, JsonObject user) {
        JsonArray views = new JsonArray();
        if (booking.has("comments")) {
            for (JsonElement comment : booking.getAsJsonArray("comments")) {
                JsonObject view = comment.getAsJsonObject().deepCopy();
                JsonObject author = view.getAsJsonObject("author");
                author.addProperty("is_me", user.get("mobile_number").getAsString().equals(string(author, "mobile_number")));
                author.remove("mobile_number");
                views.add(view);
            }
        }
        return views;
    }

    /** The stored form submissions with these ids, grouped by their form (prapatra) id. */
    private static JsonObject submissions(BackendStub stub, JsonArray ids) {
        JsonObject grouped = new JsonObject();
        for (JsonElement submission : stub.list("form_submissions")) {
            JsonObject s = submission.getAsJsonObject();
            if (ids.contains(s.get("id"))) {
                String form = s.get("prapatra_id").getAsString();
                if (!grouped.has(form)) {
                    grouped.add(form, new JsonArray());
                }
                grouped.getAsJsonArray(form).add(s);
            }
        }
        return grouped;
    }

    private static void addLabels(BackendStub stub, JsonObject body) {
        if (stub.data.has("booking_labels")) {
            for (String key : stub.data.getAsJsonObject("booking_labels").keySet()) {
                body.add(key, stub.data.getAsJsonObject("booking_labels").get(key));
            }
        }
    }

    private static JsonObject slot(LocalDate day, int start, int end) {
        JsonObject slot = new JsonObject();
        slot.addProperty("start_time", String.format(Locale.ROOT, "%02d:%02d", start / 60, start % 60));
        slot.addProperty("end_time", String.format(Locale.ROOT, "%02d:%02d", end / 60, end % 60));
        slot.addProperty("booking_end_date", day.toString());
        return slot;
    }

    private static boolean isOwn(JsonObject booking, JsonObject user) {
        return user.get("mobile_number").getAsString().equals(string(booking, "appuser"));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
