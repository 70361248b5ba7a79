/*
 * Stand-in for the station's servers (config XML, RSS feeds, thumbnails, audio streams): a small
 * HTTP server on this machine that serves the files of one folder for any host. The app reaches it
 * through the JVM proxy settings (useAsProxy), so the URLs in the code stay as written.
 * Files under /stream/ are live streams: their content repeats until the client hangs up, with ICY
 * metadata when the client asks for it; the stream title is the text of the file's ".title" sibling.
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class StationServer {

    private static final int META_INTERVAL = 4096;
    private static final long STREAM_MAX_MILLIS = 5 * 60 * 1000;

    private final File mRoot;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;

    public StationServer(File root) {
        mRoot = root;
    }

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return mServer.getAddress().getPort();
    }

    /** Sends every plain HTTP request of this JVM through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    /** The URLs asked for so far, in order. */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        mRequests.add(exchange.getRequestURI().toString());
        System.out.println("[station] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        File file = new File(mRoot, path);
        try {
            if (!file.isFile() || !file.getCanonicalPath().startsWith(mRoot.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.startsWith("/stream/")) {
                stream(exchange, file);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (IOException e) {
            // The client hung up.
        } finally {
            exchange.close();
        }
    }

    private void stream(HttpExchange exchange, File file) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (withMetadata) {
            exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INTERVAL));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long end = System.currentTimeMillis() + STREAM_MAX_MILLIS;
        int position = 0;
        boolean titleSent = false;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < META_INTERVAL; i++) {
                out.write(content[position]);
                position = (position + 1) % content.length;
            }
            if (withMetadata) {
                byte[] metadata = titleSent ? new byte[0] : metadata(file);
                titleSent = true;
                out.write(metadata.length / 16);
                out.write(metadata);
            }
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** StreamTitle='...'; padded with zeros to a multiple of 16 bytes. */
    private byte[] metadata(File file) throws IOException {
        File titleFile = new File(file.getPath() + ".title");
        String title = titleFile.isFile() ? new String(Files.readAllBytes(titleFile.toPath()), StandardCharsets.UTF_8).trim() : "";
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[(text.length + 15) / 16 * 16];
        System.arraycopy(text, 0, block, 0, text.length);
        return block;
    }
}
