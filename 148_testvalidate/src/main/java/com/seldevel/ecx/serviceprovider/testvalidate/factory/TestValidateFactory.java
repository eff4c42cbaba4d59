/*
 * Maps a test type name to the TestAndConfigure handler that runs it.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.factory;

import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;

public interface TestValidateFactory {
    public TestAndConfigure getTestValidate(String TestAndConfigureTypeEnum);
}
