/*
 * Wraps UserDAOImpl.updateX_aroundBody6: run takes the DAO from args[0] and a UserDTO from state
 * slot 1, and returns null.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$UpdateXClosure extends AroundClosure {

   public UserDAOImpl$UpdateXClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      UserDAOImpl.updateX_aroundBody6((UserDAOImpl)args[0], (UserDTO)state[1]);
      return null;
   }
}
