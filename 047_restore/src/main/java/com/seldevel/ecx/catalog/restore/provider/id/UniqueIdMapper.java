package com.seldevel.ecx.catalog.restore.provider.id;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A class responsible for converting between a deterministic, unique string ID 
 * and a restore point ID / identification string.
 * 
 */
public class UniqueIdMapper<T> {
	private final UniqueIdExtractor<T> extractor;
	
	public UniqueIdMapper(UniqueIdExtractor<T> extractor){
		this.extractor = Objects.requireNonNull(extractor);
	}
	
	/**
	 * Converts an entity to a unique, deterministic identification string.
	 * 
	 * Will return a digest (UUID); NOT a real ID.
	 * 
	 * @param entity the entity to convert
	 * @return the unique identification string (or null if the entity cannot be reasonably mapped to one)
	 */
	public String toId(T entity){
		// A null entity fails here, before the extractor is called.
		Objects.requireNonNull(entity);
		
		String uniqueId = extractor.extractUniqueId(entity);
		// An entity without a unique ID maps to null, never to a UUID.
		if(uniqueId == null) return null;
		
		return uuidFrom(uniqueId);
	}
	
	// derives a name-based UUID from the unique ID string
	private static String uuidFrom(String uniqueId){
		// Name-based UUID, so the same unique ID string always yields the same result.
		return UUID.nameUUIDFromBytes(uniqueId.getBytes()).toString();
	}
	
	/**
	 * Creates a predicate that checks whether or not an object 
	 * is "matching" based on a unique ID.
	 * 
	 * @param id the ID to check by
	 * @return a {@link Predicate} that will check by ID
	 */
	public Predicate<T> matching(String id){
		Objects.requireNonNull(id);
		
		// lambda captures id and checks for a match
		return (entity) -> Objects.equals(toId(entity), id);
	}
	
	public interface UniqueIdExtractor<T> {
		String extractUniqueId(T entity);
	}
}
