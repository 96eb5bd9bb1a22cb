/*
 * Stand-in for the vendor's API server (https://api.vendor.example/mapps/...), which cannot be
 * reached here. A small working replacement on the JDK's HTTP server: it registers users (one id
 * per device id, ids assigned here), keeps visits and error reports in memory, and answers the
 * components and the info of a module from the data file stubs/api/modules.json (read relative to
 * the working directory, the project folder). Answers are JSON objects, the shape that
 * ru.ixbeza.lib.API.POST hands on. The app reaches it through the system property api.base.url.
 *
 * Start: mvn -B compile exec:java -Dexec.args=PORT (see README.md)
 */
package ru.ixbeza.stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiServer {
    public static final String DATA_FILE = "stubs/api/modules.json";

    private final HttpServer mServer;
    private final JSONObject mModules;

    private final Map<String, Integer> mUsers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, String>> mVisits = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> mErrors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static ApiServer start(int _Port) throws Exception {
        return new ApiServer(_Port);
    }

    private ApiServer(int _Port) throws Exception {
        mModules = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", _Port), 0);
        mServer.createContext("/mapps/components/get_components.php", handler(this::getComponents));
        mServer.createContext("/mapps/components/get_info_module.php", handler(this::getInfoModule));
        mServer.createContext("/mapps/users/new_user.php", handler(this::newUser));
        mServer.createContext("/mapps/visits/new_visit.php", handler(this::newVisit));
        mServer.createContext("/mapps/errors/new_error.php", handler(this::newError));
        mServer.start();
    }

    /** The address for api.base.url, e.g. http://127.0.0.1:8080. */
    public String getBaseURL() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Registered users: device id to user id. */
    public Map<String, Integer> getUsers() {
        return mUsers;
    }

    /** Recorded visits, each the form fields it was sent with. */
    public List<Map<String, String>> getVisits() {
        return mVisits;
    }

    /** Recorded error reports, each the form fields it was sent with. */
    public List<Map<String, String>> getErrors() {
        return mErrors;
    }

    private interface Answer {
        /** Returns the answer object, or null for a bad request. */
        JSONObject answer(Map<String, String> _Form) throws Exception;
    }

    private static HttpHandler handler(Answer _Answer) {
        return (HttpExchange exchange) -> {
            int status = 200;
            JSONObject answer;
            try {
                answer = "POST".equals(exchange.getRequestMethod()) ? _Answer.answer(readForm(exchange)) : null;
                if (answer == null) {
                    status = 400;
                    answer = new JSONObject().put("error", "bad request");
                }
            } catch (Exception e) {
                status = 500;
                answer = new JSONObject();
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(bytes);
            }
        };
    }

    private static Map<String, String> readForm(HttpExchange _Exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream input = _Exchange.getRequestBody()) {
            input.transferTo(body);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int index = pair.indexOf('=');
            String name = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** {"components": [{code, name_ru, name_en}, ...]} */
    private JSONObject getComponents(Map<String, String> _Form) throws Exception {
        JSONObject module = mModules.optJSONObject(String.valueOf(_Form.get("idmodule")));
        if (module == null) return null;

        return new JSONObject().put("components", module.getJSONArray("components"));
    }

    /** {"site_ru", "site_en", "la", "pp", "support"}, each value URL-encoded as UTF-8. */
    private JSONObject getInfoModule(Map<String, String> _Form) throws Exception {
        JSONObject module = mModules.optJSONObject(String.valueOf(_Form.get("idmodule")));
        if (module == null) return null;

        JSONObject answer = new JSONObject();
        for (String name : new String[]{"site_ru", "site_en", "la", "pp", "support"}) {
            answer.put(name, URLEncoder.encode(module.getString(name), StandardCharsets.UTF_8));
        }
        return answer;
    }

    /** {"id_user": N}: a known device id gets its id again, a new one the next free id. */
    private JSONObject newUser(Map<String, String> _Form) throws Exception {
        String deviceID = _Form.get("id_device");
        if (deviceID == null || deviceID.isEmpty()) return null;

        int idUser;
        synchronized (mUsers) {
            Integer known = mUsers.get(deviceID);
            idUser = known != null ? known : mUsers.size() + 1;
            mUsers.put(deviceID, idUser);
        }
        return new JSONObject().put("id_user", idUser);
    }

    /** {"id_visit": N} */
    private JSONObject newVisit(Map<String, String> _Form) throws Exception {
        if (_Form.get("id_user") == null) return null;
        mVisits.add(_Form);
        return new JSONObject().put("id_visit", mVisits.size());
    }

    /** {"id_error": N} */
    private JSONObject newError(Map<String, String> _Form) throws Exception {
        if (_Form.get("text") == null) return null;
        mErrors.add(_Form);
        return new JSONObject().put("id_error", mErrors.size());
    }

    /**
     * Starts the server on the port given as the first argument (8080 when none is given) and
     * runs until the process is stopped.
     */
    public static void main(String[] _Args) throws Exception {
        int port = _Args.length > 0 ? Integer.parseInt(_Args[0]) : 8080;
        ApiServer server = start(port);
        System.out.println("API server replacement: " + server.getBaseURL() + " (set -Dapi.base.url=" + server.getBaseURL() + ")");
        Thread.currentThread().join();
    }
}
