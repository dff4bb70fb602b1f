// Stand-in for the app's SOAP backend (Service.asmx, namespace http://tempuri.org/), which can't be
// had here. It answers the five methods the app calls from its data file, stubs/backend/data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Listens on 127.0.0.1 and answers each SOAP call with its result as JSON text, computed from the
 * request and the data file; a call it can't serve gets the app's error marker.
 */
public class SoapBackend {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://tempuri.org/";
    static final String ERROR = "[{'Error':'Error'}]";

    public final JSONObject data;
    /** DeviceIDs that funAddDeviceDetail has recorded while this runs. */
    public final Set<String> devices = new LinkedHashSet<>();
    private final HttpServer server;

    public SoapBackend(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Service.asmx", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = "";
        String result;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            Map<String, String> params = new HashMap<>();
            for (Element param = firstElement(call.getFirstChild()); param != null; param = firstElement(param.getNextSibling())) {
                params.put(param.getLocalName(), param.getTextContent());
            }
            result = answer(method, params);
        } catch (Exception e) {
            result = ERROR;
        }
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // Every reply, failed calls included, goes out with status 200 and an ordinary result
        // element carrying the error marker. A real ASMX service answers an unrecognised method or
        // a malformed envelope with a soap:Fault and status 500 instead.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The result text of one call; a missing parameter throws, which gives the error marker. */
    String answer(String method, Map<String, String> params) throws JSONException {
        switch (method) {
            case "getAndroidVersion":
                return data.getString("version");
            case "funSignin":
                for (String name : new String[]{"DeviceID", "DeviceType", "AndroidID"}) {
                    require(params, name);
                }
                return signIn(require(params, "UserName"), require(params, "Password"));
            case "funAddDeviceDetail":
                require(params, "DeviceType");
                boolean added = devices.add(require(params, "DeviceID"));
                return reply(added ? "Device added successfully" : "Device already registered", new JSONArray());
            case "funContactDetail":
                return reply("", new JSONArray().put(data.getJSONObject("contact")));
            case "funNotificationListByID":
                return notifications(require(params, "UserID"));
            default:
                throw new JSONException("Unknown method " + method);
        }
    }

    private String signIn(String userName, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("UserName").equalsIgnoreCase(userName.trim())) {
                if (!user.getString("Password").equals(password)) {
                    return reply("Invalid password.", new JSONArray());
                }
                JSONObject row = new JSONObject(user.toString());
                row.remove("UserName");
                row.remove("Password");
                return reply("Login Successfully", new JSONArray().put(row));
            }
        }
        return reply("No user found with this username.", new JSONArray());
    }

    /** The notifications addressed to everyone and to the user ("0" for a guest), newest first. */
    private String notifications(String userId) throws JSONException {
        JSONArray all = data.getJSONArray("notifications");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject notification = all.getJSONObject(i);
            String to = notification.getString("To");
            if (to.equals("all") || to.equals(userId)) {
                JSONObject row = new JSONObject(notification.toString());
                row.remove("To");
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return reply("No notification found.", new JSONArray());
        }
        rows.sort((a, b) -> b.optString("CreatedDate").compareTo(a.optString("CreatedDate")));
        return reply("", new JSONArray(rows));
    }

    private static String reply(String message, JSONArray rows) throws JSONException {
        return new JSONObject().put("Message", message).put("Data", rows).toString();
    }

    private static String require(Map<String, String> params, String name) throws JSONException {
        if (!params.containsKey(name)) {
            throw new JSONException("Missing parameter " + name);
        }
        return params.get(name);
    }

    private static Element firstElement(Node node) {
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
