/*
 * Closure the transaction aspect runs around report creation: run calls ReportDAOImpl.doCreateX
 * with args[0] as the DAO and state[1] as the DTO, returning the new id.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.ReportDTO;

import org.aspectj.runtime.internal.AroundClosure;

public class CreateXClosure extends AroundClosure {
    public CreateXClosure(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ReportDAOImpl.doCreateX((ReportDAOImpl)args[0], (ReportDTO)state[1]);
    }
}
