// Stand-in for the "more apps" server behind SaveActivity.MORE_APPS_URL, which can't be had: a small
// working HTTP server on this machine (127.0.0.1, a free port). For the request's `filter` it serves the
// JSON SaveActivity parses, {"response":[{"image","pakege_name","app_name","text"}, ...]}, read from
// the data file <data folder>/apps.json, and the icon images those entries name from <data folder>/icons/.
// The data folder is stubs/more-apps, found from the working directory (the project root under Maven)
// or one of its parents.
//
// Use: MoreAppsServer server = MoreAppsServer.start();
//      SaveActivity.MORE_APPS_URL = server.url();   ... server.stop();
package app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class MoreAppsServer {

    /** The path of the list, as in the original SaveActivity.MORE_APPS_URL. */
    private static final String LIST_PATH = "/app/ultimate/moreapps.php";
    /** The filter the app asks for, as in the original SaveActivity.MORE_APPS_URL. */
    private static final String APP_FILTER = "hairandeye";
    private static final String ICONS_PATH = "/icons/";

    private final HttpServer server;
    private final File dataDir;

    private MoreAppsServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1 at a free port and returns it running. */
    public static MoreAppsServer start() {
        File dataDir = findDataDir();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            MoreAppsServer moreApps = new MoreAppsServer(server, dataDir);
            server.createContext("/", moreApps::handle);
            server.start();
            return moreApps;
        } catch (IOException e) {
            throw new UncheckedIOException("more apps server could not start", e);
        }
    }

    /** The value for SaveActivity.MORE_APPS_URL: the original URL's shape, on this server. */
    public String url() {
        return baseUrl() + LIST_PATH + "?filter=" + APP_FILTER;
    }

    public void stop() {
        server.stop(0);
    }

    private String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    private static File findDataDir() {
        for (File base = new File("").getAbsoluteFile(); base != null; base = base.getParentFile()) {
            File dir = new File(base, "stubs/more-apps");
            if (new File(dir, "apps.json").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("no stubs/more-apps/apps.json above " + new File("").getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (LIST_PATH.equals(path)) {
                String filter = queryParameter(exchange.getRequestURI().getRawQuery(), "filter");
                send(exchange, 200, "application/json; charset=utf-8", listFor(filter).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(ICONS_PATH)) {
                File icon = new File(new File(dataDir, "icons"), path.substring(ICONS_PATH.length()));
                if (icon.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    notFound(exchange);
                }
            } else {
                notFound(exchange);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", ("bad apps.json: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The response for a filter: the entries apps.json lists under it (none for an unknown or missing
     * filter), each with its icon file name turned into this server's icon URL.
     */
    private String listFor(String filter) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "apps.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray entries = filter == null ? null : data.optJSONArray(filter);
        JSONArray response = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject app = new JSONObject();
            app.put("image", baseUrl() + ICONS_PATH + entry.getString("icon"));
            app.put("pakege_name", entry.getString("pakege_name"));
            app.put("app_name", entry.getString("app_name"));
            app.put("text", entry.getString("text"));
            response.put(app);
        }
        return new JSONObject().put("response", response).toString();
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
