/*
 * Stand-in for the report server: takes each POSTed report on this machine's loopback address,
 * prints it and keeps it for whoever started the server. By hand: java app.stubs.ReportServer PORT
 */
package app.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ReportServer {

    public final HttpServer server;
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    /** Port 0 takes a free one. */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Any request, with any method and path, is kept as a report and answered with 204, and
        // its method, path and body are never checked.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("report server received: " + body);
            reports.add(body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    public String endpoint() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/report";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening at " + new ReportServer(Integer.parseInt(args[0])).endpoint());
    }
}
