package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the update-information server: on this machine's loopback address it answers
 * GET /version with the newest version code it was started with.
 * Start: java stubs/updateserver/UpdateServer.java VERSION_CODE [PORT, default 8777]
 */
public class UpdateServer {
    public static HttpServer start(int port, final int versionCode) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                byte[] body = String.valueOf(versionCode).getBytes(StandardCharsets.UTF_8);
                // Each answer ends its connection, so that no client keeps one to a stopped server.
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 1 ? Integer.parseInt(args[1]) : 8777, Integer.parseInt(args[0]));
    }
}
