/*
 * Associated options whose entries are turned into default options, with no metadata path or name
 * lookup.
 */
package com.seldevel.ecx.resource.association.option.map;

import com.seldevel.ecx.resource.association.option.AssociatedOption;

import java.util.Map;

public class MapBasedDefaultAssociatedOptions extends MapBasedAssociatedOptions {
	
	public MapBasedDefaultAssociatedOptions(Map<String, Object> options) {
		super(options, new MapBasedDefaultAssociatedOptionConverter());
	}
	
	/**
	 * Each entry's key and value go straight into the default-option factory.
	 */
	private static class MapBasedDefaultAssociatedOptionConverter implements MapBasedAssociatedOptions.AssociatedOptionConverter {
		
		@Override
		public AssociatedOption apply(Map.Entry<String, Object> entry) {
			return AssociatedOption.defaultOption(entry.getKey(), entry.getValue());
		}
	}
}
