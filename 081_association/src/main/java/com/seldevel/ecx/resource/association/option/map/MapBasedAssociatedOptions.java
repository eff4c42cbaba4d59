/*
 * Base for associated-option collections backed by a key-to-value map. Storage, lookup and merging
 * go through a MappedOptions built over the caller's map. The subclass supplies the converter that
 * decides how each entry becomes an associated option.
 */
package com.seldevel.ecx.resource.association.option.map;

import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.Mappable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

abstract class MapBasedAssociatedOptions
	implements AssociatedOptions {
	
	private final MappedOptions options;
	
	private final AssociatedOptionConverter converter;
	
	/**
	 * The given map is wrapped, not copied, so later adds, merges and removals also change the
	 * caller's map. A null map is rejected with an exception.
	 */
	public MapBasedAssociatedOptions(Map<String, Object> options, AssociatedOptionConverter converter) {
		this.options = new MappedOptions(options);
		this.converter = converter;
	}
	
	@Override
	public List<AssociatedOption> findAll() {
		return options.findAll(this.converter);
	}
	
	@Override
	public Stream<AssociatedOption> stream() {
		return options.stream(converter);
	}
	
	@Override
	public int size() {
		return options.size();
	}
	
	@Override
	public Map<String, Object> toMap() {
		return options.toMap();
	}
	
	/**
	 * Keys from the mappable replace existing values, and keys it lacks stay as they are.
	 */
	@Override
	public void overwriteWith(Mappable mappable) {
		options.merge(mappable.toMap());
	}
	
	@Override
	public boolean isEmpty() {
		return this.options.isEmpty();
	}
	
	@Override
	public boolean isPopulated() {
		return this.options.isPopulated();
	}
	
	@Override
	public Optional<Object> findByKey(String key) {
		return this.options.findByKey(key);
	}
	
	@Override
	public void removeByKey(String key) {
		this.options.removeByKey(key);
	}
	
	@Override
	public Iterator<AssociatedOption> iterator() {
		return this.options.iterator(this.converter);
	}
	
	/**
	 * The returned associable view shares this object's storage, so edits through either one
	 * affect both.
	 */
	@Override
	public AssociableOptions toAssociable() {
		return new MapBasedAssociableOptions(this.options);
	}
	
	@Override
	public void add(String key, Object value) {
		this.options.add(key, value);
	}
	
	/**
	 * Goes through add, so a later option with the same key overwrites an earlier one.
	 */
	@Override
	public void addAll(List<AssociatedOption> options) {
		options.forEach(option -> this.add(option.getKey(), option.getValue()));
	}
	
	@Override
	public String toString() {
		return options.toString();
	}
	
	/**
	 * A named function type lets subclasses pass their entry-to-option conversion to the base
	 * constructor.
	 */
	interface AssociatedOptionConverter extends Function<Map.Entry<String, Object>, AssociatedOption> {
		
	}
}
