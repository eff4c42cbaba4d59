/*
 * Wraps UserDAOImpl.deleteUser_aroundBody22: run takes the DAO from args[0] and the User from
 * state slot 1, then returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.User;

import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$DeleteUserClosure extends AroundClosure {

   public UserDAOImpl$DeleteUserClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      UserDAOImpl.deleteUser_aroundBody22((UserDAOImpl)args[0], (User)state[1]);
      return null;
   }
}
