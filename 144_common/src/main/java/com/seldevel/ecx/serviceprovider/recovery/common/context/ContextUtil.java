/*
 * Static helpers that translate between domain objects and their ContextObject wrappers, one at a
 * time and in lists, string-keyed maps and maps of maps. Going to context, each wrapper is built
 * by reflection and map keys pass through Util.removeDots. Going back, keys first pass through
 * Util.addDots and then toObject is called on each wrapper. getSourcesInOrder stands apart: it
 * sorts Ordered items by their order value.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Ordered;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContextUtil {
		
	/**
	 * Items with a non-null order come first, ascending through the TreeMap, and items that share
	 * an order value collapse to the last one seen. For example, orders 3, null, 1 give the
	 * order-1 item, then the order-3 item, then the unordered one.
	 */
	public static <OrderedType extends Ordered> List<OrderedType> getSourcesInOrder(Collection<OrderedType> unOrdered) {
		Map<Integer, OrderedType> map = new TreeMap<Integer, OrderedType>();
		// Sources without an explicit order keep their original sequence, after the ordered ones.
		List<OrderedType> list = new ArrayList<OrderedType>();
		for(OrderedType ordered : unOrdered) {
			if(ordered.getOrder() != null) {
				map.put(ordered.getOrder(), ordered);
			} else {
				list.add(ordered);
			}
		}
		
		List<OrderedType> ordered = new ArrayList<OrderedType>(unOrdered.size());
		
		ordered.addAll(map.values());
		ordered.addAll(list);
		
		return ordered;
	}

	/** Utility methods to instantiate ContextObject from their corresponding Implementation classes */
	
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> ContextType getContextObject(
																						ObjectType object, 
																						Class<ContextType> clazz) {
		ContextType context=null;
		if(object != null) {
			
			try {
				// The context class needs an accessible no-argument constructor. A null object or
				// a failed instantiation gives null, but exceptions thrown by fromObject are not
				// caught here.
				context = clazz.newInstance();
				context.fromObject(object);
			} catch (InstantiationException | IllegalAccessException e1) {
				// the context stays null when it cannot be instantiated
			}
		}
			
		
		return context;
	}
	
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> List<ContextType> getContextList(
			List<ObjectType> objectList, 
			Class<ContextType> clazz) {
		// A null input list gives null, not an empty list, and null elements become null entries.
		List<ContextType> contextList=null;
		if(objectList != null) {
			contextList = new ArrayList<ContextType>();
			for(ObjectType object : objectList) {
				contextList.add(getContextObject(object, clazz));
			}
		}
		return contextList;
	}
		
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> Map<String, ContextType> getContextMap(
			Map<String, ObjectType> objectMap,
			Class<ContextType> clazz) {
		// objectMap must not be null, and a null value maps to a null context under its key.
		Map<String, ContextType> contextMap = new HashMap<String, ContextType>();
		for(Map.Entry<String, ObjectType> entry : objectMap.entrySet()) {			
			ContextType context = getContextObject(entry.getValue(), clazz);
			contextMap.put(entry.getKey(), context);
		}	
		return Util.removeDots(contextMap);		
	}
	
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> Map<String, Map<String, ContextType>> getContextMapMap(
			Map<String, Map<String, ObjectType>> objectMapMap,
			Class<ContextType> clazz) {
		Map<String, Map<String, ContextType>> contextMapMap = new HashMap<String, Map<String, ContextType>>();
		for(Map.Entry<String, Map<String, ObjectType>> entry : objectMapMap.entrySet()) {			
			// Each inner map is converted and its keys processed before the outer keys go through
			// removeDots.
			Map<String, ContextType> contextMap = getContextMap(entry.getValue(), clazz);
			contextMapMap.put(entry.getKey(), contextMap);
		}	
		return Util.removeDots(contextMapMap);		
	}	
	
	/** Utility methods to instantiate corresponding objects from ContextObject Implementations	 */
	
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> ObjectType getObject(ContextType context) {
		if(context != null) {
			return context.toObject();
		} else
			return null;
	}
	
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> List<ObjectType> getObjectList(List<ContextType> contextList) {
		
		// A null input gives null, and each null element stays null through getObject.
		List<ObjectType> objectList=null;
		
		if(contextList != null) {
			objectList = new ArrayList<ObjectType>();
			for(ContextType context : contextList) {
				objectList.add(getObject(context));
			}
		} 
		return objectList;
	}

	public static <ContextType extends ContextObject<ObjectType>, ObjectType> Map<String, ObjectType> getObjectMap(Map<String, ContextType> contextMap) {

		// Unlike getObjectList, a null map gives an empty map here; values must be non-null
		// because toObject is called on them directly.
		Map<String, ObjectType> objectMap = new HashMap<String, ObjectType>();
		if(contextMap != null) {
			// restore the dots removed from the keys
			contextMap = Util.addDots(contextMap);
			for(Map.Entry<String, ContextType> entry : contextMap.entrySet()) {
				objectMap.put(entry.getKey(), entry.getValue().toObject());
			}
		}
		
		return objectMap;
	}
	
	public static <ContextType extends ContextObject<ObjectType>, ObjectType> Map<String, Map<String, ObjectType>> getObjectMapMap(Map<String, Map<String, ContextType>> contextMapMap) {

		// restore the dots removed from the keys
		contextMapMap = Util.addDots(contextMapMap);
		// contextMapMap must not be null, and a null inner map becomes an empty map through
		// getObjectMap.
		Map<String, Map<String, ObjectType>> objectMapMap = new HashMap<String, Map<String, ObjectType>>();
		for(Map.Entry<String, Map<String, ContextType>> entry : contextMapMap.entrySet()) {
			
			Map<String, ObjectType> objectMap = getObjectMap(entry.getValue());
			objectMapMap.put(entry.getKey(), objectMap);
		}
		
		return objectMapMap;
	}
}
