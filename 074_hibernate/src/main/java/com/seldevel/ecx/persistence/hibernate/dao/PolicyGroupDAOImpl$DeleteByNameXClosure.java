/*
 * Around closure for deleteByNameX: run takes the DAO from args[0] and the group name from
 * state[1], calls deleteByNameXImpl, and always returns null because the deletion has no result.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

// Around closure for the transactional deleteByNameX body
public class PolicyGroupDAOImpl$DeleteByNameXClosure extends AroundClosure {
    public PolicyGroupDAOImpl$DeleteByNameXClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object result = null;
        PolicyGroupDAOImpl dao = (com.seldevel.ecx.persistence.hibernate.dao.PolicyGroupDAOImpl) args[0];
        String name = (java.lang.String) this.state[1];
        PolicyGroupDAOImpl.deleteByNameXImpl(dao, name);
        return result;
    }
}
