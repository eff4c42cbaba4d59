/*
 * Wraps UserDAOImpl.findUser_aroundBody28: run takes the DAO from args[0] and a Long from state
 * slot 1, and returns the result.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$FindUserClosure extends AroundClosure {

   public UserDAOImpl$FindUserClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      return UserDAOImpl.findUser_aroundBody28((UserDAOImpl)args[0], (Long)state[1]);
   }
}
