/*
 * Wraps UserDAOImpl.deleteByName_aroundBody20: run takes the DAO from args[0] and a String name
 * and JoinPoint from state, then returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$DeleteByNameClosure extends AroundClosure {

   public UserDAOImpl$DeleteByNameClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      UserDAOImpl.deleteByName_aroundBody20((UserDAOImpl)args[0], (String)state[1], (JoinPoint)state[2]);
      return null;
   }
}
