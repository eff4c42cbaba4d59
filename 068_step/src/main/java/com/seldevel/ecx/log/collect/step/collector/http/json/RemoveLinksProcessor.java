/*
 * Recursively deletes every "links" property from a JSON tree, in place, at any nesting depth.
 */
package com.seldevel.ecx.log.collect.step.collector.http.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RemoveLinksProcessor implements JsonProcessor {

	@Override
	public void process(JsonNode json) {
		// Removal happens before recursing, so the removed subtree is never visited; for example
		// {"a":{"links":1,"b":2},"links":[]} becomes {"a":{"b":2}}. Text and number nodes are left
		// as they are.
		if (json instanceof ObjectNode) {
			((ObjectNode) json).remove("links");
			json.forEach(this::process);
		}
		else if (json instanceof ArrayNode) {
			ArrayNode array = (ArrayNode) json;
			array.forEach(this::process);
		}
		
		
	}

}
