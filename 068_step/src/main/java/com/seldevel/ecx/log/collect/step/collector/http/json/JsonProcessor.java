package com.seldevel.ecx.log.collect.step.collector.http.json;

import com.fasterxml.jackson.databind.JsonNode;

/*
 * Process the JSON response body in place (e.g.: remove a property).
 */
public interface JsonProcessor {
	
	/**
	 * Changes the given node in place. Processors run in list order on the same tree.
	 */
	void process(JsonNode node);

}
