// Stand-in for the game's order server (not rebuilt), package prj.chameleon.server: answers any POST on the extra-info path with {"ret":0}.
package prj.chameleon.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderServerStandIn {
    private static HttpServer server;

    public static synchronized void start(String url) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        String config = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "src/main/assets/config.json")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"extra_info_url\"\\s*:\\s*\"([^\"]*)\"").matcher(config);
        if (!m.find()) {
            throw new IllegalArgumentException("no extra_info_url in " + config);
        }
        start(m.group(1));
        System.out.println("order server stand-in listening at " + m.group(1));
    }
}
