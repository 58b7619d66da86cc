/*
 * JUnit tests of HttpClientHelper against a LoopbackServer whose default handler echoes each
 * request as text. Before each test, start adds paths that each shape one answer: a gzip body, a
 * GBK charset, a multibyte character across a chunk boundary, a cookie, a 500 status, a fresh
 * 3000-byte file per hit and a body cut short; stop shuts the server after the test. The tests
 * compare what the helper returns, sends or writes to disk with what these handlers produce.
 */
package com.ralmelio.httpclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private LoopbackServer srv;
    /**
     * Counts /file hits so each answer has its own fill byte: 1 for the first hit, 2 for the
     * second.
     */
    private final AtomicInteger fileHits = new AtomicInteger();

    @Before
    public void start() throws Exception {
        srv = new LoopbackServer();
        // The body is gzip-compressed and marked with Content-Encoding, so the helper must inflate
        // it itself.
        srv.server.createContext("/gzip", ex -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the GZIPOutputStream writes the trailer, so the bytes are taken only after
            // the try block.
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write("压缩内容".getBytes(UTF_8));
            }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            LoopbackServer.reply(ex, 200, bos.toByteArray());
        });
        srv.server.createContext("/gbk", ex -> {
            // The charset is named only in Content-Type, so reading the body as UTF-8 would garble
            // it.
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
            LoopbackServer.reply(ex, 200, "中文".getBytes("GBK"));
        });
        srv.server.createContext("/wide", ex -> {
            ex.getRequestBody().readAllBytes();
            // 1023 ASCII bytes put the first byte of the three-byte UTF-8 character at index 1023,
            // so a reader decoding in 1024-byte pieces must carry the other two bytes over.
            LoopbackServer.reply(ex, 200, ("x".repeat(1023) + "中文").getBytes(UTF_8)); // 中 spans the first 1024 bytes
        });
        srv.server.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            LoopbackServer.reply(ex, 200, "ok".getBytes(UTF_8));
        });
        srv.server.createContext("/fail", ex -> LoopbackServer.reply(ex, 500, "no".getBytes(UTF_8)));
        srv.server.createContext("/file", ex -> {
            byte[] body = new byte[3000];
            Arrays.fill(body, (byte) fileHits.incrementAndGet()); // each answer differs
            LoopbackServer.reply(ex, 200, body);
        });
        srv.server.createContext("/cut", ex -> {
            // A declared length of 1000 with only 10 bytes written leaves the client with a stream
            // that ends early.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write(new byte[10]);
            ex.close(); // 10 of 1000 bytes, then the connection drops
        });
    }

    @After
    public void stop() {
        srv.close();
    }

    @Test
    public void getAndPostSendParamsAndFailOnBadStatus() throws Exception {
        HttpClientHelper http = HttpClientHelper.instance();
        // The echo starts with the method and raw URI, so the space arrives encoded as + and the
        // trailing space marks the end of the URI.
        assertTrue(http.get(srv.url("/q"), map("a", "1 2")).startsWith("GET /q?a=1+2 "));
        // Parameters are appended with & when the URL already has a query.
        assertTrue(http.get(srv.url("/q?x=0"), map("a", "1")).startsWith("GET /q?x=0&a=1 "));
        // POST parameters travel in the body, which the echo puts last, so the URI has no query.
        assertTrue(http.post(srv.url("/api"), map("func", "101006")).matches("POST /api .* func=101006"));
        try {
            http.post(srv.url("/fail"), map("a", "1"));
            fail();
        } catch (Exception e) {
            // A non-200 status becomes an exception whose message is the status reason phrase, not
            // the body.
            assertEquals("Internal Server Error", e.getMessage());
        }
    }

    @Test
    public void gzipBodyIsInflatedAndResponseCharsetIsUsed() throws Exception {
        HttpClientHelper http = HttpClientHelper.instance();
        assertEquals("压缩内容", http.get(srv.url("/gzip")));
        assertEquals("压缩内容", http.post(srv.url("/gzip"), map("a", "1")));
        assertEquals("中文", http.get(srv.url("/gbk")));
        assertEquals("中文", http.post(srv.url("/gbk"), map("a", "1")));
        assertEquals("x".repeat(1023) + "中文", http.upload(srv.url("/wide"), new ByteArrayInputStream(new byte[1]), null, "UTF-8"));
    }

    @Test
    public void cookieSessionCarriesToLaterCallsAndUpload() throws Exception {
        MyHttpConfig config = new MyHttpConfig();
        // With cookie auth the helper keeps the cookie set by one answer and sends it with later
        // requests.
        config.setAuthOption(AuthOption.Cookie);
        HttpClientHelper http = HttpClientHelper.instance();
        http.setHttpConfig(config);
        http.get(srv.url("/login"));
        assertTrue(http.get(srv.url("/q")).contains("cookie=sid=abc "));
        String up = http.upload(srv.url("/upload"), new ByteArrayInputStream("IMG".getBytes(UTF_8)), map("fileName", "a.png"), "UTF-8");
        // The echo shows the cookie from /login, the fileName parameter sent as a request header,
        // and the raw stream as body.
        assertEquals("POST /upload cookie=sid=abc; fileName=a.png IMG", up);
    }

    @Test
    public void downloadKeepsCompleteFileAndDropsCutOffOne() throws Exception {
        HttpClientHelper http = HttpClientHelper.instance();
        File file = new File(tmp.getRoot(), "d/a.bin");
        assertTrue(http.download(srv.url("/file"), file.getPath()));
        // The first download writes all 3000 bytes, creating the d folder, which did not exist.
        assertEquals(3000, file.length());
        // same length as the answer: the kept file is not read again
        assertTrue(http.download(srv.url("/file"), file.getPath()));
        // Byte 1 comes from the first hit; a rewritten file would hold 2, the second answer's fill
        // byte.
        assertEquals(1, Files.readAllBytes(file.toPath())[0]);

        File cut = new File(tmp.getRoot(), "d/cut.bin");
        // The cut answer fails and leaves no partial file behind.
        assertFalse(http.download(srv.url("/cut"), cut.getPath()));
        assertFalse(cut.exists());
    }

    static Map<String, String> map(String k, String v) {
        Map<String, String> m = new HashMap<>();
        m.put(k, v);
        return m;
    }
}
