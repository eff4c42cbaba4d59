package com.syncsort.dp.xsb.commons.annotations;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Builds parameter schemas from the {@link ECSchemaParameter} annotations of a request class. */
public final class ECSchemaParameterUtility {

	private ECSchemaParameterUtility() {
	}

	/** One allowed value of a parameter: {key: value}. */
	public static JSONObject createKeyValueJSON(String key, String value) {
		JSONObject pair = new JSONObject();
		pair.put(key, value);
		return pair;
	}

	/**
	 * The parameters of the class's annotated fields (ignored ones left out), each with the
	 * allowed values the values map holds for its field name, and the URL they are posted to.
	 */
	public static JSONObject createSchemaParams(Class<?> type, Map<String, List<JSONObject>> values, String postUrl) {
		JSONObject parameters = new JSONObject();
		JSONArray required = new JSONArray();
		for (Field field : type.getDeclaredFields()) {
			ECSchemaParameter parameter = field.getAnnotation(ECSchemaParameter.class);
			if (parameter == null || parameter.ignored()) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("type", parameter.type());
			item.put("promptText", parameter.promptText());
			item.put("helpText", parameter.helpText());
			item.put("required", parameter.required());
			if (values != null && values.containsKey(field.getName())) {
				item.put("values", values.get(field.getName()));
			}
			parameters.put(field.getName(), item);
			if (parameter.required()) {
				required.add(field.getName());
			}
		}
		JSONObject schema = new JSONObject();
		ECSchemaClass schemaClass = type.getAnnotation(ECSchemaClass.class);
		if (schemaClass != null) {
			schema.put("title", schemaClass.title());
			schema.put("schemaType", schemaClass.schemaType());
		}
		schema.put("postUrl", postUrl);
		schema.put("parameters", parameters);
		schema.put("required", required);
		return schema;
	}
}
