/*
 * Reads XML files into JAXB-bound objects and reads or writes JSON with Jackson, turning every
 * failure into an XSBException. XML reading caches one Worker per target class in a static map,
 * each wrapping a single Unmarshaller whose use is serialized by the Worker's synchronized
 * methods, since a JAXB Unmarshaller is not safe to share across threads. JSON work goes through
 * one lazily created MarshalWorker that builds a new ObjectMapper on every call, so no mapper
 * state is shared between calls. The String arguments named xml, docs and jsonFile are file paths,
 * not document text.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class XmlJsonUtils {
    public enum CONVERSIONTYPE {
        MARSHALJSON, UNMARALJSON
    };

    private static class Worker {
        /**
         * Owned by this Worker alone; callers reach it only through the synchronized methods.
         */
        private Unmarshaller un = null;

        public Worker(Unmarshaller un) {
            this.un = un;
        }

        public synchronized Object unmarshal(String xml) {
            return unmarshal(xml, "UTF-8");
        }

        public synchronized Object unmarshal(String xml, String encoding) {
            Object unmarshalObj = null;
    		InputStreamReader is = null;
            // The string is opened as a file path and decoded with the named charset; an unknown
            // charset name raises an exception that lands in the generic catch below.
            try {
                is = new InputStreamReader(new FileInputStream(xml), encoding);
                unmarshalObj = un.unmarshal(is);
            } catch (JAXBException jaxbe) {
                // When JAXB links no cause, the text null appears in its place in the message.
                throw new XSBException(
                        "JAXB Exception caught on unmarshal: "
                                + (jaxbe.getLinkedException() != null
                                        ? jaxbe.getLinkedException().getMessage() : null)
                                + "; " + "err: " + jaxbe.getMessage());
            } catch (Exception e) {
                // Covers I/O errors such as a missing file, reported with the exception class name
                // and message.
                throw new XSBException("Exception caught on unmarshal: "
                        + e.getClass().getName() + "; message: "
                        + e.getMessage());
            } finally {
				// Runs on success and failure alike; a failure to close is ignored so it cannot
				// replace the result or the first exception.
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
				is = null;
		        
			}

            return unmarshalObj;
        }
    };

    private static class MarshalWorker {
        /**
         * Single shared instance; it holds no per-call state.
         */
        private static MarshalWorker ma = null;

        /**
         * Lazy creation under the class lock, so concurrent first calls all get the same instance.
         */
        public static synchronized MarshalWorker getMarshalWorker() {
            if (ma == null) {
                ma = new MarshalWorker();
            }
            return ma;
        }

        public void marshalJson(Object obj, OutputStream os) {

            ObjectMapper mapper = new ObjectMapper();
            // With this off, an object with no serializable properties is written as {} instead of
            // raising an error.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

            try {
                // Writes indented JSON using Jackson's default pretty printer.
                mapper.writerWithDefaultPrettyPrinter().writeValue(os, obj);

            } catch (JsonGenerationException jge) {
                throw new XSBException(String.format(
                        "Marshal json exception: (%s) (%s)", jge.getClass()
                                .getName(), jge.getMessage()));
            } catch (JsonMappingException jme) {
                throw new XSBException(String.format(
                        "Marshal json exception: (%s) (%s)", jme.getClass()
                                .getName(), jme.getMessage()));

            } catch (Exception e) {
                // Any other failure, such as an I/O error on the stream, keeps only its message
                // and loses the class name.
                throw new XSBException("Marshal json Exception caught: "
                        + e.getMessage());
            } finally {
                mapper = null;
            }
        }

        /**
         * docs is a file path; the file is parsed into a new instance of clazz.
         */
        public <T> T unmarshalJson(Class<T> clazz, String docs) {
            T t = null;
            ObjectMapper mapper = new ObjectMapper();
            /*
             * use this to read a single value "value" into an array-type property as [ "value" ]
             */
            mapper.configure(
                    DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
            // use this to skip unknown properties in input json
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {

                // Type mismatches and missing creators raise JsonMappingException; malformed JSON
                // and a missing file raise other IOExceptions and reach the final catch with only
                // their message.
                t = mapper.readValue(new File(docs), clazz);

            } catch (JsonGenerationException jge) {
                throw new XSBException(String.format(
                        "UnMarshal json exception: (%s) (%s)", jge.getClass()
                                .getName(), jge.getMessage()));
            } catch (JsonMappingException jme) {
                throw new XSBException(String.format(
                        "UnMarshal json exception: (%s) (%s)", jme.getClass()
                                .getName(), jme.getMessage()));

            } catch (Exception e) {
                throw new XSBException("UnMarshal json Exception caught: "
                        + e.getMessage());
            } finally {
                mapper = null;
            }
            return t;
        }

    }

    /**
     * Entries are never removed; a class's JAXBContext is built on its first miss and reused
     * afterwards.
     */
    private static Map<Class<?>, Worker> st_map = new ConcurrentHashMap<Class<?>, Worker>();

    @SuppressWarnings("unchecked")
    public <T> T unmarshal(Class<T> clazz, String xml) {
        return unmarshal(clazz, xml, "UTF-8");
    }

    @SuppressWarnings("unchecked")
    public <T> T unmarshal(Class<T> clazz, String xml, String encoding) {
        JAXBContext jc;
        Unmarshaller un;
        Worker worker = null;
        T t = null;
        try {
            // Check and put are separate steps, so two threads missing at once may each build a
            // Worker; the later put stays cached, and each Worker still locks itself for its own
            // call.
            if ((worker = st_map.get(clazz)) == null) {
                jc = JAXBContext.newInstance(clazz);
                un = jc.createUnmarshaller();

                worker = new Worker(un);

                st_map.put(clazz, worker);
            }

            // The cast is unchecked, so a type mismatch shows only as a ClassCastException where
            // the caller uses the result.
            t = (T) worker.unmarshal(xml, encoding);
        } catch (JAXBException e) {
            // Only context or unmarshaller creation reaches this branch, because the Worker wraps
            // its own JAXB errors.
            if (e.getLinkedException() != null) {
                throw new XSBException(
                        "JAXB Exception caught on unmarshal: "
                                + e.getLinkedException().getClass().getName()
                                + "; "
                                + e.getLinkedException().getMessage()
                                + "; " + e.getMessage());
            } else {
                throw new XSBException(
                        "JAXB Exception on unmarshal, cause: "
                                + e.getClass().getName() + "; err: "
                                + e.getMessage());
            }
        } catch (Exception e) {
            // Also catches the XSBException thrown by the Worker, so such failures arrive with two
            // prefixes, one from each layer.
            throw new XSBException("Exception caught on unmarshal XML"
                    + e.getClass().getName() + "; message: " + e.getMessage());
        }

        return t;
    }

    /**
     * Delegates to the shared MarshalWorker; Jackson serializes obj by its runtime type.
     */
    public void marshalJson(Class<?> clazz, Object obj, OutputStream os)
            throws Exception {

        MarshalWorker worker = null;

        worker = MarshalWorker.getMarshalWorker();

        worker.marshalJson(obj, os);
    }

    /**
     * jsonFile is a path; parsing skips unknown properties and accepts a single value where an
     * array is expected, per the MarshalWorker settings.
     */
    public <T> T unmarshalJson(Class<T> clazz, String jsonFile) throws Exception {
        T t = null;

        MarshalWorker worker = null;

        worker = MarshalWorker.getMarshalWorker();

        t = worker.unmarshalJson(clazz, jsonFile);
        return t;
    }
}
