/*
 * Closure the transaction aspect runs around report deletion: run passes args[0] as the DAO and
 * state[1] as the Report to doDeleteReport and returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Report;

import org.aspectj.runtime.internal.AroundClosure;

public class DeleteReportClosure extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        ReportDAOImpl.doDeleteReport((ReportDAOImpl)args[0], (Report)state[1]);
        return null;
    }
    public DeleteReportClosure(Object[] state) {
        super(state);
    }
}
