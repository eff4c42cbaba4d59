package com.seldevel.ecx.serviceprovider.recovery.common;

import java.util.ArrayList;

/**
 * An ArrayList that will throw out any null objects added to it.
 * @param <Type>
 */
public class NoNullArrayList<Type>  extends ArrayList<Type> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(Type obj) {
		// Null is dropped and reported as false. addAll and add(index, obj) are not filtered.
		if (obj == null) {
			return false;
		} else {
			return super.add(obj);
		}
	}
}
