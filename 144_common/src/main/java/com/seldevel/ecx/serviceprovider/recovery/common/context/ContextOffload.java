/*
 * Copies an Offload's uri, name, id and type into JSON-annotated fields and back, so an Offload
 * can be kept in a serialized context and rebuilt later; unknown JSON properties are skipped when
 * reading.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Offload;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextOffload implements ContextObject<Offload> {

	@JsonProperty
	private String uri;
	@JsonProperty
	private String name;
	@JsonProperty
	private String id;

    @JsonProperty
    private String type;

	
	@Override
	public void fromObject(Offload offload) {
		uri = offload.getUri();
		name = offload.getName();
		id = offload.getId();
        type = offload.getType();
	}

	@Override
	public Offload toObject() {
        // The uri goes through the constructor and the other three fields are set afterwards, so a
        // null uri still builds an Offload.
        Offload offload = new Offload(uri);
		offload.setName(name);
		offload.setId(id);
        offload.setType(type);
		return offload;
	}
}
