package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

/*
 * Runs the body of find under the transaction advice.
 */
public class LunDAOImpl$FindClosure extends AroundClosure {
	
	// constructor -------------
	
	public LunDAOImpl$FindClosure(Object[] state) {
		super(state);
	}
	
	// implementation -------------
	
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The DAO comes from args[0] and the id from state[1]. A missing lun throws from findBody.
		return LunDAOImpl.findBody((LunDAOImpl) args[0], (Long) state[1]);
	}
}
