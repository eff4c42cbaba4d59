/*
 * Holds all resolved options for one target, identified by type, name and metadata path, and
 * offers views over them. Values are read as a key-to-value map. Collisions are grouped by key or
 * filtered by source pk. The target describes itself in readable form for messages. Each view is
 * rebuilt from the option list on every call.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.Mappable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ResolvedOptions implements Mappable {
	private final List<ResolvedOption> options;
	private final Target target;

	public ResolvedOptions(List<ResolvedOption> options, String type, String name, String metadataPath) {
		this.options = options;
		this.target = new Target(type, name, metadataPath);
	}

	public ResolvedOptions(String type, String name, String metadataPath) {
		this(new ArrayList<>(), type, name, metadataPath);
	}

	/**
	 * If two options share a key, the later one in the list wins; an option with a null option
	 * contributes a null key and value.
	 */
	public Map<String, Object> getOptions() {
		return options.stream()//
				.collect(HashMap::new, (map, option) -> map.put(option.getKey(), option.getValue()), HashMap::putAll);
	}

	public Set<String> getCollisionsKeys() {
		return getCollisions().keySet();
	}

	/**
	 * Only options with at least one collision appear; each maps its key to its set of collisions.
	 */
	public Map<String, Set<Collision>> getCollisions() {
		return options.stream()//
				.filter(option -> !option.getCollisions().isEmpty())//
				.collect(HashMap::new, (map, option) -> map.put(option.getKey(), option.getCollisions()),
						HashMap::putAll);
	}

	public boolean hasCollisions() {
		Map<String, Set<Collision>> collisions = getCollisions();
		// Any entry present already has a non-empty set, because of the filter in getCollisions.
		if (collisions.isEmpty()) {
			return false;
		} else {
			for (Map.Entry<String, Set<Collision>> entry : collisions.entrySet()) {
				if (entry.getValue() != null && !entry.getValue().isEmpty()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Matches source pk ignoring case and returns the keys of those collisions; getPk must be
	 * non-null for every collision.
	 */
	public Set<String> getCollisionKeysByPk(String pk) {
		return getCollisions().values()//
				.stream()//
				.flatMap(Collection::stream)//
				.filter(collision -> collision.getSource().getPk().equalsIgnoreCase(pk))//
				.map(Collision::getKey)//
				.collect(Collectors.toSet());
	}

	public Optional<ResolvedOption> getOptionByKey(String key) {
		// Options with a null key never match; the first match in list order wins.
		return options.stream()//
				.filter(option -> option.getKey() != null && option.getKey().equals(key))
				.findFirst();
	}

	/**
	 * Empty both when no option has the key and when the matching option's value is null.
	 */
	public Optional<Object> getValueByKey(String key) {
		return getOptionByKey(key)//
				.map(ResolvedOption::getValue);
	}

	public Target getTarget() {
		return target;
	}

	@Override
	public Map<String, Object> toMap() {
		return getOptions();
	}

	/**
	 * Describes the resolved target in readable form; empty strings count as missing.
	 */
	public static final class Target {
		private final String type;
		private final String name;
		private final String metadataPath;

		public Target(String type, String name, String metadataPath) {
			this.type = type;
			this.name = name;
			this.metadataPath = metadataPath;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		/**
		 * @return the metadataPath
		 */
		public String getMetadataPath() {
			return metadataPath;
		}

		@Override
		public String toString() {
			// For example type "table" and name "t1" give "table t1", a missing name gives
			// "unnamed table", and a missing type gives just "t1".
			if (typeIsMissing() && nameIsMissing()) {
				return "unknown";
			} else if (typeIsMissing()) {
				return name;
			} else if (nameIsMissing()) {
				return "unnamed " + type;
			} else {
				return type + " " + name;
			}
		}

		private boolean nameIsMissing() {
			return name == null || name.isEmpty();
		}

		private boolean typeIsMissing() {
			return type == null || type.isEmpty();
		}
	}
}
