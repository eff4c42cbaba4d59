/*
 * Associated options that record where they came from. Each option produced carries a fixed
 * metadata path and the name found for that path in a name repository. Factory methods build an
 * instance from a raw map, from a list of options, or with an empty map. The path and repository
 * are kept in the converter and used only when options are read.
 */
package com.seldevel.ecx.resource.association.option.map;

import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.AssociableOption;
import com.seldevel.ecx.resource.association.option.AssociatedOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SourcedMapBasedAssociatedOptions extends MapBasedAssociatedOptions {
	
	/**
	 * The map is wrapped without copying, so the map-based factory shares storage with its caller.
	 */
	private SourcedMapBasedAssociatedOptions(String metadataPath, NameRepository namesCache, Map<String, Object> options) {
		super(options, new SourcedMapBasedAssociatedOptionConverter(metadataPath, namesCache));
	}
	
	public static SourcedMapBasedAssociatedOptions from(String metadataPath, NameRepository namesCache, Map<String, Object> options) {
		return new SourcedMapBasedAssociatedOptions(metadataPath, namesCache, options);
	}
	
	/**
	 * The list is first collapsed into a new map, so duplicate keys keep the last value and the
	 * list itself is never shared.
	 */
	public static SourcedMapBasedAssociatedOptions from(String metadataPath, NameRepository namesCache, List<? extends AssociableOption> options) {
		MapBasedAssociatedOptionsMapper mapper = new MapBasedAssociatedOptionsMapper();
		return new SourcedMapBasedAssociatedOptions(metadataPath, namesCache, mapper.toMap(options));
	}
	
	/**
	 * Starts with a new empty HashMap, which add and overwriteWith can later fill.
	 */
	public static SourcedMapBasedAssociatedOptions empty(String metadataPath, NameRepository namesCache) {
		return new SourcedMapBasedAssociatedOptions(metadataPath, namesCache);
	}
	
	private SourcedMapBasedAssociatedOptions(String metadataPath, NameRepository namesCache) {
		this(metadataPath, namesCache, new HashMap<>());
	}
	
	/**
	 * Holds the path and repository so the name lookup happens each time an entry is converted,
	 * not when the collection is built.
	 */
	private static class SourcedMapBasedAssociatedOptionConverter implements MapBasedAssociatedOptions.AssociatedOptionConverter {
		
		private final String metadataPath;
		
		private final NameRepository namesCache;
		
		public SourcedMapBasedAssociatedOptionConverter(String metadataPath, NameRepository namesCache) {
			this.metadataPath = metadataPath;
			this.namesCache = namesCache;
		}
		
		@Override
		public AssociatedOption apply(Map.Entry<String, Object> entry) {
			// A new stateless mapper is created per entry, and the name is looked up again for
			// every option converted.
			MapBasedAssociatedOptionsMapper mapper = new MapBasedAssociatedOptionsMapper();
			return mapper.toOption(this.metadataPath, this.namesCache, entry);
		}
	}
}
