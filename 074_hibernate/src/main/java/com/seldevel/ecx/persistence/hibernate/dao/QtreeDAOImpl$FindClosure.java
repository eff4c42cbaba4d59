/*
 * Around-advice closure for the private find(Long): run casts args[0] to the DAO and state[1] to
 * the id, and returns the Qtree that findBody loads.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Qtree;

import org.aspectj.runtime.internal.AroundClosure;

public class QtreeDAOImpl$FindClosure extends AroundClosure
{
  public QtreeDAOImpl$FindClosure(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] args)
  {
    Object[] state = this.state;
    QtreeDAOImpl dao = (QtreeDAOImpl)args[0];
    Long id = (Long)state[1];
    Qtree qtree = QtreeDAOImpl.findBody(dao, id);
    return qtree;
  }
}
