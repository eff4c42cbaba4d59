/*
 * Maps an application type string to its cataloging message writer.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.messageutils;

public interface ApplicationMessageUtilsFactory {

    ApplicationMessageUtils getApplicationMessageUtils(String appType);

}
