/*
 * Around-advice closure for createX: run casts args[0] to the DAO and state[1] to the QtreeDTO,
 * then returns the id that createXBody produces.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.QtreeDTO;

import org.aspectj.runtime.internal.AroundClosure;

public class QtreeDAOImpl$CreateXClosure extends AroundClosure {
	public QtreeDAOImpl$CreateXClosure(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		QtreeDAOImpl dao = (QtreeDAOImpl) args[0];
		QtreeDTO qtreeDTO = (QtreeDTO) state[1];
		Long qtreeId = QtreeDAOImpl.createXBody(dao, qtreeDTO);
		return qtreeId;
	}
}
