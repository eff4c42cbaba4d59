/*
 * Converts between raw option maps and lists of option objects. Going to options, each entry is
 * tagged with a metadata path and a display name looked up by that path.
 */
package com.seldevel.ecx.resource.association.option.map;

import com.seldevel.ecx.resource.association.name.Name;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.AssociableOption;
import com.seldevel.ecx.resource.association.option.AssociatedOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MapBasedAssociatedOptionsMapper {
	
	public List<AssociatedOption> toOptions(String metadataPath, NameRepository namesCache, Map<String, Object> options) {
		return options.entrySet()
			.stream()
			.map(entry -> toOption(metadataPath, namesCache, entry))
			.collect(Collectors.toList());
	}
	
	/**
	 * The name lookup runs once per entry. If the repository has no name for the path, the option
	 * gets a null name.
	 */
	public AssociatedOption toOption(String metadataPath, NameRepository namesCache, Map.Entry<String, Object> entry) {
		return new AssociatedOption(
			namesCache.findByMetadataPath(metadataPath).map(Name::get).orElse(null),
			metadataPath,
			entry.getKey(),
			entry.getValue());
	}

	/**
	 * Later options with a repeated key overwrite earlier ones: keys a, b, a with values 1, 2, 3
	 * give {a=3, b=2}. Null values are stored as null.
	 */
	public Map<String, Object> toMap(List<? extends AssociableOption> options) {
		return options.stream()
			.collect(HashMap::new, (m, v) -> m.put(v.getKey(), v.getValue()), HashMap::putAll);
	}
}
