/*
 * The server checks each request by comparing the whole Authorization header with a precomputed
 * Basic value, parses the SOAP body namespace-aware, and dispatches on the WS-Addressing Action.
 * Enumerate stores the request's filter under a fresh random context and returns that context.
 * Pull removes the context and hands its WQL to the answer function, so each context serves one
 * Pull, and all instances come back in a single response marked as the end of the sequence.
 */
package com.seldevel.ecx.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

/**
 * A WinRM (WS-Management) endpoint on this machine's loopback for the tests, at /wsman on a free port: it
 * takes one user and password (HTTP Basic; others get 401), records every WQL query that an Enumerate
 * brings, and answers the Pull of that enumeration with the instances (XML elements) that the test's
 * function gives for the query. Any other request gets a SOAP fault.
 */
final class WinRmTestServer implements AutoCloseable {
    /**
     * These namespaces are used both to find request elements and to declare the s: and n:
     * prefixes of every reply.
     */
    private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    private static final String ADDRESSING = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    private static final String ENUMERATION = "http://schemas.xmlsoap.org/ws/2004/09/enumeration";

    /** The resource URI and WQL of each Enumerate received, in order ("uri: wql"). */
    final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Maps each enumeration context to its WQL filter; an entry stays until a Pull names its
     * context.
     */
    private final Map<String, String> enumerations = new ConcurrentHashMap<>();
    private final HttpServer server;

    WinRmTestServer(String user, String password, Function<String, List<String>> answer) throws IOException {
        // For example, user "a" and password "b" give "Basic YTpi"; any other header value, or a
        // missing one, gets 401.
        String credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port; tests read it through port().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wsman", exchange -> {
            try {
                if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, "");
                    return;
                }
                // A body that does not parse, or lacks an element that text looks up, ends in the
                // catch below as an empty 500.
                Document request = parse(exchange.getRequestBody().readAllBytes());
                String action = text(request, ADDRESSING, "Action");
                if (action.equals(ENUMERATION + "/Enumerate")) {
                    String context = UUID.randomUUID().toString();
                    // The wsman Filter text is the WQL query.
                    enumerations.put(context, text(request, "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd", "Filter"));
                    queries.add(text(request, "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd", "ResourceURI") + ": "
                            + enumerations.get(context));
                    reply(exchange, 200, "<n:EnumerateResponse><n:EnumerationContext>" + context
                            + "</n:EnumerationContext></n:EnumerateResponse>");
                } else if (action.equals(ENUMERATION + "/Pull")) {
                    // An unknown or already pulled context yields null, and that null is what the
                    // answer function receives.
                    String wql = enumerations.remove(text(request, ENUMERATION, "EnumerationContext"));
                    reply(exchange, 200, "<n:PullResponse><n:Items>" + String.join("", answer.apply(wql))
                            + "</n:Items><n:EndOfSequence/></n:PullResponse>");
                } else {
                    // Any other action gets a SOAP 1.2 sender fault with HTTP 500.
                    reply(exchange, 500, "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en-US\">"
                            + "Not served by the test: " + action + "</s:Text></s:Reason></s:Fault>");
                }
            } catch (Exception e) {
                reply(exchange, 500, "");
            }
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String text(Document document, String namespace, String name) {
        // If the element is absent, item(0) is null and the call throws; the handler turns that
        // into a 500.
        return document.getElementsByTagNameNS(namespace, name).item(0).getTextContent().trim();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        // An empty body is sent with no envelope at all, as for the 401.
        byte[] answer = body.isEmpty() ? new byte[0] : ("<s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:n=\"" + ENUMERATION
                + "\"><s:Header/><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml;charset=UTF-8");
        // A length of -1 tells HttpServer that the response has no body.
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
