/*
 * Wraps UserDAOImpl.findRole_aroundBody30: run takes the DAO from args[0] and a Long from state
 * slot 1, and returns the result.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$FindRoleClosure extends AroundClosure {

   public UserDAOImpl$FindRoleClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      return UserDAOImpl.findRole_aroundBody30((UserDAOImpl)args[0], (Long)state[1]);
   }
}
