package com.syncsort.dp.xsb.commons.annotations;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Builds form-control schemas from the {@link ECSchemaControls} annotations of a request class. */
public final class ECSchemaControlsUtility {

	private ECSchemaControlsUtility() {
	}

	/** One choice of a control: the label shown and the value sent. */
	public static JSONObject createKeyValueJSONObject(String label, String value) {
		JSONObject option = new JSONObject();
		option.put("label", label);
		option.put("value", value);
		return option;
	}

	/**
	 * The controls of the class's annotated fields (ignored ones left out) in their order, each
	 * with the choices the options map holds for its field name, and the URL the form posts to.
	 */
	public static JSONObject createSchemaControls(Class<?> type, Map<String, List<JSONObject>> options, String postUrl) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			ECSchemaControls control = field.getAnnotation(ECSchemaControls.class);
			if (control != null && !control.ignored()) {
				fields.add(field);
			}
		}
		fields.sort(Comparator.comparingInt(f -> f.getAnnotation(ECSchemaControls.class).order()));
		JSONArray controls = new JSONArray();
		for (Field field : fields) {
			ECSchemaControls control = field.getAnnotation(ECSchemaControls.class);
			JSONObject item = new JSONObject();
			item.put("name", field.getName());
			item.put("controlType", control.controlType());
			item.put("key", control.key());
			item.put("label", control.label());
			item.put("value", control.value());
			item.put("required", control.required());
			item.put("order", control.order());
			if (options != null && options.containsKey(field.getName())) {
				item.put("options", options.get(field.getName()));
			}
			controls.add(item);
		}
		JSONObject schema = new JSONObject();
		ECSchemaClass schemaClass = type.getAnnotation(ECSchemaClass.class);
		if (schemaClass != null) {
			schema.put("title", schemaClass.title());
			schema.put("schemaType", schemaClass.schemaType());
		}
		schema.put("postUrl", postUrl);
		schema.put("controls", controls);
		return schema;
	}
}
