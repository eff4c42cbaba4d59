package com.seldevel.ecx.serviceprovider.recovery.application;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson deserializer that reads AppHost JSON as the concrete subclass held in clazz, handing the
 * whole read to the given ObjectMapper.
 */
public class AppHostDeserializer extends JsonDeserializer<AppHost> {
	private Class<? extends AppHost> clazz;
	private ObjectMapper mapper;
	
	public AppHostDeserializer(Class<? extends AppHost> clazz, ObjectMapper mapper) {
		this.clazz = clazz;
		this.mapper = mapper;
	}

	@Override
	public AppHost deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonParseException {
		AppHost appHost = mapper.readValue(parser, getClazz());
		return appHost;
	}

	public Class<? extends AppHost> getClazz() {
		return clazz;
	}

	public void setClazz(Class<? extends AppHost> clazz) {
		this.clazz = clazz;
	}

	public ObjectMapper getMapper() {
		return mapper;
	}

	public void setMapper(ObjectMapper mapper) {
		this.mapper = mapper;
	}
}
