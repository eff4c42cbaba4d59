package com.syncsort.dp.xsb.commons.annotations;

import java.lang.reflect.Field;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Builds schemas from the {@link ECSchemaClass} and {@link ECSchemaProperty} annotations of a class. */
public final class Utility {

	private Utility() {
	}

	/** Puts the title and schema type of the class's {@link ECSchemaClass} annotation, if it has one. */
	public static void processClassSchema(Class<?> type, JSONObject target) {
		ECSchemaClass schemaClass = type.getAnnotation(ECSchemaClass.class);
		if (schemaClass != null) {
			target.put("title", schemaClass.title());
			target.put("schemaType", schemaClass.schemaType());
		}
	}

	/**
	 * Puts under "objectSchema" the JSON schema (as text) of the annotated fields of the class:
	 * each field's type and prompt text, and which fields are required.
	 */
	public static void processFieldSchema(Class<?> type, JSONObject target) {
		JSONObject properties = new JSONObject();
		JSONArray required = new JSONArray();
		for (Field field : type.getDeclaredFields()) {
			ECSchemaProperty property = field.getAnnotation(ECSchemaProperty.class);
			if (property == null) {
				continue;
			}
			JSONObject item = new JSONObject();
			if (!property.type().isEmpty()) {
				item.put("type", property.type());
			}
			if (!property.promptText().isEmpty()) {
				item.put("title", property.promptText());
			}
			properties.put(field.getName(), item);
			if (property.required()) {
				required.add(field.getName());
			}
		}
		JSONObject schema = new JSONObject();
		schema.put("type", "object");
		schema.put("properties", properties);
		schema.put("required", required);
		target.put("objectSchema", schema.toString());
	}
}
