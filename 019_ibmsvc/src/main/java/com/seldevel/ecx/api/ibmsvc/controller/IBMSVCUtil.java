/*
 * Serialises an object to JSON with the given mapper, rethrowing any failure as an XSBException
 * with an empty message.
 */
package com.seldevel.ecx.api.ibmsvc.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

public class IBMSVCUtil {

	public static final String jsonToString(ObjectMapper json, Object object) {
		try {
			return json.writeValueAsString(object);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
	}
}
