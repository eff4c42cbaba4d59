/*
 * Wraps UserDAOImpl.createX_aroundBody2: run takes the DAO from args[0] and a UserDTO from state
 * slot 1, and returns that call's result.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import org.aspectj.runtime.internal.AroundClosure;

public class UserDAOImpl$CreateXClosure extends AroundClosure {

   public UserDAOImpl$CreateXClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      return UserDAOImpl.createX_aroundBody2((UserDAOImpl)args[0], (UserDTO)state[1]);
   }
}
