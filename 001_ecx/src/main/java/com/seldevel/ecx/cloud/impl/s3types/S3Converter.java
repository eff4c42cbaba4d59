package com.seldevel.ecx.cloud.impl.s3types;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads an S3 XML response body into a JAXB-annotated type.
 */
public class S3Converter {

	public static <T> T convert(String xml, Class<T> type) throws JAXBException {
		return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml)));
	}
}
