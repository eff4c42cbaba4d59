/*
 * Around closure for deleteX: run takes the DAO from args[0] and the Long id from state[1], calls
 * deleteXImpl, and always returns null because deleting yields nothing.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

// Around closure for the transactional deleteX body
public class PolicyGroupDAOImpl$DeleteXClosure extends AroundClosure {
    public PolicyGroupDAOImpl$DeleteXClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object result = null;
        PolicyGroupDAOImpl dao = (com.seldevel.ecx.persistence.hibernate.dao.PolicyGroupDAOImpl) args[0];
        Long id = (java.lang.Long) this.state[1];
        PolicyGroupDAOImpl.deleteXImpl(dao, id);
        return result;
    }
}
