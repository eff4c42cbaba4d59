/*
 * Closure the transaction aspect runs around a lookup: run calls ReportDAOImpl.doFind with args[0]
 * as the DAO and state[1] as the id.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

public class FindClosure extends AroundClosure {
    public FindClosure(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ReportDAOImpl.doFind((ReportDAOImpl)args[0], (Long)state[1]);
    }
}
