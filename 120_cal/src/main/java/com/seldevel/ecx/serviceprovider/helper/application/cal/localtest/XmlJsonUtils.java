/*
 * Converts files into objects in two ways and writes objects as JSON. XML is read with JAXB
 * through a per-class cached Worker held in a static concurrent map. JSON goes through Jackson by
 * way of one shared MarshalWorker, which creates a new ObjectMapper on every call. Both read paths
 * take a file path rather than document text, and every failure surfaces as an unchecked
 * XSBException.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.localtest;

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

	public static enum CONVERSIONTYPE {MARSHALJSON, UNMARALJSON };
	
	/**
	 * Wraps one JAXB Unmarshaller for a single target class. unmarshal is synchronized because an
	 * Unmarshaller is not safe for concurrent use, and one Worker is shared by every caller for
	 * that class.
	 */
	private static class Worker {
		private Unmarshaller un;
		
		public Worker (Unmarshaller unmarshaller) {
			this.un = unmarshaller;
			
		}

		/**
		 * The xml argument is a file path, and the file is decoded with the given encoding name.
		 */
		public synchronized Object unmarshal(String xml, String encoding) {
			Object unmarshalObj = null;

			try {
				// DTDs and external entities are not resolved
				XMLInputFactory xif = XMLInputFactory.newFactory();
				// Turning off DTD support and external entities keeps the StAX reader from
				// resolving them while parsing.
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				// try-with-resources closes the file even when unmarshalling fails.
				try (FileInputStream fis = new FileInputStream(xml)) {
					XMLStreamReader reader = xif.createXMLStreamReader(new InputStreamReader(
	                    fis, encoding));
					unmarshalObj = un.unmarshal(reader);
				}
			} catch (JAXBException e) {
				// Appends the linked exception's message, or the word null when there is none.
				throw new XSBException("JAXB Exception caught on unmarshal: "
						+ (e.getLinkedException() != null ? e.getLinkedException().getMessage() : null) + "; err: "
						+ e.getMessage());
			} catch (Exception e) {
				throw new XSBException("Exception caught on unmarshal: "
						+ e.getClass().getName() + "; message: "
						+ e.getMessage());
			}
			return unmarshalObj;
		}
	}
	
	private static class MarshalWorker {
		/**
		 * Created lazily on the first call, and the synchronized getter keeps the instance to one.
		 */
		private static MarshalWorker ma=null;
		public static synchronized MarshalWorker getMarshalWorker() {
			if (ma==null) ma = new MarshalWorker();
			return ma;
		}
		
		public void marshalJson(Object obj, OutputStream os)  {
			ObjectMapper mapper = new ObjectMapper();
			// With this off, an object with no serializable properties is written as {} instead of
			// failing.
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			try {
				mapper.writerWithDefaultPrettyPrinter().writeValue(os, obj);
			}catch (JsonGenerationException e) {
				 throw new XSBException(String.format("Marshal json exception: (%s) (%s)",e.getClass().getName(), e.getMessage()));
			}catch (JsonMappingException e) {
				 throw new XSBException(String.format("Marshal json exception: (%s) (%s)",e.getClass().getName(), e.getMessage()));
			}catch (Exception e){
				throw new XSBException("Marshal json Exception caught: " + e.getMessage());
			}finally {
				 mapper = null;
			}
		}
		public <T> T unmarshalJson(Class<T> clazz,String docs)  {
			
			ObjectMapper mapper = new ObjectMapper();
			// A single value where a list is expected is read as a one-element list, for example
			// "limitapps": "a" becomes ["a"], and JSON fields with no matching property are
			// skipped.
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			
			T t = null;
			
			try { 
				// docs is a file path, read directly by Jackson.
				t = mapper.readValue(new File(docs), clazz);
			}catch (JsonGenerationException e) {
			 throw new XSBException(String.format("UnMarshal json exception: (%s) (%s)",e.getClass().getName(), e.getMessage()));
			}catch (JsonMappingException e) {
			 throw new XSBException(String.format("UnMarshal json exception: (%s) (%s)",e.getClass().getName(), e.getMessage()));
			}catch (Exception e){
				throw new XSBException("UnMarshal json Exception caught: " + e.getMessage());
			}finally {
				mapper = null;
			}
			return t;
		}
	}
	
	/**
	 * The get-then-put below is not atomic, so two threads can each build a Worker for the same
	 * class, and the later put replaces the earlier one.
	 */
	private static Map<Class<?>, Worker> st_map = new ConcurrentHashMap<Class<?>, Worker>();

	@SuppressWarnings("unchecked")
	public <T> T unmarshal(Class<T> clazz,String xml) {

		// Uses UTF-8 as the default encoding.
		return unmarshal(clazz,xml, "UTF-8");
	}

	@SuppressWarnings("unchecked")
	public <T> T unmarshal(Class<T> clazz,String xml, String encoding) {
		Worker worker = null;
		T t = null;
		try {
			worker = st_map.get(clazz);
			if (worker==null) {
				JAXBContext jc = JAXBContext.newInstance(clazz);
				worker = new Worker (jc.createUnmarshaller());
				st_map.put(clazz, worker);
			}
			// The cast is unchecked, so a wrong type fails only where the caller uses the result.
			t = (T) worker.unmarshal(xml, encoding);
		}catch (JAXBException e) {
			// Worker.unmarshal already converts its own JAXBException, so this catch sees failures
			// from newInstance and createUnmarshaller.
			if (e.getLinkedException() != null)
				throw new XSBException("JAXB Exception caught on unmarshal: "
						+ e.getLinkedException().getClass().getName() + "; "
						+ e.getLinkedException().getMessage()
						+ "; " + e.getMessage());
			else
				throw new XSBException("JAXB Exception on unmarshal, cause: "
						+ e.getClass().getName() + "; err: " + e.getMessage());
		}  catch (Exception e) {
			// Also catches the XSBException thrown by the worker and wraps it again, with its
			// class name placed before the message.
			throw new XSBException("Exception caught on unmarshal XML"
					+ e.getClass().getName() + "; message: " + e.getMessage());
		} 
		return t;
	}
	
	/**
	 * clazz is not used, because the object is serialized by its runtime type.
	 */
	public void marshalJson(java.lang.Class<?> clazz,Object obj,OutputStream os) throws Exception {
		MarshalWorker worker=null;
		worker = MarshalWorker.getMarshalWorker();
		worker.marshalJson(obj,os);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T unmarshalJson(Class<T> clazz, String jsonFile) throws Exception {
		MarshalWorker worker=null;
		worker = MarshalWorker.getMarshalWorker();
		T t = worker.unmarshalJson(clazz, jsonFile);
		return t;
	}

}
