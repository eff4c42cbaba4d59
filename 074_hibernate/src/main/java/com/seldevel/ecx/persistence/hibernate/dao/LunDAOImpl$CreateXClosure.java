/*
 * Lets AspectJ around advice run createXBody: run takes the DAO from args[0] and the LunDTO from
 * state[1], and returns the new LUN id.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.LunDTO;

import org.aspectj.runtime.internal.AroundClosure;

/*
 * Runs the body of createX under the transaction advice.
 */
public class LunDAOImpl$CreateXClosure extends AroundClosure {

	public LunDAOImpl$CreateXClosure(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return LunDAOImpl.createXBody((LunDAOImpl) args[0],
				(LunDTO) state[1]);
	}
}
