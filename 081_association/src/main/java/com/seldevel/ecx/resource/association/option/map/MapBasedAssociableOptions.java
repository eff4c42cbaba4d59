/*
 * Wraps a mutable key-to-value option map and exposes it as associable options. Every operation
 * delegates to a MappedOptions instance. Iteration, streaming and findAll wrap each map entry in a
 * small immutable key/value option object.
 */
package com.seldevel.ecx.resource.association.option.map;

import com.seldevel.ecx.resource.association.option.AssociableOption;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.Mappable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public class MapBasedAssociableOptions implements AssociableOptions {
	
	/**
	 * May be shared with an associated-options object, which passes in its own instance, so
	 * changes made here are visible there too.
	 */
	private final MappedOptions options;
	
	public MapBasedAssociableOptions() {
		this(new MappedOptions());
	}
	
	public MapBasedAssociableOptions(Map<String, Object> options) {
		this(new MappedOptions(options));
	}
	
	/**
	 * Package-private, so associated options in this package can build an associable view over the
	 * same underlying map without copying it.
	 */
	MapBasedAssociableOptions(MappedOptions options) {
		this.options = options;
	}
	
	protected void mergeWithMappedOptions(Map<String, Object> options) {
		this.options.merge(options);
	}
	
	@Override
	public Map<String, Object> toMap() {
		return options.toMap();
	}
	
	@Override
	public boolean isEmpty() {
		return options.isEmpty();
	}
	
	@Override
	public boolean isPopulated() {
		return !isEmpty();
	}
	
	/**
	 * A new converter is created per call. It is stateless, so every call produces equivalent
	 * option objects.
	 */
	@Override
	public Stream<AssociableOption> stream() {
		return options.stream(new AssociableOptionConverter());
	}
	
	@Override
	public void merge(Mappable mappable) {
		// Existing keys are overwritten by the values from the mappable's map.
		this.options.merge(mappable.toMap());
	}
	
	public void merge(Map<String, Object> options) {
		this.options.merge(options);
	}

	@Override
	public void add(String key, Object value) {
		this.options.add(key, value);
	}

	@Override
	public Optional<Object> findByKey(String key) {
		return options.findByKey(key);
	}

	@Override
	public void removeByKey(String key) {
		options.removeByKey(key);
	}

	@Override
	public List<AssociableOption> findAll() {
		return options.findAll(new AssociableOptionConverter());
	}
	
	/**
	 * Holds a copy of one entry's key and value at conversion time, so later changes to the map do
	 * not show through an option already handed out.
	 */
	private static class MapBasedAssociableOption implements AssociableOption {
		
		private final String key;
		
		private final Object value;
		
		public MapBasedAssociableOption(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public Object getValue() {
			return value;
		}
	}
	
	@Override
	public Iterator<AssociableOption> iterator() {
		// Iterates over a list built at call time, so map changes made afterwards are not seen by
		// the iterator.
		return options.iterator(new AssociableOptionConverter());
	}
	
	private static class AssociableOptionConverter implements Function<Map.Entry<String, Object>, AssociableOption> {
		
		@Override
		public AssociableOption apply(Map.Entry<String, Object> entry) {
			return new MapBasedAssociableOption(entry.getKey(), entry.getValue());
		}
	}
	
	@Override
	public int size() {
		return options.size();
	}
	
	@Override
	public String toString() {
		return options.toString();
	}
}
