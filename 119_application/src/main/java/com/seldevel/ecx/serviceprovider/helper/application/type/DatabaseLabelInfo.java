package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * Label object of an instance; it hangs under a folder or the instance. metadata is typed Object,
 * so readers must cast it themselves.
 */
public class DatabaseLabelInfo extends ApplicationObjectDTO {

	private Object metadata;

	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}
}
