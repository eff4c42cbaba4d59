/*
 * Mutable key-value pair with a no-argument constructor; both fields stay null until they are set.
 */
package com.syncsort.dp.xsb.commons.type;

/** A key and a value. */
public class CustomEntry<K, V> {

	private K key;
	private V value;


	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}
}
