/*
 * Serializes an object to a JSON string with the given ObjectMapper, wrapping any failure in an
 * XSBException that keeps the cause.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXUtil {

	public static final String jsonToString(ObjectMapper json, Object object) {
		try {
			return json.writeValueAsString(object);
		}catch(Exception e) {
			throw new XSBException("", e);
		}
	}
}
