package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.ScheduleDTO;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs createXImpl for the transaction aspect, taking the DAO from the run argument and the DTO
 * from stored state.
 */
public class CreateXClosure extends AroundClosure {

    public CreateXClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] temp = this.state;
        return ScheduleSQLDAOImpl.createXImpl((ScheduleSQLDAOImpl) state[0], (ScheduleDTO) temp[1]);
    }
}
