/*
 * Wraps UserDAOImpl.find_aroundBody8 and returns its result. The boxed id in state slot 1 is
 * turned into a primitive long by Conversions.longValue.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserDAOImpl$FindClosure extends AroundClosure {

   public UserDAOImpl$FindClosure(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      return UserDAOImpl.find_aroundBody8((UserDAOImpl)args[0], Conversions.longValue(state[1]));
   }
}
