/*
 * Stand-in for the shop's web service (TMWinServiceApp), which can't be had here. It listens on
 * 127.0.0.1 and answers POST /TMWinServiceApp/api/workorder?BusNo=..&Part=..&Qty=..&Mileage=..&TypeServ=..
 * When all five are there and not empty, it records the work order (prints it as one line and
 * keeps it) and answers "Success" as a quoted string; otherwise a quoted text of what is wrong.
 * Start: java stubs/server/shop/WorkOrderService.java PORT
 */
package shop;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderService {

    static final String[] PARAMS = {"BusNo", "Part", "Qty", "Mileage", "TypeServ"};

    /** The work orders recorded so far, each as its parameters in the order they came. */
    public static final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Work-order service at http://127.0.0.1:" + args[0] + "/TMWinServiceApp");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/TMWinServiceApp/api/workorder", exchange -> {
            String reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery());
            byte[] body = ("\"" + reply + "\"").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.equals("Success") ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(String method, String query) {
        if (!method.equals("POST")) {
            return "Use POST";
        }
        Map<String, String> order = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        List<String> missing = new ArrayList<>();
        for (String name : PARAMS) {
            if (order.getOrDefault(name, "").isEmpty()) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            return "Missing " + String.join(", ", missing);
        }
        orders.add(order);
        System.out.println("Work order " + orders.size() + ": " + order);
        return "Success";
    }
}
