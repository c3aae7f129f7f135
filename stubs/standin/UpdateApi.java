// Stand-in for SpigotMC's version API (see README).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/** Usage: UpdateApi PORT ID=VERSION ... It answers /legacy/update.php?resource=ID, or 404. */
public class UpdateApi {

    public static HttpServer start(int port, String... versions) throws IOException {
        final Map<String, String> latest = new HashMap<String, String>();
        for (String version : versions) {
            latest.put(version.split("=", 2)[0], version.split("=", 2)[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/legacy/update.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String version = query == null ? null : latest.get(query.replace("resource=", ""));
            byte[] body = (version == null ? "Not found" : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Version API stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
