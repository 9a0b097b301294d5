// Stand-in for the app's own web server, which can't be had here: it answers the calls of
// network.ApiService on http://127.0.0.1:8089/ (the api_url resource) from api-data.json.
package fi.brataza.androidapp.google.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's web API.
 * <p>
 * Tests call {@link #start()} (one server per JVM on port {@value #PORT}) and {@link #reset()};
 * it also runs on its own with {@link #main(String[])} from the project's root folder. The data
 * comes from {@code api-data.json} beside this file.
 * <p>
 * State kept between calls: favourites, used ONCE benefits, phone numbers registered by
 * activation codes, and the location updates, analytics events and requests received.
 */
public final class ApiStandIn {

    /** Port of the api_url resource. */
    public static final int PORT = 8089;

    private static final String DATA_PATH = "stubs/api/fi/brataza/androidapp/google/standin/api-data.json";
    /** System property holding the running HttpServer, so each Robolectric sandbox sees it. */
    private static final String SERVER_KEY = ApiStandIn.class.getName() + ".server";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static ApiStandIn instance;

    private final HttpServer server;
    private JsonObject data;
    private final Map<String, JsonObject> campaigns = new HashMap<>();
    private final Set<Integer> favourites = new LinkedHashSet<>();
    private final Set<String> usedBenefits = new HashSet<>();
    private final Map<String, String> phoneNumbers = new HashMap<>();
    private final List<JsonObject> locations = new ArrayList<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    /** An answer: HTTP status and JSON body, or no body when {@code json} is null. */
    private static final class Answer {
        static final Answer NOT_FOUND = new Answer(404, null);
        static final Answer EMPTY = new Answer(200, null);
        final int status;
        final JsonElement json;

        Answer(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }

        static Answer ok(JsonElement json) {
            return new Answer(200, json);
        }
    }

    private ApiStandIn() throws IOException {
        reset();
        server = bind();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Binds the port, waiting a little for a just stopped server to let go of it. */
    private static HttpServer bind() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                if (attempt == 40) {
                    throw e;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /**
     * Starts the stand-in once per JVM, or returns the running one. A server started from another
     * class loader (another Robolectric sandbox) is replaced, so the caller reads its own state.
     *
     * @return the running stand-in
     */
    public static synchronized ApiStandIn start() {
        Object running = System.getProperties().get(SERVER_KEY);
        if (instance != null && running == instance.server) {
            return instance;
        }
        if (running instanceof HttpServer other) {
            other.stop(0);
        }
        try {
            instance = new ApiStandIn();
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in can't listen on port " + PORT, e);
        }
        System.getProperties().put(SERVER_KEY, instance.server);
        return instance;
    }

    /** Runs the stand-in on its own until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    /** Reloads the data file and forgets all state and recorded requests. */
    public synchronized void reset() {
        data = JsonParser.parseString(readData()).getAsJsonObject();
        campaigns.clear();
        for (JsonElement campaign : data.getAsJsonArray("campaigns")) {
            campaigns.put(campaign.getAsJsonObject().get("id").getAsString(), campaign.getAsJsonObject());
        }
        favourites.clear();
        data.getAsJsonArray("favourites").forEach(id -> favourites.add(id.getAsInt()));
        usedBenefits.clear();
        phoneNumbers.clear();
        data.getAsJsonObject("phoneNumbers").entrySet()
                .forEach(e -> phoneNumbers.put(e.getKey(), e.getValue().getAsString()));
        locations.clear();
        analytics.clear();
        requests.clear();
    }

    /** @return the location updates received (bodies {"lat","lng","devicetoken"}) */
    public synchronized List<JsonObject> locations() {
        return new ArrayList<>(locations);
    }

    /** @return the analytics events received (bodies {"eventname","params","lat","lng"}) */
    public synchronized List<JsonObject> analytics() {
        return new ArrayList<>(analytics);
    }

    /** @return the campaign ids of the favourites, in the order they were added */
    public synchronized List<Integer> favourites() {
        return new ArrayList<>(favourites);
    }

    /** @return the requests received, as "METHOD /path" */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** @return whether the ONCE benefit {@code order} of the campaign has been used */
    public synchronized boolean isBenefitUsed(int campaignId, int order) {
        return usedBenefits.contains(campaignId + "/" + order);
    }

    /** Reads the data file, under the project's working directory. */
    private static String readData() {
        try {
            return Files.readString(Paths.get(System.getProperty("user.dir"), DATA_PATH));
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in can't read " + DATA_PATH, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    requests.add(method + " " + path);
                    answer = answer(method, path.replaceAll("^/+|/+$", "").split("/"), body);
                }
            } catch (RuntimeException e) { // unreadable body or missing fields
                answer = new Answer(400, null);
            }
            if (answer.json == null) {
                exchange.sendResponseHeaders(answer.status, -1);
                return;
            }
            byte[] bytes = GSON.toJson(answer.json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Dispatches on method and path segments; called holding the lock. */
    private Answer answer(String method, String[] p, JsonObject body) {
        String[] shape = p.clone();
        if (shape.length > 1) {
            shape[1] = "{}"; // the path's variable part
        }
        String route = method + " " + String.join("/", shape);
        switch (route) {
            case "GET campaigns":
                return Answer.ok(wrap("campaigns", data.getAsJsonArray("campaigns")));
            case "GET campaigns/{}":
                return campaigns.containsKey(p[1]) ? Answer.ok(campaigns.get(p[1])) : Answer.NOT_FOUND;
            case "GET campaigns/{}/benefits":
                return benefits(p[1]);
            case "GET categories":
                return Answer.ok(wrap("categories", data.getAsJsonArray("categories")));
            case "GET stores":
                return Answer.ok(wrap("stores", data.getAsJsonArray("stores")));
            case "GET chains/{}/stores":
                return chainStores(p[1]);
            case "GET favourites":
                return Answer.ok(favouritesJson());
            case "POST favourites/{}":
                return changeFavourites(p[1], body.get("campaignId").getAsString());
            case "POST benefits/{}":
                if (p[1].equals("request")) {
                    return requestBenefit(body);
                }
                if (p[1].equals("used")) {
                    usedBenefits.clear();
                    return Answer.EMPTY;
                }
                return Answer.NOT_FOUND;
            case "POST productcode":
                return productCode(string(body, "phonenumber"));
            case "POST productcode/{}":
                return p[1].equals("activate") ? activate(body) : Answer.NOT_FOUND;
            case "POST location":
                locations.add(body);
                return Answer.EMPTY;
            case "POST analytics":
                analytics.add(body);
                return Answer.EMPTY;
            default:
                return Answer.NOT_FOUND;
        }
    }

    /** The campaign's benefits, each with "used" 1 when it is a ONCE benefit already requested. */
    private Answer benefits(String campaignId) {
        if (!campaigns.containsKey(campaignId)) {
            return Answer.NOT_FOUND;
        }
        JsonArray benefits = new JsonArray();
        JsonArray stored = data.getAsJsonObject("benefits").getAsJsonArray(campaignId);
        if (stored != null) {
            for (JsonElement element : stored) {
                JsonObject benefit = element.getAsJsonObject().deepCopy();
                benefit.addProperty("used", usedBenefits.contains(campaignId + "/" + benefit.get("order").getAsInt()) ? 1 : 0);
                benefits.add(benefit);
            }
        }
        JsonObject answer = wrap("benefits", benefits);
        answer.addProperty("campaignId", Integer.parseInt(campaignId));
        return Answer.ok(answer);
    }

    private Answer chainStores(String chainId) {
        JsonArray stores = new JsonArray();
        for (JsonElement store : data.getAsJsonArray("stores")) {
            if (store.getAsJsonObject().get("chainId").getAsString().equals(chainId)) {
                stores.add(store);
            }
        }
        return stores.size() == 0 || chainId.equals("0") ? Answer.NOT_FOUND : Answer.ok(wrap("stores", stores));
    }

    private JsonObject favouritesJson() {
        JsonArray list = new JsonArray();
        for (int id : favourites) {
            JsonObject favourite = new JsonObject();
            favourite.addProperty("campaignid", id);
            favourite.add("title", campaigns.get(String.valueOf(id)).get("title"));
            list.add(favourite);
        }
        return wrap("favorites", list);
    }

    private Answer changeFavourites(String change, String campaignId) {
        if (!campaigns.containsKey(campaignId)) {
            return Answer.NOT_FOUND;
        }
        if (change.equals("add")) {
            favourites.add(Integer.parseInt(campaignId));
        } else if (change.equals("remove")) {
            favourites.remove(Integer.parseInt(campaignId));
        } else {
            return Answer.NOT_FOUND;
        }
        return Answer.ok(favouritesJson());
    }

    /** Grants a benefit; a ONCE benefit is marked used and can't be granted again until cleared. */
    private Answer requestBenefit(JsonObject body) {
        String campaignId = body.get("campaignid").getAsString();
        int order = body.get("benefitorderid").getAsInt();
        JsonArray stored = data.getAsJsonObject("benefits").getAsJsonArray(campaignId);
        if (stored == null) {
            return Answer.NOT_FOUND;
        }
        for (JsonElement element : stored) {
            JsonObject benefit = element.getAsJsonObject();
            if (benefit.get("order").getAsInt() != order) {
                continue;
            }
            if (benefit.get("couponType").getAsString().equals("ONCE") && !usedBenefits.add(campaignId + "/" + order)) {
                return Answer.NOT_FOUND; // already used
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("campaignId", Integer.parseInt(campaignId));
            answer.addProperty("benefitOrderId", order);
            return Answer.ok(answer);
        }
        return Answer.NOT_FOUND;
    }

    private Answer productCode(String phoneNumber) {
        String code = phoneNumbers.get(normalise(phoneNumber));
        return code == null ? Answer.NOT_FOUND : Answer.ok(codeAnswer(code, "", phoneNumber));
    }

    /** Redeems a typed activation code: a product code (registered to the phone number) or an in-app code. */
    private Answer activate(JsonObject body) {
        String phoneNumber = string(body, "phonenumber");
        JsonObject codes = data.getAsJsonObject("activationCodes");
        String typed = string(body, "productcode").trim();
        for (Map.Entry<String, JsonElement> entry : codes.entrySet()) {
            if (!entry.getKey().equalsIgnoreCase(typed)) {
                continue;
            }
            JsonObject code = entry.getValue().getAsJsonObject();
            String productCode = string(code, "productcode");
            if (!productCode.isEmpty()) {
                if (normalise(phoneNumber).isEmpty()) {
                    return Answer.NOT_FOUND;
                }
                phoneNumbers.put(normalise(phoneNumber), productCode);
            }
            return Answer.ok(codeAnswer(productCode, string(code, "inappcode"), phoneNumber));
        }
        return Answer.NOT_FOUND;
    }

    private static JsonObject codeAnswer(String productCode, String inAppCode, String phoneNumber) {
        JsonObject answer = new JsonObject();
        answer.addProperty("inappcode", inAppCode);
        answer.addProperty("productcode", productCode);
        answer.addProperty("phonenumber", phoneNumber);
        return answer;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Phone numbers compare without spaces and dashes. */
    private static String normalise(String phoneNumber) {
        return phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s-]", "");
    }
}
