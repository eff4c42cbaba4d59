/*
 * Wraps UserDAOImpl.delete_aroundBody16: run takes the DAO from args[0] and a Long id and
 * JoinPoint from state slots 1 and 2, returning null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$DeleteClosure extends AroundClosure {

   public UserDAOImpl$DeleteClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      UserDAOImpl.delete_aroundBody16((UserDAOImpl)args[0], (Long)state[1], (JoinPoint)state[2]);
      return null;
   }
}
