/*
 * Carries a schema object that @JsonRawValue writes into the JSON as-is, using the value's
 * toString, instead of serializing it as a bean; a null schema is omitted.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FcmSchemaResource extends BaseResourcesSupport {
	@JsonRawValue
	private Object schema;

	public Object getSchema() {
		return schema;
	}

	public void setSchema(Object schema) {
		this.schema = schema;
	}
}
