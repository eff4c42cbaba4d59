/*
 * Wraps the createX body as an AspectJ around closure so advice can proceed into it: run casts
 * args[0] to the DAO and state[1] to the PolicyGroupDTO, then returns the new id from createXImpl.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.PolicyGroupDTO;

import org.aspectj.runtime.internal.AroundClosure;

// Around closure for the transactional createX body
public class PolicyGroupDAOImpl$CreateXClosure extends AroundClosure {
    public PolicyGroupDAOImpl$CreateXClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object result = null;
        PolicyGroupDAOImpl dao = (com.seldevel.ecx.persistence.hibernate.dao.PolicyGroupDAOImpl) args[0];
        PolicyGroupDTO inDTO = (com.syncsort.dp.xsb.persistence.dto.PolicyGroupDTO) this.state[1];
        result = PolicyGroupDAOImpl.createXImpl(dao, inDTO);
        return result;
    }
}
