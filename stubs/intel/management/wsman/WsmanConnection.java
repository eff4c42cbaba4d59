// Stand-in for the connection class of Intel's WS-Management Java library (intel.management.wsman), which no
// Maven Central package serves: a small WS-Management client of Windows' WMI over WinRM, with the members the
// Hyper-V client calls. It speaks SOAP 1.2 over HTTP(S) to the address it is given (.../wsman) with HTTP Basic
// auth: WS-Enumeration Enumerate and Pull with the WQL filter dialect (objects and their endpoint references,
// which give each instance's "__PATH"), WS-Transfer Get of a WMI object path, and a WMI method invoke on an object
// path (or a class, for static methods). Instances and method output come back as property maps: a text is a
// String, a repeated property a List, a reference an object path (Class.Key="value",...), an embedded instance a
// map (also when WMI gives it as CIM-XML text). In method input a String in object-path form is sent as a
// reference, and a map or an object (its public fields) as an embedded instance in CIM-XML text, as Hyper-V's
// methods take them.
package intel.management.wsman;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WsmanConnection {

	private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	private static final String ADDRESSING = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	private static final String WSMAN = "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd";
	private static final String ENUMERATION = "http://schemas.xmlsoap.org/ws/2004/09/enumeration";
	private static final String TRANSFER = "http://schemas.xmlsoap.org/ws/2004/09/transfer";
	private static final String WMI = "http://schemas.microsoft.com/wbem/wsman/1/wmi/";
	private static final String WQL = "http://schemas.microsoft.com/wbem/wsman/1/WQL";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String ANONYMOUS = ADDRESSING + "/role/anonymous";
	private static final String PATH = "__PATH";
	private static final String CLASS = "__CLASS";

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

	private final String address;
	private String username;
	private String password;

	public WsmanConnection(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The instances a WQL query in a WMI namespace selects, each as its property map with its "__PATH". */
	public List<Map<String, Object>> enumerate(String namespace, String wql) {
		String resource = WMI + namespace + "/*";
		Element response = send(resource, ENUMERATION + "/Enumerate", null, "<n:Enumerate xmlns:n=\"" + ENUMERATION + "\">"
				+ "<w:EnumerationMode>EnumerateObjectAndEPR</w:EnumerationMode><w:Filter Dialect=\"" + WQL + "\">"
				+ escape(wql) + "</w:Filter></n:Enumerate>");
		List<Map<String, Object>> instances = new ArrayList<>();
		String context = text(child(response, "EnumerationContext"));
		boolean end = child(response, "EndOfSequence") != null;
		while (!end && context != null) {
			Element pulled = send(resource, ENUMERATION + "/Pull", null, "<n:Pull xmlns:n=\"" + ENUMERATION + "\"><n:EnumerationContext>"
					+ escape(context) + "</n:EnumerationContext><n:MaxElements>100</n:MaxElements></n:Pull>");
			Element items = child(pulled, "Items");
			for (Element item : items == null ? List.<Element>of() : children(items)) {
				// with EnumerateObjectAndEPR an item holds the object and its endpoint reference
				Element epr = child(item, "EndpointReference");
				Element object = item;
				for (Element part : "Item".equals(item.getLocalName()) ? children(item) : List.<Element>of()) {
					object = part == epr ? object : part;
				}
				Map<String, Object> instance = instance(object);
				if (epr != null) {
					instance.put(PATH, reference(epr));
				}
				instances.add(instance);
			}
			context = text(child(pulled, "EnumerationContext"));
			end = child(pulled, "EndOfSequence") != null;
		}
		return instances;
	}

	/** The instance at a WMI object path, as its property map. */
	public Map<String, Object> get(String namespace, String objectPath) {
		ObjectPath path = new ObjectPath(objectPath);
		Element response = send(WMI + namespace + "/" + path.className, TRANSFER + "/Get", path.keys, "");
		Map<String, Object> instance = instance(response);
		instance.put(PATH, path.toString());
		return instance;
	}

	/** Invokes a method of the WMI object (or class) at the path; gives its output parameters. */
	public Map<String, Object> invoke(String namespace, String objectPath, String method, Map<String, Object> input) {
		ObjectPath path = new ObjectPath(objectPath);
		String resource = WMI + namespace + "/" + path.className;
		StringBuilder body = new StringBuilder("<p:" + method + "_INPUT xmlns:p=\"" + resource + "\">");
		for (Map.Entry<String, Object> parameter : input.entrySet()) {
			Object value = parameter.getValue();
			for (Object element : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
				if (element != null) {
					body.append("<p:").append(parameter.getKey()).append('>').append(inputValue(namespace, element))
							.append("</p:").append(parameter.getKey()).append('>');
				}
			}
		}
		body.append("</p:").append(method).append("_INPUT>");
		Element output = send(resource, resource + "/" + method, path.keys, body.toString());
		Map<String, Object> parameters = instance(output);
		parameters.remove(CLASS);
		return parameters;
	}

	public void close() {
	}

	// ---- SOAP over HTTP

	/** Sends one request; gives the first element of the answer's body (null when it is empty). */
	private Element send(String resource, String action, Map<String, String> selectors, String body) {
		StringBuilder envelope = new StringBuilder("<s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:a=\"" + ADDRESSING
				+ "\" xmlns:w=\"" + WSMAN + "\"><s:Header><a:To>" + escape(address) + "</a:To>"
				+ "<w:ResourceURI s:mustUnderstand=\"true\">" + escape(resource) + "</w:ResourceURI>"
				+ "<a:ReplyTo><a:Address s:mustUnderstand=\"true\">" + ANONYMOUS + "</a:Address></a:ReplyTo>"
				+ "<a:Action s:mustUnderstand=\"true\">" + escape(action) + "</a:Action>"
				+ "<w:MaxEnvelopeSize s:mustUnderstand=\"true\">512000</w:MaxEnvelopeSize>"
				+ "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID><w:OperationTimeout>PT60S</w:OperationTimeout>");
		if (selectors != null && !selectors.isEmpty()) {
			envelope.append(selectorSet(selectors));
		}
		envelope.append("</s:Header><s:Body>").append(body).append("</s:Body></s:Envelope>");
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address)).timeout(Duration.ofSeconds(120))
				.header("Content-Type", "application/soap+xml;charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(envelope.toString(), StandardCharsets.UTF_8));
		if (username != null) {
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(username + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8)));
		}
		HttpResponse<byte[]> response;
		try {
			response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException e) {
			throw new WsmanException("WS-Man request to " + address + " failed: " + e, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WsmanException("Interrupted while calling " + address, e);
		}
		if (response.statusCode() == 401) {
			throw new WsmanAuthException("The WS-Man service at " + address + " refused the credentials of " + username);
		}
		Element root = response.body().length == 0 ? null : parse(response.body());
		Element soapBody = root == null ? null : child(root, "Body");
		Element first = soapBody == null || children(soapBody).isEmpty() ? null : children(soapBody).get(0);
		if (first != null && "Fault".equals(first.getLocalName())) {
			Element reason = child(first, "Reason");
			throw new WsmanException(action + " at " + address + " failed: "
					+ (reason == null ? first.getTextContent() : reason.getTextContent()).trim());
		}
		if (response.statusCode() != 200) {
			throw new WsmanException(action + " at " + address + " answered HTTP " + response.statusCode());
		}
		return first;
	}

	private static String selectorSet(Map<String, String> selectors) {
		StringBuilder set = new StringBuilder("<w:SelectorSet>");
		for (Map.Entry<String, String> selector : selectors.entrySet()) {
			set.append("<w:Selector Name=\"").append(escape(selector.getKey())).append("\">").append(escape(selector.getValue()))
					.append("</w:Selector>");
		}
		return set.append("</w:SelectorSet>").toString();
	}

	private static Element parse(byte[] xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (Exception e) {
			throw new WsmanException("Cannot read a WS-Man answer: " + e, e);
		}
	}

	// ---- answers

	/** An instance element (or method output) as its property map, with its class name as "__CLASS". */
	private static Map<String, Object> instance(Element element) {
		Map<String, Object> properties = new LinkedHashMap<>();
		if (element == null) {
			return properties;
		}
		for (Element property : children(element)) {
			add(properties, property.getLocalName(), value(property));
		}
		properties.put(CLASS, element.getLocalName());
		return properties;
	}

	/** A property that stands more than once (an array) gives the List of its values. */
	@SuppressWarnings("unchecked")
	private static void add(Map<String, Object> properties, String name, Object value) {
		if (!properties.containsKey(name)) {
			properties.put(name, value);
			return;
		}
		Object present = properties.get(name);
		if (!(present instanceof List)) {
			present = new ArrayList<>(Arrays.asList(present));
			properties.put(name, present);
		}
		((List<Object>) present).add(value);
	}

	private static Object value(Element property) {
		if ("true".equals(property.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		if (child(property, "ReferenceParameters") != null) {
			return reference(property);
		}
		if (!children(property).isEmpty()) {
			return instance(property);
		}
		String text = property.getTextContent();
		return text.startsWith("<INSTANCE") ? cimXmlInstance(parse(text.getBytes(StandardCharsets.UTF_8))) : text;
	}

	/** An embedded instance WMI writes as CIM-XML (DTD 2.0) text. */
	private static Map<String, Object> cimXmlInstance(Element instance) {
		Map<String, Object> properties = new LinkedHashMap<>();
		for (Element property : children(instance)) {
			Element values = child(property, "VALUE.ARRAY");
			if (values != null) {
				List<Object> array = new ArrayList<>();
				for (Element value : children(values)) {
					array.add(value.getTextContent());
				}
				properties.put(property.getAttribute("NAME"), array);
			} else {
				Element value = child(property, "VALUE");
				properties.put(property.getAttribute("NAME"), value == null ? null : value.getTextContent());
			}
		}
		properties.put(CLASS, instance.getAttribute("CLASSNAME"));
		return properties;
	}

	/** The WMI object path (Class.Key="value",...) of an endpoint reference. */
	private static String reference(Element epr) {
		Element parameters = child(epr, "ReferenceParameters");
		String resource = text(child(parameters, "ResourceURI"));
		StringBuilder path = new StringBuilder(resource.substring(resource.lastIndexOf('/') + 1));
		Element selectors = child(parameters, "SelectorSet");
		String separator = ".";
		for (Element selector : selectors == null ? List.<Element>of() : children(selectors)) {
			String name = selector.getAttribute("Name");
			if (!name.startsWith("__")) {
				path.append(separator).append(name).append("=\"")
						.append(selector.getTextContent().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
				separator = ",";
			}
		}
		return path.toString();
	}

	private static Element child(Element parent, String localName) {
		for (Element child : children(parent)) {
			if (localName.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static String text(Element element) {
		return element == null ? null : element.getTextContent().trim();
	}

	// ---- method input

	/** A parameter's value: a reference for an object path, CIM-XML text for an embedded instance, else its text. */
	private static String inputValue(String namespace, Object value) {
		if (value instanceof String && ObjectPath.matches((String) value)) {
			ObjectPath path = new ObjectPath((String) value);
			return "<a:Address>" + ANONYMOUS + "</a:Address><a:ReferenceParameters><w:ResourceURI>" + escape(WMI + namespace + "/"
					+ path.className) + "</w:ResourceURI>" + selectorSet(path.keys) + "</a:ReferenceParameters>";
		}
		return escape(isInstance(value) ? cimXml(value) : value.toString());
	}

	/** A map, or an object with public fields (a WMI class of the caller). */
	private static boolean isInstance(Object value) {
		if (value instanceof Map) {
			return true;
		}
		for (Field field : value.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				return true;
			}
		}
		return false;
	}

	/** An embedded instance (a property map, or an object's public fields) as CIM-XML (DTD 2.0) text. */
	@SuppressWarnings("unchecked")
	private static String cimXml(Object instance) {
		Map<String, Object> properties = new LinkedHashMap<>();
		String className;
		if (instance instanceof Map) {
			properties.putAll((Map<String, Object>) instance);
			className = String.valueOf(properties.remove(CLASS));
			properties.remove(PATH);
		} else {
			className = instance.getClass().getSimpleName();
			for (Field field : instance.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					try {
						properties.put(field.getName(), field.get(instance));
					} catch (IllegalAccessException e) {
						throw new WsmanException("Cannot read " + field, e);
					}
				}
			}
		}
		StringBuilder xml = new StringBuilder("<INSTANCE CLASSNAME=\"" + escape(className) + "\">");
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			Object value = property.getValue();
			if (value == null) {
				continue;
			}
			List<Object> values = new ArrayList<>();
			if (value instanceof Collection) {
				values.addAll((Collection<Object>) value);
			} else if (value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					values.add(Array.get(value, i));
				}
			}
			boolean array = value instanceof Collection || value.getClass().isArray();
			Object sample = array ? (values.isEmpty() ? "" : values.get(0)) : value;
			xml.append(array ? "<PROPERTY.ARRAY" : "<PROPERTY").append(" NAME=\"").append(escape(property.getKey()))
					.append("\" TYPE=\"").append(cimType(sample)).append("\">");
			if (array) {
				xml.append("<VALUE.ARRAY>");
				for (Object element : values) {
					xml.append("<VALUE>").append(escape(String.valueOf(element))).append("</VALUE>");
				}
				xml.append("</VALUE.ARRAY></PROPERTY.ARRAY>");
			} else {
				xml.append("<VALUE>").append(escape(value.toString())).append("</VALUE></PROPERTY>");
			}
		}
		return xml.append("</INSTANCE>").toString();
	}

	/** The CIM type of a value by its Java type (the unsigned types of org.joou, the caller's CimDateTime). */
	private static String cimType(Object value) {
		switch (value.getClass().getSimpleName()) {
		case "Boolean":
			return "boolean";
		case "Short":
			return "sint16";
		case "Integer":
			return "sint32";
		case "Long":
			return "sint64";
		case "UByte":
			return "uint8";
		case "UShort":
			return "uint16";
		case "UInteger":
			return "uint32";
		case "ULong":
			return "uint64";
		case "CimDateTime":
			return "datetime";
		default:
			return "string";
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A WMI object path: Class, Class=@ or Class.Key="value",Key=number (a \\host\namespace: prefix is dropped). */
	private static final class ObjectPath {

		private static final Pattern FORM = Pattern.compile(
				"(\\\\\\\\[^:]+:)?\\w+\\.\\w+=(\"([^\"\\\\]|\\\\.)*\"|[^,\"]+)(,\\w+=(\"([^\"\\\\]|\\\\.)*\"|[^,\"]+))*");

		final String className;
		final Map<String, String> keys = new LinkedHashMap<>();
		private final String text;

		static boolean matches(String text) {
			return FORM.matcher(text).matches();
		}

		ObjectPath(String path) {
			String rest = path.startsWith("\\\\") ? path.substring(path.indexOf(':') + 1) : path;
			text = rest;
			int dot = rest.indexOf('.');
			if (dot < 0) {
				className = rest.endsWith("=@") ? rest.substring(0, rest.length() - 2) : rest;
				return;
			}
			className = rest.substring(0, dot);
			int i = dot + 1;
			while (i < rest.length()) {
				int equals = rest.indexOf('=', i);
				String name = rest.substring(i, equals);
				StringBuilder value = new StringBuilder();
				i = equals + 1;
				if (rest.charAt(i) == '"') {
					for (i++; rest.charAt(i) != '"'; i++) {
						value.append(rest.charAt(i) == '\\' ? rest.charAt(++i) : rest.charAt(i));
					}
					i++;
				} else {
					while (i < rest.length() && rest.charAt(i) != ',') {
						value.append(rest.charAt(i++));
					}
				}
				keys.put(name, value.toString());
				i++;
			}
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
