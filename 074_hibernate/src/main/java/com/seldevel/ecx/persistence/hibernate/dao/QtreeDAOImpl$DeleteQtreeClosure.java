/*
 * Around-advice closure for the private delete(Qtree): run casts args[0] to the DAO and state[1]
 * to the Qtree, calls deleteQtreeBody and returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Qtree;

import org.aspectj.runtime.internal.AroundClosure;

public class QtreeDAOImpl$DeleteQtreeClosure extends AroundClosure {

	public QtreeDAOImpl$DeleteQtreeClosure(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		QtreeDAOImpl dao = (QtreeDAOImpl) args[0];
		Qtree qtree = (Qtree) state[1];
		QtreeDAOImpl.deleteQtreeBody(dao, qtree);
		return null;
	}
}
