/*
 * Turns XML files into JAXB objects and reads or writes JSON with Jackson, wrapping every failure
 * in XSBException. For XML, one Worker per target class is cached in a static map; each Worker
 * owns one Unmarshaller and synchronizes on itself, because a JAXB Unmarshaller must not be used
 * by two threads at once. For JSON, one lazily created MarshalWorker is shared, but it builds a
 * new ObjectMapper on each call, so no mapper state carries over between calls.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.utils;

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

public class XmlJsonUtils  {
	private static class Worker
	{
		private Unmarshaller un;
		
		public Worker(Unmarshaller unmarshaller)
		{
			un = unmarshaller;
		}
		
		/**
		 * xml is a file path, not XML text; it is opened with FileInputStream.
		 */
		public synchronized Object unmarshal(String xml)
		{
			return unmarshal(xml, "UTF-8");
		}
		
		public synchronized Object unmarshal(String xml, String encoding)
		{
			Object unmarshalObj = null;
			try 
			{
				// parse without DTDs and external entities
				XMLInputFactory xif = XMLInputFactory.newInstance();
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				try (FileInputStream fis = new FileInputStream(xml);
						InputStreamReader isr = new InputStreamReader(fis, encoding)) {
					XMLStreamReader xsr = xif.createXMLStreamReader(isr);
					try {
						unmarshalObj = un.unmarshal(xsr);
					} finally {
						xsr.close();
					}
				}
			}
			catch (JAXBException e) 
			{					
				// The linked exception usually carries the parser's message, so it is put first;
				// it is printed as null when absent.
				throw new XSBException("JAXB Exception caught on unmarshal: " + (e.getLinkedException() != null ? e.getLinkedException().getMessage() : null) + "; err: " + e.getMessage());
			}
			catch (Exception e) 
			{
				throw new XSBException("Exception caught on unmarshal: " + e.getClass().getName() + "; message: " + e.getMessage());
			}
			
			return unmarshalObj;
		}
	}

	private static class MarshalWorker {
		private static MarshalWorker ma  = null;

		/**
		 * Synchronized so that concurrent first calls create only one instance.
		 */
		public static synchronized MarshalWorker getMarshalWorker() {
			if (ma == null)
				ma = new MarshalWorker();
			return ma;
		}

		public void marshalJson(Object obj, OutputStream os) {
			ObjectMapper mapper = new ObjectMapper();
			// With this off, an object with no serializable properties is written as {} instead of
			// failing.
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			try {
				mapper.writerWithDefaultPrettyPrinter().writeValue(os, obj);
			} catch (JsonGenerationException e) {					
				throw new XSBException(String.format("Marshal json exception: (%s) (%s)", 
										e.getClass().getName(), e.getMessage()));
			} catch (JsonMappingException e) {					
				throw new XSBException(String.format("Marshal json exception: (%s) (%s)", 
										e.getClass().getName(), e.getMessage()));
			} catch (Exception e) {
				throw new XSBException("Marshal json Exception caught: " + e.getMessage());
			} finally {
				mapper = null;				
			}
			
		}
		
		public <T> T unmarshalJson(Class<T> clazz, String docs) {
			ObjectMapper mapper = new ObjectMapper();
			// These settings turn a single JSON value into a one-element array where the class
			// expects a collection, and ignore JSON fields that the class lacks.
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			T t = null;

			try {
				// docs is a file path; the file is read and bound to clazz.
				t = mapper.readValue(new File(docs), clazz);
			} catch (JsonGenerationException e) {					
				throw new XSBException(String.format("UnMarshal json exception: (%s) (%s)", 
										e.getClass().getName(), e.getMessage()));
			} catch (JsonMappingException e) {					
				throw new XSBException(String.format("UnMarshal json exception: (%s) (%s)", 
										e.getClass().getName(), e.getMessage()));
			} catch (Exception e) {
				throw new XSBException("UnMarshal json Exception caught: " + e.getMessage());
			} finally {
				mapper = null;				
			}
			
			return t;
		}
		
	}

	public enum CONVERSIONTYPE {
		MARSHALJSON,
		UNMARALJSON
	}

	/**
	 * Static, so all instances share the cache, one Worker per class, each built with its own
	 * JAXBContext.
	 */
	private static Map<Class<?>, Worker> st_map = new ConcurrentHashMap<>();

	public <T> T unmarshal(Class<T> clazz, String xml) {
		return unmarshal(clazz, xml, "UTF-8");
	}

	public <T> T unmarshal(Class<T> clazz, String xml, String encoding)	{
		Worker worker = null;
		T t = null;
		try	{
			worker = st_map.get(clazz);
			// The get and put are separate steps, so concurrent first calls for the same class may
			// each build a Worker; the last put is kept.
			if (worker == null) {
				JAXBContext jc = JAXBContext.newInstance(clazz);
				worker = new Worker(jc.createUnmarshaller());
				st_map.put(clazz, worker);
			}

			// The Worker already wraps its errors in XSBException, so the catch-all below wraps
			// them a second time with its own prefix.
			t = (T)worker.unmarshal(xml, encoding);
		}
		catch (JAXBException e)	{
			if (e.getLinkedException() != null)
				throw new XSBException("JAXB Exception caught on unmarshal: " + e.getLinkedException().getClass().getName() + "; " + e.getLinkedException().getMessage() + "; " + e.getMessage());
			throw new XSBException("JAXB Exception on unmarshal, cause: " + e.getClass().getName() + "; err: " + e.getMessage());
		}
		catch (Exception e)	{
			throw new XSBException("Exception caught on unmarshal XML" + e.getClass().getName() + "; message: " + e.getMessage());
		}

		return t;
	}

	public void marshalJson(Class<?> clazz, Object obj, OutputStream os) throws Exception {
		MarshalWorker worker = null;
		worker = MarshalWorker.getMarshalWorker();

		// clazz is not passed on; Jackson takes the type from obj.
		worker.marshalJson(obj, os);
	}


	public <T> T unmarshalJson(Class<T> clazz, String jsonFile) throws Exception {
		MarshalWorker worker = null;
		worker = MarshalWorker.getMarshalWorker();

		T t = worker.unmarshalJson(clazz, jsonFile);
		return t;
	}

}
