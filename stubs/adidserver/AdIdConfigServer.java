// Stand-in for the app's remote ad-ID configuration server. It serves stubs/adidserver/ad_id.json (read
// from the project directory, the working directory of the build and of the program) at
// http://127.0.0.1:8765/ad_id.json, the link of the ad_id_link setting (res/values/settings.xml).
package adidserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdIdConfigServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8765;
    public static final String PATH = "/ad_id.json";
    public static final Path JSON_FILE = Paths.get("stubs", "adidserver", "ad_id.json");

    private static HttpServer server;

    private AdIdConfigServer() {
    }

    /** Starts serving the JSON file; does nothing if the server already runs. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final byte[] body = Files.readAllBytes(JSON_FILE);
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext(PATH, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Stops the server; does nothing if it is not running. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
