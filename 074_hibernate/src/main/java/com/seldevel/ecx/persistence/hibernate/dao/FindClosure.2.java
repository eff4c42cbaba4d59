package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs findImpl for the transaction aspect, taking the DAO from the run argument and the id from
 * stored state.
 */
public class FindClosure extends AroundClosure {

    public FindClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] temp = this.state;
        return ScheduleSQLDAOImpl.findImpl((ScheduleSQLDAOImpl) state[0], (Long) temp[1]);
    }
}
