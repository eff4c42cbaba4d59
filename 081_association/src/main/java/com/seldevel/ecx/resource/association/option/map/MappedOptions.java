/*
 * A thin wrapper around a live key-to-value map that all the map-based option classes share. It
 * adds Optional lookup, merging, and conversion of entries through a caller-supplied function.
 */
package com.seldevel.ecx.resource.association.option.map;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class MappedOptions {
	
	private final Map<String, Object> options;
	
	/**
	 * The map is kept by reference, not copied, and null is rejected immediately.
	 */
	public MappedOptions(Map<String, Object> options) {
		this.options = Objects.requireNonNull(options);
	}
	
	public MappedOptions() {
		this(new HashMap<>());
	}
	
	public void merge(Map<String, Object> other) {
		this.options.putAll(other);
	}
	
	public boolean isEmpty() {
		return options.isEmpty();
	}
	
	public boolean isPopulated() {
		return !isEmpty();
	}
	
	public <T> Stream<T> stream(Function<Map.Entry<String, Object>, T> converter) {
		return options.entrySet()
			.stream()
			.map(Objects.requireNonNull(converter));
	}
	
	public void add(String key, Object value) {
		this.options.put(key, value);
	}
	
	/**
	 * A key mapped to null and a missing key both give an empty Optional.
	 */
	public Optional<Object> findByKey(String key) {
		return Optional.ofNullable(this.options.get(key));
	}
	
	public void removeByKey(String key) {
		this.options.remove(key);
	}
	
	public <T> List<T> findAll(Function<Map.Entry<String, Object>, T> converter) {
		return stream(converter).collect(Collectors.toList());
	}
	
	/**
	 * The iterator runs over a list built at call time, so removing through it leaves the map
	 * unchanged.
	 */
	public <T> Iterator<T> iterator(Function<Map.Entry<String, Object>, T> converter) {
		return findAll(converter).iterator();
	}
	
	/**
	 * This is the live backing map, not a copy, so callers who change it change these options.
	 */
	public Map<String, Object> toMap() {
		return this.options;
	}
	
	public int size() {
		return options.size();
	}
	
	@Override
	public String toString() {
		return this.options.toString();
	}
}
