// The backend stand-in for the app's tests and start: one in-process server on ports 80 and 443
// that answers every URL the app names (their hosts resolve to 127.0.0.1 through stubs/server/hosts).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static Backend instance;

    /** The address the hosts file points the app's host names at. */
    private static final String BIND = System.getProperty("backend.bind", "127.0.0.1");

    private final Router router = new Router();
    private final KeyPair keyPair;
    private volatile State state;

    private Backend() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        state = State.load(seedPath(), keyPair);
        Routes.register(router);
    }

    /** Starts the servers once; later calls return the running instance. */
    public static synchronized Backend start() {
        if (instance != null) {
            return instance;
        }
        try {
            Backend backend = new Backend();
            backend.listen();
            instance = backend;
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** The in-memory state the answers are computed from. */
    public static State state() {
        return start().state;
    }

    /** Throws the state away and reads the seed file again (the login and carts go with it). */
    public static void reset() {
        Backend backend = start();
        synchronized (backend.state) {
            try {
                backend.state = State.load(seedPath(), backend.keyPair);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend: listening on :80 and :443");
        Thread.currentThread().join();
    }

    private static String seedPath() {
        return System.getProperty("backend.seed", "stubs/server/seed.json");
    }

    private void listen() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(BIND, 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        HttpsServer https = null;
        String keystore = System.getProperty("backend.keystore");
        if (keystore != null) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance(new File(keystore), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(BIND, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(executor);
        } else {
            System.out.println("backend: no -Dbackend.keystore, https (:443) not served");
        }
        // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
        final HttpsServer secure = https;
        Thread starter = new Thread(() -> {
            http.start();
            if (secure != null) {
                secure.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            reply = answer(exchange, path, body);
        } catch (Exception e) {
            System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed");
            e.printStackTrace(System.out);
            reply = Reply.status(500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] bytes = reply.body;
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(HttpExchange exchange, String path, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/app/")) {
            String route = path.substring("/app/".length());
            while (route.endsWith("/")) {
                route = route.substring(0, route.length() - 1);
            }
            State current = state;
            synchronized (current) {
                byte[] upload = current.upload(path);
                if (upload != null) {
                    return Reply.status(200, StaticFiles.contentType(path), upload);
                }
                Router.Match match = router.find(route);
                if (match == null) {
                    if (StaticFiles.isImage(path)) {
                        return StaticFiles.serve(path, current);
                    }
                    System.out.println("backend: no route for " + method + " " + exchange.getRequestURI() + " (host " + host + ")");
                    return Reply.status(404, "application/json; charset=utf-8",
                            Reply.error("没有找到该接口").body);
                }
                Request request = new Request(method, path, route, match.rest,
                        exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body, current);
                return router.dispatch(match, request);
            }
        }
        State current = state;
        synchronized (current) {
            Reply reply = StaticFiles.serve(path, current);
            if (reply == null) {
                System.out.println("backend: no file for " + method + " " + exchange.getRequestURI() + " (host " + host + ")");
                return Reply.status(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return reply;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
