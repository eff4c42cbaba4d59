/*
 * Holds the deferred listing path for listAll's transactional around advice. It takes the DAO from
 * the first run argument and the join point from state slot 1.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ListAllClosure extends AroundClosure {

    public ListAllClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {

        Object[] state = this.state;
        // The ExceptionAspect dispatch happens here, inside the transaction, rather than before it
        // as in the DAO's other public methods.
        return ScheduleSQLDAOImpl.listAllDispatch((ScheduleSQLDAOImpl) args[0], (JoinPoint) state[1]);
    }
}
