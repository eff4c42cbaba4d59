package com.seldevel.ecx.persistence.hibernate.entities;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.hibernate.Session;

/**
 * Common interface for all Hibernate persistent entities.
 * 
 *
 * @param <T> The entity class
 * @param <I> The class type of the identifying attribute
 */
public interface HibernateEntity<T extends HibernateEntity<T, I>, I> {
	/**
	 * Retrieves the unique identifying value for the entity
	 * @return the unique identifying value
	 */
	I getId();
	/**
	 * Looks up the instance with this entity's id in the given session; null if the id is not set.
	 */
	@SuppressWarnings("unchecked")
	default T getAttachedEntityWith(Session hibernateSession) {
		Object idAttr = getId();
		// Without an id the entity has never been saved, and passing a null key to find is
		// rejected.
		if(idAttr == null){
			return null;
		}
		Class<? extends HibernateEntity<T, I>> clazz = (Class<? extends HibernateEntity<T, I>>) this.getClass();
		// Null when no row has this id.
		T attachedEntity = (T)hibernateSession.find( clazz, idAttr);
		return attachedEntity;
	}
	
	default String toNOString() {
		// Reads every field by reflection, so association fields are included.
		String str = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
		return str;
	}
}
