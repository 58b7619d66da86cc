/*
 * Runs an in-process HTTP server on a free loopback port for the HTTP client tests; tests add
 * their own paths to server, build addresses with url and shut it with close. The default "/"
 * handler records each request in requests and sends the same line back, so a test can read what
 * was sent from the answer alone. await lets a Robolectric test pump the main looper while
 * background work finishes.
 */
package com.ralmelio.httpclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** HTTP server on 127.0.0.1 for the library tests: "/" echoes and records each request. */
public class LoopbackServer implements AutoCloseable {
    public final HttpServer server;
    /** "METHOD uri cookie=.. fileName=.. body" per request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LoopbackServer() throws IOException {
        // Port 0 asks the system for a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A missing header shows as the text null, since getFirst returns null and string
            // concatenation prints it.
            String req = ex.getRequestMethod() + " " + ex.getRequestURI() + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
                    + " fileName=" + ex.getRequestHeaders().getFirst("fileName") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(req);
            reply(ex, 200, req.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        // The exact body length is declared, so the client gets a fixed-length answer.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Runs the main looper until done holds (work arrives from pool threads), at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit; when it passes the loop simply returns, and
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
