// Stand-in for the app's API server, for tests and local runs: answers every call at
// http://127.0.0.1:PORT/api/MaterialMng/NAME and serves the stored photos by plain GET.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The stand-in server: start(port), url(), imageUrl(), reset() before each test, saved(call) to
 * see what was stored. The seed comes from the system property stub.seed (default
 * stubs/seed.json). Run alone: java stub.ApiServer [port] (default 8080).
 */
public class ApiServer {

    private static final String PREFIX = "/api/MaterialMng/";

    private final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private ApiServer(int port) throws IOException {
        store.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return imageUrl() + PREFIX;
    }

    public String imageUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Drops everything stored (records and images) and reloads the seed. */
    public void reset() {
        try {
            store.reset();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed: " + e, e);
        }
    }

    /** The stored bodies of a Post_* call, in order (Photo replaced by PhotoPath). */
    public List<JSONObject> saved(String call) {
        return store.saved(call);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (ex.getRequestMethod().equals("GET")) {
                byte[] image = store.image(path);
                if (image == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, Store.contentType(image), image);
            } else if (ex.getRequestMethod().equals("POST") && path.startsWith(PREFIX)) {
                JSONObject res = store.answer(path.substring(PREFIX.length()), new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server: " + s.url() + "  (images: " + s.imageUrl() + ")");
    }
}
