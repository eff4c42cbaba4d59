/*
 * Holds a deferred schedule deletion for the transaction aspect's around advice to run. It takes
 * the DAO from the first run argument and the schedule from state slot 1, and returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Schedule;

import org.aspectj.runtime.internal.AroundClosure;

public class DeleteScheduleClosure extends AroundClosure {

    public DeleteScheduleClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // deleteSchedule builds the state as {dao, schedule}, so the schedule must stay in slot 1
        // for this cast to hold.
        ScheduleSQLDAOImpl.deleteScheduleImpl((ScheduleSQLDAOImpl) args[0], (Schedule) state[1]);
        return null;
    }
}
