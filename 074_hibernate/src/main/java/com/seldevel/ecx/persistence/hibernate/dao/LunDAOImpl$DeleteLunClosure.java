/*
 * Lets AspectJ around advice run deleteLunBody with the DAO taken from args[0] and the Lun taken
 * from state[1]; run always returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Lun;

import org.aspectj.runtime.internal.AroundClosure;

public class LunDAOImpl$DeleteLunClosure extends AroundClosure {

	public LunDAOImpl$DeleteLunClosure(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		LunDAOImpl.deleteLunBody((LunDAOImpl) args[0], (Lun) state[1]);
		return null;
	}
}
