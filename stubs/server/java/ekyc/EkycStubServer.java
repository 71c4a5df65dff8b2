/*
 * Stand-in for the vendor's eKYC server (not the real service): a plain HTTP server on 127.0.0.1 that
 * answers every route api.VnptApi calls, in the shapes the kyc.result classes parse. Uploads are stored
 * and answered with their SHA-256; routes check the Token-id / Token-key headers and the image hashes
 * they name. It cannot read images, so the OCR, compare, liveness and mask verdicts come from the data
 * files in stubs/server/data/ekyc, per document type (the request's "type"). Tests and the example host
 * start it and point the SDK at it with the CHANGE_BASE_URL extra.
 */
package ekyc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Each request is logged into requests and credentials under one lock, so entry n of both lists
 * belongs to the same call. It is then optionally delayed and passed to answer, which checks the
 * token headers first and then checks every image hash field against files before it picks a
 * verdict by path. addFile is multipart and is handled before any JSON is parsed. Every outcome is
 * sent as HTTP 200 JSON whose "message" holds the code, including a thrown exception, which
 * becomes IDG-00000500. The constructor binds a free loopback port; call start before use, read
 * the port through baseUrl, and call stop when done.
 */
public class EkycStubServer {
    public static final String OK = "IDG-00000000";
    public static final String TOKEN_ERROR = "IDG-00000401";
    public static final String UNKNOWN_HASH = "IDG-00010004";

    private static final String[] IMAGE_FIELDS = {"img", "img_front", "img_back", "img_face", "far_img", "near_img", "scan3d"};

    /** Uploaded files by hash. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every request as "METHOD path body", in order. */
    public final CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<>();
    /** Every request's credentials as "Authorization|Token-id|Token-key|mac-address", in the same order. */
    public final CopyOnWriteArrayList<String> credentials = new CopyOnWriteArrayList<>();
    /** Verdicts by name (data file name without .json); a test may replace one, or remove it for an answer without object. */
    public final Map<String, JsonObject> verdicts = new ConcurrentHashMap<>();
    /** Milliseconds to wait before each answer (a server that does not answer in time). */
    public volatile long delayMillis;

    private final HttpServer server;

    public EkycStubServer() throws IOException {
        for (String name : new String[]{"ocr_id_card", "ocr_passport", "ocr_military_card", "ocr_driver_license",
                "card_liveness", "compare", "face_liveness", "mask", "verify", "add_face"}) {
            verdicts.put(name, JsonParser.parseString(resource("/ekyc/" + name + ".json")).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public EkycStubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores a file as addFile does (an image a host uploaded earlier) and returns its hash. */
    public String store(byte[] file) throws NoSuchAlgorithmException {
        String hash = sha256(file);
        files.put(hash, file);
        return hash;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
            credentials.add(exchange.getRequestHeaders().getFirst("Authorization") + "|" + exchange.getRequestHeaders().getFirst("Token-id")
                    + "|" + exchange.getRequestHeaders().getFirst("Token-key") + "|" + exchange.getRequestHeaders().getFirst("mac-address"));
        }
        String answer;
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            answer = answer(exchange, path, body).toString();
        } catch (Exception e) {
            answer = error("IDG-00000500", e.toString()).toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(HttpExchange exchange, String path, byte[] body) throws Exception {
        if (isBlank(exchange.getRequestHeaders().getFirst("Token-id")) || isBlank(exchange.getRequestHeaders().getFirst("Token-key"))) {
            return error(TOKEN_ERROR, "missing Token-id or Token-key");
        }
        if (path.equals("/file-service/v1/addFile")) {
            byte[] file = multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (file == null) {
                return error("IDG-00000400", "no file part");
            }
            String hash = store(file);
            JsonObject object = new JsonObject();
            object.addProperty("hash", hash);
            object.addProperty("fileType", "jpg");
            return ok(object);
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String field : IMAGE_FIELDS) {
            String hash = string(request, field);
            if (!isBlank(hash) && !files.containsKey(hash)) {
                return error(UNKNOWN_HASH, "unknown hash in " + field);
            }
        }
        switch (path) {
            case "/ai/v1/ocr/id/front":
            case "/ai/v1/ocr/id":
                if (isBlank(string(request, "img_front"))) {
                    return error(UNKNOWN_HASH, "img_front is required");
                }
                return ok(verdicts.get("ocr_" + documentName(request)));
            case "/ai/v1/card/liveness":
                return ok(verdicts.get("card_liveness"));
            case "/ai/v1/face/compare":
                return ok(verdicts.get("compare"));
            case "/ai/v1/face/liveness":
            case "/ai/v1/face/liveness-3d":
                return ok(verdicts.get("face_liveness"));
            case "/ai/v1/face/mask":
                return ok(verdicts.get("mask"));
            case "/face-service/face/verify":
                return ok(verdicts.get("verify"));
            case "/face-service/face/add":
                if (!request.has("customer_information") || request.get("customer_information").isJsonNull()) {
                    return error("IDG-00000400", "customer_information is required");
                }
                return ok(verdicts.get("add_face"));
            default:
                return error("IDG-00000404", "no route " + path);
        }
    }

    /** The request's "type": 5 passport, 6 driving licence, 7 military card, anything else an ID card. */
    private static String documentName(JsonObject request) {
        JsonElement type = request.get("type");
        int value = type == null || type.isJsonNull() ? -1 : type.getAsInt();
        return value == 5 ? "passport" : value == 6 ? "driver_license" : value == 7 ? "military_card" : "id_card";
    }

    private static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] file = new byte[to - from];
                System.arraycopy(body, from, file, 0, file.length);
                return file;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject ok(JsonObject object) {
        JsonObject response = new JsonObject();
        response.addProperty("message", OK);
        response.addProperty("server_version", "stub-1.0");
        response.add("object", object == null ? null : object.deepCopy());
        return response;
    }

    private static JsonObject error(String code, String detail) {
        JsonObject response = new JsonObject();
        response.addProperty("message", code);
        response.add("errors", JsonParser.parseString("[\"" + detail.replace("\"", "'") + "\"]"));
        return response;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String sha256(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = EkycStubServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }
}
