/*
 * Reads XML files into JAXB-bound objects, and reads or writes JSON with Jackson. For XML,
 * unmarshal looks up a Worker cached per target class, building a JAXBContext and Unmarshaller the
 * first time that class is seen. The Worker then streams the file through a StAX reader with DTDs
 * and external entities turned off. For JSON, both public methods go through one lazily created
 * MarshalWorker, which builds a fresh ObjectMapper on every call. Failures are rethrown as
 * XSBException, with the cause's class and message folded into the text.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class XmlJsonUtils {

	/**
	 * Wraps one Unmarshaller per bound class. Its methods are synchronized on the worker because a
	 * JAXB Unmarshaller must not be used by two threads at once, so callers for the same class
	 * take turns.
	 */
	private static class Worker {
		private Unmarshaller un;

		public Worker(Unmarshaller unmarshaller) {
			un = unmarshaller;
		}

		public synchronized Object unmarshal(String xml) {
			return unmarshal(xml, "UTF-8");
		}

		/**
		 * The xml argument is a file path, not XML text. The encoding decodes the file's bytes,
		 * and an unknown encoding name ends up in the generic catch.
		 */
		public synchronized Object unmarshal(String xml, String encoding) {
			Object unmarshalObj = null;
			try {
				// Parse without DTDs and external entities.
				XMLInputFactory xif = XMLInputFactory.newFactory();
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				// XMLStreamReader is not AutoCloseable, so it is closed in its own finally before
				// try-with-resources closes the reader and the stream.
				try (FileInputStream fis = new FileInputStream(xml);
						InputStreamReader isr = new InputStreamReader(fis, encoding)) {
					XMLStreamReader xsr = xif.createXMLStreamReader(isr);
					try {
						unmarshalObj = un.unmarshal(xsr);
					} finally {
						xsr.close();
					}
				}
			} catch (JAXBException e) {
				// The linked exception usually carries the underlying parser error. Its message
				// comes first in the text, and the word null appears if there is none.
				throw new XSBException("JAXB Exception caught on unmarshal: "
						+ (e.getLinkedException() != null ? e.getLinkedException().getMessage() : null)
						+ "; err: "
						+ e.getMessage());
			} catch (Exception e) {
				throw new XSBException("Exception caught on unmarshal: "
						+ e.getClass().getName() + "; message: "
						+ e.getMessage());
			}

			return unmarshalObj;
		}
	}
	
	public static enum CONVERSIONTYPE {
		MARSHALJSON, UNMARALJSON
	};

	private static class MarshalWorker {
		private static MarshalWorker ma = null;
		
		/**
		 * Synchronized so that only one instance is ever created. Sharing that instance is fine
		 * because it keeps no state between calls.
		 */
		public static synchronized MarshalWorker getMarshalWorker(){
			if(ma == null){
				ma = new MarshalWorker();
			}
			return ma;
		}

		public void marshalJson(Object obj, OutputStream os) {
			ObjectMapper mapper = new ObjectMapper();
			// With this off, an object that has no serializable properties is written as {}
			// instead of failing.
			mapper.configure(
					SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			try {
				// Jackson closes the caller's OutputStream after writing by default, so the stream
				// cannot be written to afterwards.
				mapper.writerWithDefaultPrettyPrinter().writeValue(os, obj);
				mapper = null;
			} catch (JsonGenerationException e) {
				throw new XSBException(String.format(
						"Marshal json exception: (%s) (%s)", e.getClass()
								.getName(), e.getMessage()));
			} catch (JsonMappingException e) {
				throw new XSBException(String.format(
						"Marshal json exception: (%s) (%s)", e.getClass()
								.getName(), e.getMessage()));
			} catch (Exception e) {
				throw new XSBException("Marshal json Exception caught: "
						+ e.getMessage());
			}finally {
				mapper = null;
			}
		}

		public <T>T unmarshalJson(Class<T> clazz, String docs) {
			ObjectMapper mapper = new ObjectMapper();
			T t = null;
			// Lets a single JSON object stand where a list is expected. For example, "messages":
			// {...} becomes a one-element list.
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
			try {
				// docs is a file path. A missing or unreadable file raises an IOException, which
				// the last catch wraps.
				t = mapper.readValue(new File(docs), clazz);
				mapper = null;
			} catch (JsonGenerationException e) {
				throw new XSBException(String.format(
						"UnMarshal json exception: (%s) (%s)", e.getClass()
								.getName(), e.getMessage()));
			} catch (JsonMappingException e) {
				throw new XSBException(String.format(
						"UnMarshal json exception: (%s) (%s)", e.getClass()
								.getName(), e.getMessage()));
			} catch (Exception e) {
				throw new XSBException("UnMarshal json Exception caught: "
						+ e.getMessage());
			}finally {
				mapper = null;
			}
			return t;
		}
	}

	/**
	 * Cache of Worker by bound class, shared by all instances. Entries are never removed, so each
	 * class normally gets one JAXBContext.
	 */
	static private Map<Class<?>, Worker> st_map = new ConcurrentHashMap<Class<?>, Worker>();

	public <T> T unmarshal(Class<T> clazz, String xml) {
		return unmarshal(clazz, xml, "UTF-8");
	}

	@SuppressWarnings("unchecked")
	public <T> T unmarshal(Class<T> clazz, String xml, String encoding) {
		Worker worker = null;
		T t = null;
		try {
			worker = st_map.get(clazz);
			if (worker == null) {
				// Only these two calls raise JAXBException here, because the Worker wraps its own
				// errors before they reach this method.
				JAXBContext jc = JAXBContext.newInstance(clazz);
				worker = new Worker(jc.createUnmarshaller());
				st_map.put(clazz, worker);
			}
			// A failure inside the Worker arrives as XSBException, and the generic catch below
			// wraps it again, so the message gains a second prefix.
			t = (T) worker.unmarshal(xml, encoding);
		} catch (JAXBException e) {
			if (e.getLinkedException() != null) {
				throw new XSBException(
						"JAXB Exception caught on unmarshal: "
								+ e.getLinkedException().getClass().getName()
								+ "; "
								+ e.getLinkedException().getMessage()
								+ "; " + e.getMessage());
			} else {
				throw new XSBException("JAXB Exception on unmarshal, cause: "
						+ e.getClass().getName() + "; err: " + e.getMessage());
			}
		} catch (Exception e) {
			throw new XSBException("Exception caught on unmarshal XML"
					+ e.getClass().getName() + "; message: " + e.getMessage());
		}
		return t;
	}

	public void marshalJson(Class<?> clazz, Object obj, OutputStream os)throws Exception {
		MarshalWorker worker = null;
		worker = MarshalWorker.getMarshalWorker();
		worker.marshalJson(obj, os);
	}
	
	/**
	 * Reads the JSON file at jsonFile into a new instance of clazz. Properties the class does not
	 * know are ignored.
	 */
	public <T>T unmarshalJson(Class<T> clazz,String jsonFile)throws Exception {
		MarshalWorker worker = null;
		T t = null;
		worker = MarshalWorker.getMarshalWorker();
		t = worker.unmarshalJson(clazz, jsonFile);
		return t;
	}
}
