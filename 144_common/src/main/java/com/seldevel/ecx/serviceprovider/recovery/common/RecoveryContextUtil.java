/*
 * Stores and reads typed context objects in a job session's property maps, keyed by each object's
 * own key. Persistent objects go to the persistent property map and others to the plain map. get
 * learns the key and the target map from a fresh instance of the requested class, then either
 * converts the stored value through Jackson or casts it. resumeExecution turns persistent entries
 * that are still untyped into typed objects, and afterExecution notifies every context object in
 * both maps.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoveryContextUtil {
	
	public static <T extends RecoveryContextObject> T get(final JobsessionContext jc, final boolean isJson, final Class<T> classRef) {
		ObjectMapper objectMapper = createObjectMapper(null);
		return RecoveryContextUtil.get(jc, isJson, classRef, objectMapper);
	}

	// For the deserialization of whole Recovery Job Context  
	@SuppressWarnings("unchecked")
	public static <T extends RecoveryContextObject> T get(final JobsessionContext jc, final boolean isJson, final Class<T> classRef, ObjectMapper objectMapper) {

		T t;
		try {
			// The class needs an accessible no-argument constructor; if it can't be instantiated,
			// get returns null.
			t = classRef.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			return null;
		}
		
		final Map<String, Object> map = getPropMap(jc, t instanceof RecoveryContextPersistentObject);
		// The key comes from the throwaway instance, so it must not depend on state set after
		// construction.
		final Object obj = map.get(t.getKey());
		
		T ret = null;
		
		if (obj != null) {
			// With isJson the value is converted, for example a map read back from storage into
			// the typed class; otherwise it is returned only if it already has that type, else
			// null.
			if (isJson) {
				ret = objectMapper.convertValue(obj, classRef);
			} else if (classRef.isInstance(obj)) {
				ret = classRef.cast(obj);
			}
		}
		
		return ret;
	}

	/*
	 * Creates a object mapper to deserialize the polymorphic classes aka Objects field in the DTOProviderBase
	 * Deserializers can be Integer , or enum deserialisers etc.., 
	 */
	public static <T> ObjectMapper createObjectMapper (final Map<Class<T>, JsonDeserializer<? extends T>> deserializers) {
		ObjectMapper retVal = new ObjectMapper();
		
		// A null or empty deserializer map gives a plain ObjectMapper with no extra module.
		if (null != deserializers && !deserializers.isEmpty()) {
			SimpleModule m = new SimpleModule("AppHostDeserializer",
					new Version(1, 0, 0, "RELEASE", "com.syncsort.dp.xsb.executor",
							"com.seldevel.ecx.serviceprovider.recovery.common"));
			for (Map.Entry<Class<T>, JsonDeserializer<? extends T>> e : deserializers.entrySet()) {
				m.addDeserializer(e.getKey(), e.getValue());
			}
			retVal.registerModule(m);
			return retVal;
		}
		
		return retVal;
	}

	public static <T extends RecoveryContextObject> void set(final JobsessionContext jc, final T obj) {
		Map<String, Object> map = getPropMap(jc, obj instanceof RecoveryContextPersistentObject);
		// Replaces any earlier value stored under the same key.
		map.put(obj.getKey(), obj);
	}

	public static Map<String, Object> getPropMap(final JobsessionContext jc, final boolean isPersistent) {
		if (isPersistent) {
			return jc.getPersistentProperties();
		} else {
			return jc.getProperties();
		}
	}
	
	private static void afterExecution(final JobsessionContext jc, final Map<String, Object> map) {
		for (final Object prop : map.values()) {
			if (prop instanceof RecoveryContextObject) {
				((RecoveryContextObject) prop).afterExecution(jc);
			}
		}
	}
	
	public static void afterExecution(final JobsessionContext jc) {
		// Objects in the plain map are notified before those in the persistent map.
		afterExecution(jc, jc.getProperties());
		afterExecution(jc, jc.getPersistentProperties());
	}
	
	public static void resumeExecution(final JobsessionContext jc, final Map<String, Class<? extends RecoveryContextPersistentObject>> map) {
		resumeExecution (jc, map, createObjectMapper (null));
	}

	public static void resumeExecution(final JobsessionContext jc, final Map<String, Class<? extends RecoveryContextPersistentObject>> map, ObjectMapper objectMapper) {
		for (final Map.Entry<String, Class<? extends RecoveryContextPersistentObject>> entry : map.entrySet()) {
			// Object could be an intermediate deserialized object, so only read it if it is not yet the typed object.
			final Object prop = jc.getPersistentProperty(entry.getKey());
			// Skips keys with no value and values that are already typed.
			if (prop == null || prop instanceof RecoveryContextPersistentObject) {
				continue;
			} else {
				// Converts the value, lets it restore itself, and stores the typed object back, so
				// a later get with isJson false finds it.
				RecoveryContextPersistentObject peristentProp = get(jc, true, entry.getValue(), objectMapper);
				peristentProp.resumeExecution(jc);
				set(jc,  peristentProp);
			}
		}
	}
	
	public static void setJobStatsForTheRecoveryPolicy(final JobsessionContext jc, List<JobSessionResourceStatistics> stats) {
		
		final ExecutionResult result = new ExecutionResult();
		// A null list becomes an empty one, so the "statistics" property is always set.
		if(stats == null) {
			stats = new ArrayList<JobSessionResourceStatistics>();
		}
		
		final Map<String, Object> properties = new HashMap<String, Object> ();
		properties.put("statistics", stats);

		result.setProperties(properties);
		jc.update(result);

	}
}
