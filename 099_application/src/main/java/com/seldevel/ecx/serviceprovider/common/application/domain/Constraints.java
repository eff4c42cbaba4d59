/*
 * Groups fixed constants in non-instantiable holders, with query values nested under Query.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

public class Constraints {

  private Constraints() {
  }

  public static final class Query {
    public static final int DATA_COUNT = 0x8000;

    private Query() {
    }
  }


}
