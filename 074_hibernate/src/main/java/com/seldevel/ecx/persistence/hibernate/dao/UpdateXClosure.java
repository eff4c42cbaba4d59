/*
 * Closure the transaction aspect runs around report updates: run calls ReportDAOImpl.doUpdateX
 * with args[0] as the DAO and state[1] as the DTO, returning null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.ReportDTO;

import org.aspectj.runtime.internal.AroundClosure;

public class UpdateXClosure extends AroundClosure {
    public UpdateXClosure(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        ReportDAOImpl.doUpdateX((ReportDAOImpl)args[0], (ReportDTO)state[1]);
        return null;
    }
}
