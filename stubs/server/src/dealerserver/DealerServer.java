/*
 * Stand-in for the dealer's server (not the real one): the JDK's HTTP server answering the app's
 * URLs as its code writes them, http on 127.0.0.1:80 and https on 127.0.0.1:443, for every host name
 * of stubs/hosts. The https key is made with keytool on the first start, for those names; the app's
 * JVM trusts it as its trust store. What it answers is computed by Dealer from its data file and what
 * the app sends. Its log (stdout and target/dealer-server.log) shows the one-time passwords it makes.
 */
package dealerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DealerServer {
    static final String KEYSTORE = System.getProperty("dealer.server.keystore", "target/dealer-server.p12");
    static final String KEYSTORE_PASSWORD = "changeit";
    static final String HOSTS = System.getProperty("dealer.server.hosts", "stubs/hosts");
    static final String DATA = System.getProperty("dealer.server.data", "stubs/server/dealer-data.tsv");
    static final String FILES = System.getProperty("dealer.server.files", "stubs/server/files");
    static final String LOG = System.getProperty("dealer.server.log", "target/dealer-server.log");

    private static Dealer dealer;

    /** Runs the stand-in alone; the dealer's desk answers chats from the console. */
    public static void main(String[] args) throws Exception {
        Dealer desk = start();
        log("serving; to answer a chat: reply <phone> <ceo|advisor> <text>; stop with Ctrl-C");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 4);
            if (words.length == 4 && words[0].equals("reply")) {
                desk.reply(words[1], words[2].equals("ceo") ? -1 : -2, words[3]);
            }
        }
    }

    /** Starts the server once for this JVM and gives its dealer. */
    public static synchronized Dealer start() throws Exception {
        if (dealer != null) {
            return dealer;
        }
        dealer = new Dealer(new File(DATA), new File(FILES));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", DealerServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "dealer-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        log("dealer server stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
        return dealer;
    }

    static synchronized void log(String line) {
        System.out.println("[dealer-server] " + line);
        try (FileWriter out = new FileWriter(LOG, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            // the console line is enough
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            Request request = new Request(exchange);
            String[] parts = path.split("/");
            if (path.matches("/[a-z]+/apis/v2/[a-z]+")) {
                String endpoint = parts[4];
                body = Json.write(dealer.answer(endpoint, request)).getBytes(StandardCharsets.UTF_8);
                log(exchange.getRequestMethod() + " " + endpoint + " " + request.fields + " -> " + new String(body, StandardCharsets.UTF_8));
            } else if (path.matches("/images/dataimages/[a-z]+/[^/]+")) {
                File file = dealer.file(parts[3], URLDecoder.decode(parts[4], StandardCharsets.UTF_8));
                body = Files.readAllBytes(file.toPath());
                type = file.getName().endsWith(".pdf") ? "application/pdf" : "image/png";
            } else {
                status = 404;
                body = "{\"error\":\"true\",\"text\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            status = e instanceof IOException ? 404 : 500;
            body = ("{\"error\":\"true\",\"text\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            log(path + " failed: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The server's key pair, made by keytool for every name of the hosts file when it is missing. */
    private static SSLContext sslContext() throws Exception {
        File keystore = new File(KEYSTORE);
        if (!keystore.exists()) {
            StringBuilder names = new StringBuilder();
            for (String line : Files.readAllLines(new File(HOSTS).toPath())) {
                if (!line.startsWith("#")) {
                    String[] words = line.trim().split("\\s+");
                    for (int i = 1; i < words.length; i++) {
                        names.append(names.length() == 0 ? "SAN=dns:" : ",dns:").append(words[i]);
                    }
                }
            }
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "dealer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=dealer-server-stand-in", "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A request's fields: its query, and the parts of a multipart/form-data body. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        /** Over https; the API credentials are taken from no other request. */
        final boolean secure;

        Request(HttpExchange exchange) throws IOException {
            secure = exchange instanceof HttpsExchange;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                readParts(exchange.getRequestBody().readAllBytes(), boundary.getBytes(StandardCharsets.ISO_8859_1));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return text;
            }
        }

        private void readParts(byte[] body, byte[] boundary) {
            List<Integer> marks = new ArrayList<>();
            for (int i = 0; i + boundary.length <= body.length; i++) {
                if (startsAt(body, boundary, i)) {
                    marks.add(i);
                    i += boundary.length - 1;
                }
            }
            for (int m = 0; m + 1 < marks.size(); m++) {
                int start = marks.get(m) + boundary.length + 2;
                int end = marks.get(m + 1) - 2;
                int headerEnd = start;
                while (headerEnd + 3 < end && !startsAt(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerEnd)) {
                    headerEnd++;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private static boolean startsAt(byte[] data, byte[] prefix, int at) {
            for (int i = 0; i < prefix.length; i++) {
                if (data[at + i] != prefix[i]) {
                    return false;
                }
            }
            return true;
        }

        private static String attribute(String headers, String key) {
            int at = headers.indexOf(" " + key + "=\"");
            if (at < 0) {
                at = headers.indexOf(";" + key + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }
    }

    /** JSON text of maps, lists, strings, numbers and booleans. */
    static class Json {
        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(comma);
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    out.append(comma);
                    write(item, out);
                    comma = ",";
                }
                out.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                out.append(value);
            } else {
                out.append('"');
                for (char c : String.valueOf(value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            }
        }
    }
}
