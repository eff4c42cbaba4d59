/*
 * Lets AspectJ around advice run updateXBody with the DAO taken from args[0] and the LunDTO taken
 * from state[1]; run always returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.LunDTO;

import org.aspectj.runtime.internal.AroundClosure;

/*
 * Runs the body of updateX under the transaction advice.
 */
public class LunDAOImpl$UpdateXClosure extends AroundClosure {

	public LunDAOImpl$UpdateXClosure(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		LunDAOImpl.updateXBody((LunDAOImpl) args[0],
				(LunDTO) state[1]);
		return null;
	}
}
