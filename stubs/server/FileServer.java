// Stands in for the vendor's web servers (vendor.example, updates.example, dfu.example): serves a folder's files over HTTP on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers GET with the file at the request's path under the folder (200 with Content-Type and
 * Content-Length), anything else with 404. The app is pointed here by its "ServerAddress" setting,
 * which keeps each address's path: /ShockandAwe/version.xml, /ShockandAwe/androidappinfo.xml,
 * /ShockandAwe/&lt;code&gt;/&lt;code&gt;.xml, /ShockandAwe/&lt;code&gt;/dfuversion.xml,
 * /privacy_en.html and the files those XML name. {@code files/} holds the served set.
 */
public class FileServer {
    public static final File FILES = new File("stubs/server/files");

    private final HttpServer http;
    private final List<String> asked = new ArrayList<>();

    public FileServer(File folder) throws IOException {
        final String root = folder.getCanonicalPath() + File.separator;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (asked) {
                asked.add(path);
            }
            File file = new File(root, path).getCanonicalFile();
            if (!exchange.getRequestMethod().equals("GET") || !file.getPath().startsWith(root) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml"
                    : name.endsWith(".html") ? "text/html" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/zip");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** Scheme, host and port, as the "ServerAddress" setting takes it. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The paths asked for, oldest first. */
    public List<String> asked() {
        synchronized (asked) {
            return new ArrayList<>(asked);
        }
    }

    public void stop() {
        http.stop(0);
    }
}
