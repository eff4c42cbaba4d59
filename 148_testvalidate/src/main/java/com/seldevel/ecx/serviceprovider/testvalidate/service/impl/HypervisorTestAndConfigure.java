/*
 * Checks a test user's permissions on a hypervisor and reports them as a single group of test
 * results. testAndConfigure builds that group through testHypervisorPermissions and then marks the
 * run complete. getStatus returns the same results object. The check runs synchronously through
 * the HypervisorClient in params, using the admin credentials to query the test user.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("hypervisorTestAndConfigure")
@Scope("prototype")
public class HypervisorTestAndConfigure implements TestAndConfigure {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorTestAndConfigure.class);

	/**
	 * Each prototype instance has its own results, and each run gives it a new group list.
	 */
	TestAndConfigureResults results = new TestAndConfigureResults();

	private static final String PERMISSIONS = "Permissions";
	private static final String PERMISSIONS_DESC = "Hypervisor user permissions";
		
	@Override
	public void testAndConfigure(TestAndConfigureParams params) {
	
		final List<TestGroupResults> groupResultsList = new ArrayList<TestGroupResults>();
		results.setConfigGroups(groupResultsList);
		
		//Test Hypervisor Permissions
	    groupResultsList.add(testHypervisorPermissions(params));
	    
	    results.setTestsComplete(true);
	}


	@Override
	public TestAndConfigureResults getStatus() {

		return results;
	}
	
	/**
	 * Any exception from the permission check is logged and treated like a null map. The group
	 * then holds one FAILURE test with localized texts, and the exception does not propagate.
	 */
	private TestGroupResults testHypervisorPermissions(TestAndConfigureParams params) {
		
		final HypervisorClient client = params.getHypervisorClient();

    	Map<String, Boolean> permissions = null;		
		try {
	    	// The whole call chain sits inside the try, so a null client or server also ends in
	    	// the FAILURE branch.
	    	permissions = client.getServer().checkUserPermissions(params.getTestUser(), params.getAdminUser(), params.getAdminPass());
		} catch (Exception e) {
			logger.info("Hypervisor check permissions error: ",e);
		}
		
    	// This local variable hides the field of the same name; this group is what
    	// testAndConfigure adds.
    	TestGroupResults results = new TestGroupResults();
    	results.setName(PERMISSIONS);
    	results.setDescription(PERMISSIONS_DESC);
		
    	List<TestResult> tests = new ArrayList<TestResult>();
    	if (permissions == null) {
    		//Should have got error as exception above
    		TestResult result = new TestResult();
    		result.setName(LogUtil.getMessage(null, "TEST_HYPERVISOR_PERMISSIONS"));
    		result.setDescription(LogUtil.getMessage(null, "UNABLE_TEST_HYPERVISOR_PERMISSIONS"));
    		result.setStatusDetail(LogUtil.getMessage(null, "INCORRECT_ADMIN_USERNAME_PASSWORD_PRIVS"));
    		result.setStatus(TestResultStatus.FAILURE);
    		tests.add(result);
    		results.setTests(tests);
    		
    		results.setGroupTestsComplete(true);
    		return results;
    	}
    	
    	//Save in TestResult class
    	Iterator<Entry<String, Boolean>> it = permissions.entrySet().iterator();
    	// Each map entry becomes one test, in the map's iteration order. For example, {"read":
    	// true, "write": false} for user u1 gives SUCCESS for read and FAILURE for write, with
    	// detail "write not assigned for user u1".
    	while(it.hasNext()) {
    		Entry<String, Boolean> entry = it.next();
    		TestResult result = new TestResult();
    		result.setName(entry.getKey());
    		result.setDescription("Permission for: " + entry.getKey());
    		// This unboxing is outside the try, so a null value in the map throws here.
    		if (entry.getValue()){
    			result.setStatus(TestResultStatus.SUCCESS);
    		} else {
    			result.setStatus(TestResultStatus.FAILURE);
    			result.setStatusDetail(entry.getKey() + " not assigned for user " + params.getTestUser());
    		}
    		tests.add(result);
    	}
    	
    	results.setTests(tests);
		
		
		results.setGroupTestsComplete(true);
		return results;
	}

}
