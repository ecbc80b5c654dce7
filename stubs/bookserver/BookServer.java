// Stand-in for the book server (http://books.example/), which can't be reached here.
// It serves each .zip file of a folder under its own name, with its real length, and
// answers 404 for a name that the folder does not hold. Point the app at it with the
// JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Start: java stubs/bookserver/BookServer.java <folder> <port>
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class BookServer {
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        // A proxied request brings its absolute URI, and the app asks for "//001.zip"
        String path = exchange.getRequestURI().getPath();
        File book = new File(folder, path.substring(path.lastIndexOf('/') + 1));

        if (!book.getName().endsWith(".zip") || !book.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, book.length());
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(book.toPath(), body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving the books of " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
