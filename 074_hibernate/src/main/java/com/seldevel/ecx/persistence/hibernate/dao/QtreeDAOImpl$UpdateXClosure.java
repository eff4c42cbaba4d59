/*
 * Around-advice closure for updateX: run casts args[0] to the DAO and state[1] to the QtreeDTO,
 * calls updateXBody and returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.QtreeDTO;

import org.aspectj.runtime.internal.AroundClosure;

public class QtreeDAOImpl$UpdateXClosure extends AroundClosure {

	public QtreeDAOImpl$UpdateXClosure(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		QtreeDAOImpl dao = (QtreeDAOImpl) args[0];
		QtreeDTO qtreeDTO = (QtreeDTO) state[1];
		QtreeDAOImpl.updateXBody(dao, qtreeDTO);
		return null;
	}
}
