/*
 * Around closure for updateX: run takes the DAO from args[0] and the PolicyGroupDTO from state[1],
 * calls updateXImpl to copy and merge the fields, and always returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.PolicyGroupDTO;

import org.aspectj.runtime.internal.AroundClosure;

// Around closure for the transactional updateX body
public class PolicyGroupDAOImpl$UpdateXClosure extends AroundClosure {
    public PolicyGroupDAOImpl$UpdateXClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object result = null;
        PolicyGroupDAOImpl dao = (com.seldevel.ecx.persistence.hibernate.dao.PolicyGroupDAOImpl) args[0];
        PolicyGroupDTO inDTO = (com.syncsort.dp.xsb.persistence.dto.PolicyGroupDTO) this.state[1];
        PolicyGroupDAOImpl.updateXImpl(dao, inDTO);
        return result;
    }
}
