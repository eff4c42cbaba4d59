/*
 * Wraps UserDAOImpl.deleteUserCredentials_aroundBody12: run takes the DAO from args[0] and a Long
 * from state slot 1, returning null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$DeleteUserCredentialsClosure extends AroundClosure {

   public UserDAOImpl$DeleteUserCredentialsClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      UserDAOImpl.deleteUserCredentials_aroundBody12((UserDAOImpl)args[0], (Long)state[1]);
      return null;
   }
}
