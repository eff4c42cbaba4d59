/*
 * Holds the "saphana" application type key as a shared constant; never instantiated.
 */
package com.seldevel.ecx.serviceprovider.helper.application.saphana;

public class Constants {
   
    public static final String APPLICATION_TYPE = "saphana";

  
    private Constants() {}
}
