/*
 * Declares form fields only through their annotations, since the class has no accessors or logic.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.syncsort.dp.xsb.commons.annotations.ECSchemaProperty;

public class ConfigurationSchema {
	@ECSchemaProperty(promptText="Name" , type = "string")
	private String name;
	@ECSchemaProperty(promptText="Host Address" , type = "string")
	private String hostAddress;
	@ECSchemaProperty(promptText="Catalog Provider after Registration" , type = "boolean")
	private boolean catalog;
	/**
	 * Unlike the other three, this annotation gives no type attribute.
	 */
	@ECSchemaProperty(promptText="Port")
	private int portNumber;
}
