/*
 * Wraps UserDAOImpl.unassignRole_aroundBody40: run takes the DAO from args[0] and two Long ids and
 * a JoinPoint from state, then returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$UnassignRoleClosure extends AroundClosure {

   public UserDAOImpl$UnassignRoleClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      UserDAOImpl.unassignRole_aroundBody40((UserDAOImpl)args[0], (Long)state[1], (Long)state[2], (JoinPoint)state[3]);
      return null;
   }
}
