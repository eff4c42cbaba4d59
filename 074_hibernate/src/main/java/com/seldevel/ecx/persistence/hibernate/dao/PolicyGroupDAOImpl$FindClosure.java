/*
 * Around closure for find: run takes the DAO from args[0] and the Long id from state[1] and
 * returns the Policygroup from findImpl, which throws when no row exists.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

// Around closure for the transactional find body
public class PolicyGroupDAOImpl$FindClosure extends AroundClosure {
    public PolicyGroupDAOImpl$FindClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object result = null;
        PolicyGroupDAOImpl dao = (com.seldevel.ecx.persistence.hibernate.dao.PolicyGroupDAOImpl) args[0];
        Long id = (java.lang.Long) this.state[1];
        result = PolicyGroupDAOImpl.findImpl(dao, id);
        return result;
    }
}
