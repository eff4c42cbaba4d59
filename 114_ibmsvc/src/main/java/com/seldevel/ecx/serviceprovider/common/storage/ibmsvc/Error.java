/*
 * Holds string constants for error codes reported by the storage system, and pulls the code out of
 * a provider exception so callers can compare it with these constants.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCException;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * A list of error codes.
 */
public class Error {
  public static final String UNKNOWN  = "";
  
  public static final String CMMVC5753E = "CMMVC5753E";
  
  public static final String CMMVC5754E = "CMMVC5754E";
  
  public static final String CMMVC5804E = "CMMVC5804E";
  
  public static final String CMMVC6035E = "CMMVC6035E";
  
  public static final String CMMVC6288E = "CMMVC6288E";
  
  public static final String CMMVC6305E = "CMMVC6305E";
  
  public static final String CMMVC6466E = "CMMVC6466E";
  
  public static final String CMMVC6304E = "CMMVC6304E";

  /**
   * Obtains the supplied exception's error code.
   * 
   * @param e Exception.
   * 
   * @return String error code or UNKNOWN.
   */
  public static String getErrorCode(XSBException e) {
    // Starts as an empty string, which is what is returned for null input, for an exception of any
    // other type, and for a provider exception that carries no code.
    String ec = "";
    if (e != null && e instanceof IBMSVCException) {
      IBMSVCException ibmE = (IBMSVCException)e;
      if (ibmE.getErrorCode() != null) {
        ec = ibmE.getErrorCode();
      }
    }
    return ec;
  }
}
