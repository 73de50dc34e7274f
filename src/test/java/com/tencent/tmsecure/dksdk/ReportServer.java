package com.tencent.tmsecure.dksdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain local stand-in for the report server WebViewActivity posts to: it keeps each request's
 * body and answers {"ret":0}. The test JVM's https handler sends the code's report URL here, so
 * the URL in the code stays as it is, and an https request to any other host fails: no test leaves
 * this machine.
 */
public class ReportServer {
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public ReportServer() throws IOException {
        // Port 0 takes any free port, bound on the loopback address only; the port chosen is read
        // back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each body is kept behind its path, e.g. "/report {...}", and is read whole
                // before the answer goes out.
                bodies.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
            // The length given is exactly the answer's bytes, so the client reads the whole answer
            // and nothing more.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("dksdk.report.port", String.valueOf(server.getAddress().getPort()));
        // The stream handler factory can be set only once in a JVM. The mark is a system property,
        // taken under a lock on System.class, so every instance of this class sees the same mark
        // and lock, whichever class loader loaded it.
        synchronized (System.class) {
            if (System.getProperty("dksdk.report.handler") == null) {
                // Returning null for any other protocol keeps the JVM's own handler for it.
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LocalHttps() : null);
                System.setProperty("dksdk.report.handler", "set");
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static class LocalHttps extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"report.example".equals(url.getHost())) {
                throw new IOException("no test leaves this machine: " + url);
            }
            // The port is read at each connection, so once the handler is set it follows whichever
            // server started last.
            return new URL("http", "127.0.0.1", Integer.getInteger("dksdk.report.port"), url.getFile()).openConnection();
        }
    }
}
