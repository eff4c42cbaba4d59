/*
 * Mirrors a Server as a Jackson-serialized object: fromObject copies its name and three storage
 * fields in, and toObject rebuilds a new Server from them; unknown JSON properties are ignored on
 * read.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.storage.Server;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextServer implements ContextObject<Server> {
	@JsonProperty
	private String name;
	@JsonProperty
	private String storageType;
	@JsonProperty
	private String storageId;
	@JsonProperty
	private String storageServerId;
	
	@Override
	public void fromObject(Server s) {
		this.name = s.getName();
		this.storageType = s.getStorageType();
		this.storageId = s.getStorageId();
		this.storageServerId = s.getStorageServerId();
	}

	@Override
	public Server toObject() {
		// The name is not a constructor argument, so it is applied with a setter after the Server
		// is built.
		Server server = new Server(storageType, storageId, storageServerId);
		server.setName(name);
		return server;
	}
}
