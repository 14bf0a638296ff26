/*
 * Stand-in for the research server that the app posts to (the real one can't be had here).
 * Run: java stubs/ResearchServer.java [port] [email:password ...]
 * login answers a new random token for a known account, else 401; log, first, question and dump
 * answer 200. Every form is kept for the tests, and all but login's are printed one line each.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ResearchServer {

    /** A form as received: its path ("log", "first", ...) and its fields. */
    public static class Form {
        public final String path;
        public final Map<String, String> fields;

        Form(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final HttpServer http;
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final List<Form> received = new ArrayList<>();

    public ResearchServer(int port, String... accounts) throws IOException {
        for (String account : accounts) {
            int colon = account.indexOf(':');
            this.accounts.put(account.substring(0, colon), account.substring(colon + 1));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every form received so far at path, oldest first. */
    public synchronized List<Form> received(String path) {
        List<Form> forms = new ArrayList<>();
        for (Form form : received) {
            if (form.path.equals(path)) forms.add(form);
        }
        return forms;
    }

    /** Waits up to five seconds for the first form at path whose field has the given value. */
    public synchronized Form await(String path, String field, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Form form : received(path)) {
                if (value.equals(form.fields.get(field))) return form;
            }
            wait(50);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String answer = "ok";
        synchronized (this) {
            received.add(new Form(path, fields));
            notifyAll();
        }
        if (path.equals("login")) {
            String password = accounts.get(fields.get("email"));
            if (password != null && password.equals(fields.get("password"))) {
                answer = UUID.randomUUID().toString();
            } else {
                status = 401;
                answer = "unknown account";
            }
        } else if (path.matches("log|first|question|dump")) {
            System.out.println(path + " " + fields.toString().replace("\n", "\\n"));
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String[] accounts = new String[Math.max(0, args.length - 1)];
        System.arraycopy(args, Math.min(1, args.length), accounts, 0, accounts.length);
        ResearchServer server = new ResearchServer(port, accounts);
        System.out.println("research server stand-in on http://localhost:" + server.port() + "/");
    }
}
