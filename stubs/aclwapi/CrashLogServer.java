/*
 * Replacement for the crash-log server ("aclwapi") the app posts its stored crash log to, for this
 * machine. It takes a form POST with the fields package, version and log, appends each log with its
 * package name and version to a file, and answers with what it kept: the log's number and size.
 * An empty or missing log is refused with 400.
 *
 * Start: java stubs/aclwapi/CrashLogServer.java <port> <file>   (the app's setting
 * R.string.crash_log_server_url names port 8765)
 */
package aclwapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CrashLogServer implements HttpHandler {
    static final String HEADER = "=== crash log ";

    private final File mFile;
    private int mCount = 0;

    CrashLogServer(File file) throws IOException {
        mFile = file;
        if (file.exists()) {
            for (String line : new String(readAll(new FileInputStream(file)), "UTF-8").split("\n")) {
                if (line.startsWith(HEADER)) {
                    mCount++;
                }
            }
        }
    }

    public static HttpServer start(int port, File file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new CrashLogServer(file));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/aclwapi/CrashLogServer.java <port> <file>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("crash-log server on port " + args[0] + ", keeping logs in " + args[1]);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        String log = form.get("log");
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "POST a form with package, version and log";
        } else if (log == null || log.isEmpty()) {
            status = 400;
            reply = "refused: empty log";
        } else {
            mCount++;
            int size = log.getBytes("UTF-8").length;
            try (Writer out = new OutputStreamWriter(new FileOutputStream(mFile, true), "UTF-8")) {
                out.write(HEADER + mCount + ": package " + form.get("package") + ", version "
                        + form.get("version") + ", " + size + " bytes\n" + log + "\n");
            }
            status = 200;
            reply = "kept crash log " + mCount + ", " + size + " bytes";
        }
        System.out.println(status + " " + reply);
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
