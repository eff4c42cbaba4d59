/*
 * toXML builds the request with XmlGen and, when a session cookie is given, splices a SOAP header
 * in front of the body element. fromXML parses the reply into a DOM, steps to the first element
 * inside Body and turns a Fault into a RemoteException. It then reads each returnval child through
 * read, which resolves the class with typeOf and recurses over the child elements. children and
 * firstChild match elements by local name only, so namespace prefixes never matter.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.ws.Argument;
import com.vmware.vim25.ws.XmlGen;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP for the storage policy (PBM) service: requests as the vSphere ones, with the vCenter session
 * cookie in a vcSessionCookie header; replies read into this package's Pbm* classes (by xsi:type where
 * given, else by the type asked for), their public fields named as the reply's elements.
 */
public class PbmXmlGenDom extends XmlGen {

	private static final String BODY_START = "<soapenv:Body>";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public static String toXML(String methodName, Argument[] paras, String vimNameSpace, String vcSessionCookie) {
		String xml = XmlGen.toXML(methodName, paras, vimNameSpace);
		if (vcSessionCookie == null) {
			return xml;
		}
		// A plain text replace, so the header appears only if XmlGen wrote the body start tag
		// exactly as BODY_START; otherwise the request is sent without it.
		return xml.replace(BODY_START,
				"<soapenv:Header><vcSessionCookie>" + vcSessionCookie + "</vcSessionCookie></soapenv:Header>" + BODY_START);
	}

	@Override
	public Object fromXML(String returnType, InputStream is) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Any DOCTYPE in the reply makes the parser throw instead of processing it.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(is);
		Element body = firstChild(document.getDocumentElement(), "Body");
		// The first element child of Body is either the response wrapper or a Fault; text and
		// whitespace nodes are skipped by children.
		Element response = body == null ? null : firstChild(body, null);
		if (response == null) {
			return null;
		}
		if ("Fault".equals(response.getLocalName())) {
			Element fault = firstChild(response, "faultstring");
			throw new RemoteException(fault == null ? "SOAP fault" : fault.getTextContent());
		}
		// A null returnType is for a call with no result: the reply is only checked for a fault,
		// then nothing is read.
		if (returnType == null) {
			return null;
		}
		List<Element> values = children(response, "returnval");
		// For example, "PbmProfile[]" gives array true and type PbmProfile, and each returnval
		// becomes one element of a PbmProfile array; with no returnval the array has length 0.
		boolean array = returnType.endsWith("[]");
		Class<?> type = typeOf(returnType.replace("[]", ""));
		if (array) {
			Object result = Array.newInstance(type, values.size());
			for (int i = 0; i < values.size(); i++) {
				Array.set(result, i, read(values.get(i), type));
			}
			return result;
		}
		// A single value takes the first returnval and ignores any others; with none the result is
		// null.
		return values.isEmpty() ? null : read(values.get(0), type);
	}

	/**
	 * XML simple type names map to Java types. Any other name is looked up first in this package,
	 * then in com.vmware.vim25, and a ClassNotFoundException from the second lookup propagates.
	 */
	private static Class<?> typeOf(String name) throws ClassNotFoundException {
		switch (name) {
		case "String":
		case "string":
			return String.class;
		case "int":
			return int.class;
		case "long":
			return long.class;
		case "boolean":
			return boolean.class;
		default:
			try {
				return Class.forName(PbmXmlGenDom.class.getPackage().getName() + "." + name);
			} catch (ClassNotFoundException e) {
				return Class.forName("com.vmware.vim25." + name);
			}
		}
	}

	/**
	 * An xsi:type on the element overrides the declared class, so a field declared as a base type
	 * can be filled with the subclass the reply names.
	 */
	private static Object read(Element element, Class<?> declared) throws Exception {
		String xsiType = element.getAttributeNS(XSI, "type");
		if (xsiType != null && !xsiType.isEmpty()) {
			String local = xsiType.contains(":") ? xsiType.substring(xsiType.indexOf(':') + 1) : xsiType;
			// xsd: types, and lower-case types under an Object field, are read as simple values.
			// For example, xsi:type="xsd:int" under an Object field yields the String text, since
			// Object is replaced by String, not Integer.
			if (xsiType.startsWith("xsd:") || declared == Object.class && !Character.isUpperCase(local.charAt(0))) {
				return simple(element.getTextContent(), declared == Object.class ? String.class : declared);
			}
			if (!xsiType.startsWith("xsd:")) {
				declared = typeOf(local);
			}
		}
		// A simple target takes the element text, and an Object target with no xsi:type is kept as
		// a String.
		if (declared == String.class || declared.isPrimitive() || declared == Object.class) {
			return simple(element.getTextContent(), declared == Object.class ? String.class : declared);
		}
		Object object = declared.getDeclaredConstructor().newInstance();
		for (Element child : children(element, null)) {
			Field field;
			try {
				// A child element with no public field of the same name is skipped, so extra reply
				// elements change nothing.
				field = declared.getField(child.getLocalName());
			} catch (NoSuchFieldException e) {
				continue;
			}
			// Each repeated element for an array field grows the array by one and keeps the
			// earlier entries; for example, three children give length 3 after three copies.
			if (field.getType().isArray()) {
				Object current = field.get(object);
				int length = current == null ? 0 : Array.getLength(current);
				Object grown = Array.newInstance(field.getType().getComponentType(), length + 1);
				if (current != null) {
					System.arraycopy(current, 0, grown, 0, length);
				}
				Array.set(grown, length, read(child, field.getType().getComponentType()));
				field.set(object, grown);
			} else {
				// For a non-array field a repeated element overwrites the earlier value, so the
				// last one wins.
				field.set(object, read(child, field.getType()));
			}
		}
		return object;
	}

	/**
	 * Only int, long and boolean, primitive or boxed, are parsed, after trimming. A malformed
	 * number throws NumberFormatException, and any other type gets the raw text.
	 */
	private static Object simple(String text, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text.trim());
		}
		return text;
	}

	private static Element firstChild(Element parent, String localName) {
		List<Element> found = children(parent, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> found = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				found.add((Element) node);
			}
		}
		return found;
	}
}
