/*
 * STAND-IN for the SiloFunctions.asmx SOAP 1.1 service that the app calls through ksoap2.
 * This is NOT the real service: it is a small working replacement written from the app's calls,
 * for runs and tests on this machine. It keeps its own data in an in-memory H2 database, seeded
 * from silo-seed.sql, changes that data as the app writes, and computes every reply from that
 * data and the request (see SiloOperations). LoginEx, the licence check, always answers FAILED.
 *
 * Served on 127.0.0.1 (ephemeral port):
 *   POST /Service/SiloFunctions.asmx   SOAP 1.1, SOAPAction "http://tempuri.org/<Operation>"
 *   GET  /photos/<id>.jpg              the stored photos and signatures (URLs from ListPhotos / ListPhotosEx)
 */
package siloservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * start() opens the in-memory H2 connection, runs the seed script, and binds a loopback HTTP
 * server whose handler threads are daemons; reset() reruns the seed after DROP ALL OBJECTS. A SOAP
 * call takes the first element inside soap:Body as the operation and checks any SOAPAction header
 * against it. It passes that element's child elements, as name-to-text strings, to
 * SiloOperations.call. The escaped result is wrapped in an <Operation>Result element, or the reply
 * is HTTP 500 with a soap:Fault. Database access and operation calls hold the class lock, so
 * requests reach the data one at a time.
 */
public final class SiloService {
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String TEMPURI = "http://tempuri.org/";

    private static Connection db;
    private static HttpServer server;
    private static String serviceUrl;
    /** "http://127.0.0.1:<port>", the start of every photo URL handed out. */
    static String baseUrl;

    private SiloService() {
    }

    /** Starts the stand-in once per class loader and returns its service URL; later calls return the same URL. */
    public static synchronized String start() {
        if (serviceUrl != null) {
            return serviceUrl;
        }
        try {
            // H2's driver is used directly (not through DriverManager), so no class loader lookup is involved.
            db = new org.h2.Driver().connect("jdbc:h2:mem:", new Properties());
            loadSeed();
            server = startServerOnDaemonThread();
            server.createContext("/Service/SiloFunctions.asmx", SiloService::handleSoap);
            server.createContext("/photos/", SiloService::handlePhoto);
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            serviceUrl = baseUrl + "/Service/SiloFunctions.asmx";
            return serviceUrl;
        } catch (Exception ex) {
            throw new IllegalStateException("The SiloFunctions stand-in could not start: " + ex, ex);
        }
    }

    /** Drops all data and reloads the seed. */
    public static synchronized void reset() {
        start();
        try {
            loadSeed();
        } catch (Exception ex) {
            throw new IllegalStateException("Reloading silo-seed.sql failed: " + ex, ex);
        }
    }

    /** Runs a parameterised SELECT on the stand-in's data; each row maps lower-case column labels to values. */
    public static synchronized List<Map<String, Object>> query(String sql, Object... params) {
        start();
        return rows(sql, params);
    }

    // ---- data -------------------------------------------------------------------------------

    private static void loadSeed() throws IOException, SQLException {
        String script;
        try (InputStream in = SiloService.class.getResourceAsStream("/silo-seed.sql")) {
            script = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/service/silo-seed.sql"), StandardCharsets.UTF_8);
        }
        try (Statement statement = db.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute(script); // H2 runs a script of several ';'-separated statements in one call
        }
    }

    static synchronized List<Map<String, Object>> rows(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (result.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int column = 1; column <= meta.getColumnCount(); column++) {
                    row.put(meta.getColumnLabel(column).toLowerCase(Locale.ROOT), result.getObject(column));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** The first row, or null. */
    static Map<String, Object> row(String sql, Object... params) {
        List<Map<String, Object>> rows = rows(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row, or null. */
    static Object value(String sql, Object... params) {
        Map<String, Object> row = row(sql, params);
        return row == null ? null : row.values().iterator().next();
    }

    static synchronized int update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** Runs an INSERT and returns the generated id. */
    static synchronized int insert(String sql, Object... params) {
        try (PreparedStatement statement = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(statement, params);
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------

    /**
     * The server's dispatcher thread takes its daemon flag from the thread that starts the server:
     * starting it from a daemon thread lets the JVM end when the tests (or the program) are done.
     */
    private static HttpServer startServerOnDaemonThread() throws Exception {
        HttpServer[] started = new HttpServer[1];
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "silo-service");
                    thread.setDaemon(true);
                    return thread;
                }));
                created.start();
                started[0] = created;
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        return started[0];
    }

    private static void handleSoap(HttpExchange exchange) throws IOException {
        try (exchange) {
            String operation;
            Map<String, String> properties = new LinkedHashMap<>();
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new IllegalArgumentException("Only POST is served here");
                }
                Element call = operationElement(exchange.getRequestBody());
                operation = call.getLocalName();
                String action = exchange.getRequestHeaders().getFirst("SOAPAction");
                if (action != null && !action.replace("\"", "").trim().equals(TEMPURI + operation)) {
                    throw new IllegalArgumentException("SOAPAction " + action + " does not match the body's " + operation);
                }
                for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element) {
                        properties.put(node.getLocalName(), node.getTextContent());
                    }
                }
            } catch (Exception ex) {
                sendFault(exchange, "soap:Client", "Unreadable request: " + ex.getMessage());
                return;
            }
            String result;
            try {
                synchronized (SiloService.class) {
                    result = SiloOperations.call(operation, properties);
                }
            } catch (SiloOperations.UnknownOperation ex) {
                sendFault(exchange, "soap:Client", "Server did not recognize the operation " + operation);
                return;
            } catch (Exception ex) {
                sendFault(exchange, "soap:Server", operation + " failed: " + ex);
                return;
            }
            send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + operation + "Response xmlns=\"" + TEMPURI + "\"><"
                    + operation + "Result>" + escape(result) + "</" + operation + "Result></" + operation + "Response>"));
        }
    }

    private static Element operationElement(InputStream body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(body);
        Node soapBody = document.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        if (soapBody == null) {
            throw new IllegalArgumentException("no soap:Body");
        }
        for (Node node = soapBody.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("empty soap:Body");
    }

    private static void handlePhoto(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/photos/".length());
            Object data = null;
            if ("GET".equals(exchange.getRequestMethod()) && name.matches("\\d{1,9}\\.jpg")) {
                synchronized (SiloService.class) {
                    data = value("SELECT data FROM photos WHERE id_photo = ?", Integer.parseInt(name.replace(".jpg", "")));
                }
            }
            if (data == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "No such photo");
            } else {
                send(exchange, 200, "image/jpeg", (byte[]) data);
            }
        }
    }

    private static void sendFault(HttpExchange exchange, String code, String message) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
