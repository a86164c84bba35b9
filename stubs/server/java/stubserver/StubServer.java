// Stands in for the LearnMe backend (the /api/ paths of commons.common.Apis): a small HTTP server whose data lives in
// memory, loaded at start from the seed file (system property learnme.seed, default stubs/server/seed.json).
package stubserver;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final String[] USER_FIELDS = {"id", "first_name", "last_name", "user_name", "email", "phone", "picture", "dob", "gender", "ssn", "type", "is_profile", "is_approve"};
    static final String[] PROFILE_FIELDS = {"description", "languages", "tools", "mon", "tue", "wed", "thr", "fri", "sat", "sun", "timezone"};
    static final String[] DAYS = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};
    static final String[] PAYMENT_FIELDS = {"first_name", "last_name", "account_number", "routing_number", "account_type"};
    static final String[] PRICES = {"t_15", "t_30", "t_45", "t_60"};

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LearnMe stub server at " + stub.baseUrl());
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("learnme.seed", "stubs/server/seed.json"));
        db = JsonParser.parseString(new String(Files.readAllBytes(seed), UTF_8)).getAsJsonObject();
        // images the seed names (portfolio pictures) sit in uploads/ beside it
        Path dir = seed.toAbsolutePath().getParent().resolve("uploads");
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                for (Path f : files) uploads.put(f.getFileName().toString(), Files.readAllBytes(f));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, 200, type == null ? "application/octet-stream" : type, uploads.get(path.substring(9)));
            return;
        }
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, p, files);
        } else {
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(body, UTF_8), p);
        }
        JsonObject answer;
        try {
            answer = path.startsWith("/api/") ? api(path.substring(5), p, files) : null;
        } catch (RuntimeException e) {
            answer = fail("500", e.toString());
        }
        if (answer == null) {
            send(ex, 404, "application/json", fail("404", "Not found: " + path).toString().getBytes(UTF_8));
        } else {
            send(ex, 200, "application/json", answer.toString().getBytes(UTF_8));
        }
    }

    private JsonObject api(String name, Map<String, String> p, Map<String, byte[]> files) {
        JsonObject r = ok();
        JsonObject user = find("users", "id", p.get(name.equals("editProfile") ? "id" : "user_id"));
        switch (name) {
            case "signin": {
                JsonObject u = find("users", "email", p.get("email"));
                if (u == null) return fail("400", "Email not registered");
                if (!s(u, "password").equals(p.get("password"))) return fail("401", "Wrong password");
                for (String f : USER_FIELDS) r.addProperty(f, s(u, f));
                r.addProperty("picture", url(s(u, "picture")));
                return r;
            }
            case "forgot":
                return find("users", "phone", p.get("phone")) == null ? fail("400", "Phone number not exist") : r;
            case "reset_password": {
                JsonObject u = find("users", "phone", p.get("phone"));
                if (u == null) return fail("400", "Phone number not exist");
                // only with an ID token of a phone sign-in to this very number
                if (!p.get("phone").equals(FirebaseAuth.verifiedPhone(p.get("id_token")))) return fail("401", "Phone number not verified");
                u.addProperty("password", p.get("password"));
                return r;
            }
            case "editProfile": {
                if (user == null) return fail("400", "User not found");
                JsonObject other = find("users", "email", p.get("email"));
                if (other != null && other != user) return fail("409", "Email already in use");
                for (String f : USER_FIELDS) {
                    if (p.containsKey(f) && !f.equals("id") && !f.equals("picture")) user.addProperty(f, p.get(f));
                }
                if (files.containsKey("photo") && files.get("photo").length > 0) {
                    user.addProperty("picture", saveUpload(files.get("photo"), p.get("photo")));
                }
                r.addProperty("picture", url(s(user, "picture")));
                return r;
            }
            case "getProfessionalProfile": {
                if (user == null) return fail("400", "User not found");
                for (String f : new String[]{"description", "languages", "tools"}) r.addProperty(f, s(user, f));
                addRating(r, s(user, "id"));
                JsonArray payments = new JsonArray();
                JsonObject payment = find("payments", "user_id", s(user, "id"));
                if (payment != null) payments.add(payment);
                r.add("payment_info", payments);
                JsonArray times = new JsonArray();
                if (!s(user, "mon").equals("")) {
                    JsonObject time = new JsonObject();
                    for (String d : DAYS) time.addProperty(d, s(user, d));
                    times.add(time);
                }
                r.add("availabletime_info", times);
                r.add("service_info", services(s(user, "id")));
                return r;
            }
            case "getCategories":
                r.add("categories", db.get("categories"));
                return r;
            case "uploadService": {
                if (user == null) return fail("400", "User not found");
                JsonObject service = null;
                for (JsonElement e : list("services")) {
                    JsonObject o = e.getAsJsonObject();
                    if (s(o, "user_id").equals(s(user, "id")) && s(o, "name").equals(p.get("name"))) service = o;
                }
                if (service == null) {
                    service = new JsonObject();
                    service.addProperty("id", nextId("services"));
                    service.addProperty("user_id", s(user, "id"));
                    service.addProperty("name", p.get("name"));
                    list("services").add(service);
                }
                for (String t : PRICES) service.addProperty(t, p.getOrDefault(t, ""));
                r.addProperty("id", s(service, "id"));
                return r;
            }
            case "removeService": {
                JsonObject service = find("services", "id", p.get("id"));
                if (service == null) return fail("400", "Service not found");
                String item = p.getOrDefault("item", "");
                if (item.equals("")) list("services").remove(service);
                else service.addProperty(item, "");
                return r;
            }
            case "uploadPayment": {
                if (user == null) return fail("400", "User not found");
                JsonObject payment = find("payments", "user_id", s(user, "id"));
                if (payment == null) {
                    payment = new JsonObject();
                    payment.addProperty("user_id", s(user, "id"));
                    list("payments").add(payment);
                }
                for (String f : PAYMENT_FIELDS) payment.addProperty(f, p.getOrDefault(f, ""));
                return r;
            }
            case "uploadProfessionalProfile":
                if (user == null) return fail("400", "User not found");
                for (String f : PROFILE_FIELDS) user.addProperty(f, p.getOrDefault(f, ""));
                user.addProperty("is_profile", "1");
                r.addProperty("approve", s(user, "is_approve"));
                return r;
            case "getOnlineState":
                if (user == null) return fail("400", "User not found");
                r.addProperty("state", s(user, "state").equals("") ? "offline" : s(user, "state"));
                addRating(r, s(user, "id"));
                return r;
            case "setOnlineState":
                if (user == null) return fail("400", "User not found");
                user.addProperty("state", p.get("state"));
                return r;
            case "getPortofolio":
                if (user == null) return fail("400", "No portfolio images");
                r.add("portofolios", portofolios(s(user, "id")));
                return r;
            case "uploadPortofolio": {
                if (user == null) return fail("400", "User not found");
                if (!files.containsKey("image") || files.get("image").length == 0) return fail("400", "No image");
                JsonObject item = new JsonObject();
                item.addProperty("id", nextId("portofolios"));
                item.addProperty("user_id", s(user, "id"));
                item.addProperty("image", saveUpload(files.get("image"), p.get("image")));
                list("portofolios").add(item);
                r.addProperty("image", url(s(item, "image")));
                return r;
            }
            case "removePortofolio":
                return list("portofolios").remove(find("portofolios", "id", p.get("id"))) ? r : fail("400", "Portfolio image not found");
            case "getBooking": {
                String key = "seller".equals(p.get("type")) ? "seller_id" : "buyer_id";
                JsonArray bookings = new JsonArray();
                for (JsonElement e : list("bookings")) {
                    JsonObject b = e.getAsJsonObject();
                    if (s(b, key).equals(p.get("user_id"))) bookings.add(booking(b));
                }
                r.add("booking_info", bookings);
                return r;
            }
            case "acceptBooking": {
                JsonObject b = find("bookings", "id", p.get("id"));
                if (b == null) return fail("400", "Booking not found");
                b.addProperty("state", p.get("state"));
                return r;
            }
            case "removeBooking":
                return list("bookings").remove(find("bookings", "id", p.get("id"))) ? r : fail("400", "Booking not found");
            case "cancelBooking": {
                JsonObject b = find("bookings", "id", p.get("id"));
                if (b == null) return fail("400", "Booking not found");
                b.addProperty("state", "reject".equals(p.get("content")) ? "5" : "4");
                b.addProperty("reason", p.getOrDefault("reason", ""));
                return r;
            }
            case "stripe_payment": {
                JsonObject b = find("bookings", "id", p.get("booking_id"));
                String error = null;
                if (b == null) error = "Booking not found";
                else if (!s(b, "state").equals("1")) error = "This booking is not waiting for payment";
                else if (!p.getOrDefault("stripe_token", "").startsWith("tok_")) error = "Invalid card token";
                else if (!String.valueOf(Math.round(Double.parseDouble(s(b, "service_cost")) * 100)).equals(p.get("amount"))) error = "The amount does not match the booking";
                if (error != null) {
                    JsonObject f = fail("400", error);
                    f.addProperty("ErrorMessage", error);
                    return f;
                }
                b.addProperty("state", "2");
                return r;
            }
            case "getReview": {
                JsonArray reviews = new JsonArray();
                for (JsonElement e : list("reviews")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    if (!s(o, "seller_id").equals(p.get("seller_id"))) continue;
                    JsonObject buyer = find("users", "id", s(o, "buyer_id"));
                    o.addProperty("buyer_name", buyer == null ? "" : s(buyer, "user_name"));
                    o.addProperty("buyer_picture", buyer == null ? "" : url(s(buyer, "picture")));
                    reviews.add(o);
                }
                r.add("review_info", reviews);
                return r;
            }
            case "getSellers": {
                JsonArray sellers = new JsonArray();
                for (JsonElement e : list("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (!s(u, "type").equals("seller") || !s(u, "is_profile").equals("1")) continue;
                    JsonObject o = new JsonObject();
                    for (String f : new String[]{"id", "first_name", "last_name", "user_name", "state"}) o.addProperty(f, s(u, f));
                    for (String f : PROFILE_FIELDS) o.addProperty(f, s(u, f));
                    o.addProperty("picture", url(s(u, "picture")));
                    addRating(o, s(u, "id"));
                    o.add("service_info", services(s(u, "id")));
                    o.add("portofolios", portofolios(s(u, "id")));
                    sellers.add(o);
                }
                r.add("sellers", sellers);
                return r;
            }
            default:
                return null;
        }
    }

    private JsonObject booking(JsonObject b) {
        JsonObject o = b.deepCopy();
        for (String side : new String[]{"buyer", "seller"}) {
            JsonObject u = find("users", "id", s(b, side + "_id"));
            o.addProperty(side + "_name", u == null ? "" : s(u, "user_name"));
            o.addProperty(side + "_picture", u == null ? "" : url(s(u, "picture")));
        }
        return o;
    }

    private JsonArray services(String userId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list("services")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "user_id").equals(userId)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", s(o, "id"));
            item.addProperty("name", s(o, "name"));
            for (String t : PRICES) item.addProperty(t, s(o, t));
            a.add(item);
        }
        return a;
    }

    private JsonArray portofolios(String userId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list("portofolios")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "user_id").equals(userId)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", s(o, "id"));
            item.addProperty("image", url(s(o, "image")));
            a.add(item);
        }
        return a;
    }

    // rating: the mean of the seller's reviews to one decimal ("0" with none); count: how many
    private void addRating(JsonObject r, String sellerId) {
        double sum = 0;
        int count = 0;
        for (JsonElement e : list("reviews")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "seller_id").equals(sellerId)) continue;
            sum += Double.parseDouble(s(o, "rating"));
            count++;
        }
        r.addProperty("rating", count == 0 ? "0" : String.valueOf(Math.round(sum / count * 10) / 10.0));
        r.addProperty("count", String.valueOf(count));
    }

    private String saveUpload(byte[] data, String fileName) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = "upload" + (uploads.size() + 1) + ext;
        uploads.put(name, data);
        return name;
    }

    private String url(String uploadName) {
        return uploadName.equals("") ? "" : baseUrl() + "uploads/" + uploadName;
    }

    private JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String listName, String key, String value) {
        for (Iterator<JsonElement> it = list(listName).iterator(); value != null && it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (s(o, key).equals(value)) return o;
        }
        return null;
    }

    private String nextId(String listName) {
        int max = 0;
        for (JsonElement e : list(listName)) max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), "id")));
        return String.valueOf(max + 1);
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("result_code", "200");
        return r;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result_code", code);
        r.addProperty("message", message);
        return r;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    // multipart/form-data: text parts into p; file parts into files, with their file name in p
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher n = name.matcher(part.substring(0, head));
            if (!n.find()) continue;
            String content = part.substring(head + 4, part.length() - 2);
            Matcher f = fileName.matcher(part.substring(0, head));
            if (f.find()) {
                files.put(n.group(1), content.getBytes(ISO_8859_1));
                p.put(n.group(1), f.group(1));
            } else {
                p.put(n.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
