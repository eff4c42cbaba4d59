/*
 * Runs a cloud-provider test on each VSNAP storage registered for the requested site and collects
 * the outcome into the results object that getStatus returns. For each storage, testAndConfigure
 * opens a connection using the decrypted credentials of the storage's linked identity user, posts
 * a test request, then polls the task every four seconds until it reports COMPLETED. Each status
 * merges its config groups into one TestGroupResults per storage. The connection, the results
 * object and the first-storage flag are instance fields shared between these steps, and prototype
 * scope gives every lookup its own copy. The work runs synchronously, so testsComplete is set only
 * after every storage has finished.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.VsnapStorageConnection;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudPrividerTestStatus;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudProviderTestConfigGroup;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudProviderTestInfo;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudProviderTestRequest;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudProviderTestResult;
import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.storage.impl.VSNAPStorageProviderFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("cloudTestAndConfigure")
@Scope("prototype")
public class CloudTestAndConfigure implements TestAndConfigure{
	
	private static final Logger logger = LoggerFactory.getLogger(CloudTestAndConfigure.class);
	
	/**
	 * Status value that ends polling; equals is used, so case matters.
	 */
	final static String TEST_COMPLETED = "COMPLETED";
	
    private static final int VSNAP_WAIT_SECONDS = 4; //Time to wait between checks on VSNAP for test status
    
    //Test levels 
	private static final int COULD_NETWORK_TEST = 0;
	private static final int COULD_BASIC_TEST = 1;
	private static final int COULD_FULL_TEST = 2;
    
	@Autowired
	private Translator translator;

	@Autowired
	private StorageDAO	storageDao;

	@Autowired
	private IdentityUserDAO identityUserDao;
	

    /**
     * getStatus returns this same object; each run gives it a new group list and sets
     * testsComplete at the end.
     */
    TestAndConfigureResults results = new TestAndConfigureResults();
    
    /**
     * Connection to the storage currently under test. initVsnap replaces it on success, and
     * createTest and getTestStatus both use it.
     */
    VsnapStorageConnection conn;
	
	String transactionLocale = null;
	
    /**
     * Stays true until one storage's test task has been created and polled, so that storage gets
     * the full test level.
     */
    boolean firstVsnap = true;


	@Override
	public void testAndConfigure(TestAndConfigureParams params) {
				
		List<StorageCommonDTO> list = storageDao.listAll();
				
		list.forEach(c->logger.info("storage dto: "+c.getName()+ " " + c.getHostAddress() + " siteId: "+ c.getSiteId()
		                    + " user href: " + (c.getUser() != null ? c.getUser().getHref() : null)));
		
		// siteId must be non-null because the filter calls equals on it; storages with a null site
		// id are simply left out.
		String siteId = params.getCloudProviderTestInfo().getSiteId();
		
		transactionLocale = params.getTranslationLocale();
		
		List<TestGroupResults> groupResultsList = new ArrayList<TestGroupResults>();
		// Attached before testing, so the list held by results grows as each storage finishes.
		results.setConfigGroups(groupResultsList);
		
		//Save VSNAPs for current site id
		List<StorageCommonDTO> storageList = list.stream()
                .filter(s-> (siteId.equals(s.getSiteId())) ).collect(Collectors.toList());
		
		// Reset on every run, so the first successful storage of this run gets the full test.
		firstVsnap = true;
	
		// Storages are tested one after another, and each call blocks while it polls.
		storageList.forEach(s -> {
			testStorage(s, params.getCloudProviderTestInfo(), groupResultsList);
		});
		
		// Set even when every storage was skipped, which leaves an empty group list.
		results.setTestsComplete(true);
		
		logResults(results);
		
	}


	
	/**
	 * Adds no group when the connection fails or no task id comes back. Otherwise it adds exactly
	 * one group, even if no status carried config groups.
	 */
	private void testStorage(StorageCommonDTO s, CloudProviderTestInfo cloudProvider, List<TestGroupResults> groupResultsList ) {
		if (!initVsnap(s)) {
			return;
		}
		TestGroupResults groupResults = new TestGroupResults();
		// Level 0 is the network test. With three storages whose tests all start, the first gets
		// level 2 and the other two get level 0.
		int testLevel = 0;
		if (firstVsnap) {
			testLevel = COULD_FULL_TEST;
		}
		// Remains false only if no status ever carried config groups, because storeGroupResults
		// sets it to true.
		groupResults.setGroupTestsComplete(false);
		String testId = createTest(cloudProvider, testLevel); //Test level 0-network test, 1-basic test, 2-full test
		logger.info("testId: " + testId);
		if (testId == null) {
			return;
		}
		CloudPrividerTestStatus status = getTestStatus(testId);
		if (status != null && status.getResponse() != null && status.getResponse().getConfigGroups() != null) {
			status.getResponse().getConfigGroups().forEach(group -> storeGroupResults(groupResults, group, s.getHostAddress()));
		}
		int c =0;
		// The first status is merged above and every later status inside the loop. Polling
		// stops early when a status request fails.
		while (status != null && !TEST_COMPLETED.equals(status.getStatus())) {
			c++;
			logger.info("Check number: " + c);
			// If the sleep is interrupted, waitSeconds returns early and polling goes on.
			waitSeconds(VSNAP_WAIT_SECONDS);
			status = getTestStatus(testId);
			if (status == null) {
				break;
			}
			if (status.getResponse() != null && status.getResponse().getConfigGroups() != null) {
				status.getResponse().getConfigGroups().forEach(group->{
                	storeGroupResults(groupResults, group, s.getHostAddress());
                });
                
			}
			logger.info("Test status: " + status.getStatus());
		}
		// Cleared only after a created and polled test, so a storage that failed earlier does not
		// use up the full-test level.
		if (firstVsnap) firstVsnap = false;
		groupResultsList.add(groupResults);
	}

	/**
	 * Only logs. Null group or test lists are skipped rather than causing a failure.
	 */
	private void logResults(TestAndConfigureResults results) {  
		
		logger.info("test complete: " + results.isTestsComplete());
		
		if (results.getConfigGroups() != null) {
			
		    results.getConfigGroups().forEach(g -> {
		    	logger.info("group name: " + g.getName());
		    	logger.info("group description: " + g.getDescription());
		    	if (g.getTests() != null) {
				    g.getTests().forEach(t -> {
				    	logger.info("test name: " + t.getName());
				    	logger.info("test description: " + t.getDescription());
				    	logger.info("test status detail: " + t.getStatusDetail());		    	
				    });
		    	}
		    });
		}
	}
	
    
	/**
	 * All config groups from every poll of one storage merge into the same TestGroupResults. The
	 * name and description come from the last group merged, and tests accumulate by name key. For
	 * example, group A with t1 and t2 followed by group B with t2 and t3 leaves t1, t2 (from B)
	 * and t3, named after B.
	 */
	private void storeGroupResults(TestGroupResults groupResults, CloudProviderTestConfigGroup group, String vsnapHost) {		
		
		List<TestResult> grpTests = groupResults.getTests();
		if (grpTests == null) {
			grpTests = new ArrayList<TestResult>();
			groupResults.setTests(grpTests);
		}
		
		groupResults.setGroupTestsComplete(true);
		groupResults.setName(group.getNameKey());
		// For example, description key K on host h1 gives "K vsnap: h1".
		groupResults.setDescription(group.getDescriptionKey() + " vsnap: " + vsnapHost);
		logger.info("setting group result name: " + groupResults.getName());
		logger.info("setting group result description: " + groupResults.getDescription());
		
        // group.getTests() must be non-null here.
        group.getTests().forEach(test -> {
        	storeTestResults(groupResults.getTests(), test);
        });
		
	}
	
	
	/**
	 * Updates the entry with a matching name key in place, or appends a new one, so repeated polls
	 * overwrite results rather than duplicating them. Stored entries need non-null names, because
	 * the lookup calls equals on each stored name.
	 */
	private void storeTestResults(List<TestResult> groupTests, CloudProviderTestResult test) {

		TestResult testResult = groupTests.stream().filter(t -> t.getName().equals(test.getNameKey())).findFirst().orElse(null);
		
		if (testResult == null) {
			testResult = new TestResult();
			groupTests.add(testResult);
		}
		
		testResult.setName(test.getNameKey());
		testResult.setDescription(test.getDescriptionKey());
		testResult.setStatusDetail(test.getStatusDetail());
		testResult.setStatus(test.getStatus());
		logger.info("setting test result name: " + test.getNameKey());
		logger.info("setting test result description: " + test.getDescriptionKey());
		logger.info("setting test result status detail: " + test.getStatusDetail());
		
	}


	/**
	 * Returns the object that testAndConfigure fills, not a copy.
	 */
	@Override
	public TestAndConfigureResults getStatus() {
		return results;
	}
	
	
    /**
     * On interrupt, the stack trace is printed and the method returns before the full wait has
     * passed.
     */
    private void waitSeconds(int sec) {
        
        try {
			TimeUnit.SECONDS.sleep(sec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Returns false for a null storage, a missing or empty user href, or a connection or
     * authentication error. conn is assigned only on success.
     */
    private boolean initVsnap(StorageCommonDTO storage) {
 
        //User name and password used to connect to VSNAP
        if (storage == null)     return false;
        
    	Long userId = getUserId(storage);                          
    	if (userId == null)      return false;
    	
    	// The read result is used without a null check, so the user with that id must exist.
    	IdentityUserDTO identity = identityUserDao.read(userId);
    	String password = getPassword(identity);
        logger.info("identityUser dto: " + identity.getUsername());

        
        final UsernamePasswordAuthenticationData authData = new UsernamePasswordAuthenticationData();
        final StorageEndpointDescriptor endpoint = new StorageEndpointDescriptor(storage.getHostAddress(), storage.getPortNumber());
        authData.setUsername(identity.getUsername());
        authData.setPassword(password);
        
		try {
			VSNAPStorageProviderFactory providerFactory = new VSNAPStorageProviderFactory();
			StorageProvider provider = providerFactory.createStorageProvider(endpoint, authData);
			
			// Two clients are created: the first supplies the connection kept in conn, and the
			// second is used only to log the system version.
			conn = (com.seldevel.ecx.serviceprovider.common.storage.vsnap.VsnapStorageConnection) provider.createClient().getConnection();
            logger.info("VSNAP version: " + provider.createClient().getSystemInfo().getVersion());
			
            return true;
		} catch (StorageConnectionException e) {
			logger.info("error "+e.getLocalizedMessage());
			e.printStackTrace();
			return false;
		} catch (AuthenticationDataNotSupportedException e) {
			e.printStackTrace();
			return false;
		}
	
    }

    
    /**
     * Uses the last path segment of the href as the id, so "a/b/42" gives 42. Because split drops
     * trailing empty strings, "a/42/" also gives 42. A non-numeric segment throws
     * NumberFormatException.
     */
    private Long getUserId(StorageCommonDTO storage) {
    	
    	if (storage == null || storage.getUser() == null ||  storage.getUser().getHref() == null || storage.getUser().getHref().isEmpty()) return null;
    	
	    String[] segments = storage.getUser().getHref().split("/");
	    String idStr = segments[segments.length - 1];
	    Long userId =  Long.valueOf(idStr);
	    return userId;
		
	}
    
	
	/**
	 * Returns the created task's id, or null when the test info or conn is missing or the request
	 * fails with a connection or authentication error.
	 */
	private String createTest(CloudProviderTestInfo cloudProviderTestInfo, int level) {
		
	    String taskId = null;
		
	    if (cloudProviderTestInfo == null) {
			logger.info("Empty cloudProviderTestInfo");
			return null;
		}
	    
		if (conn == null) {
			logger.info("No VSNAP connection!");
			return null;
		}

		try {
			
			CloudProviderTestRequest request = new CloudProviderTestRequest();
			request.setAction("test");
			// Credentials and region are read from the properties map by key. The endpoint is
			// built by placing the region between fixed S3 host parts.
			request.setApi_key((String)cloudProviderTestInfo.getProperties().get("accessKey"));
			request.setApi_secret((String)cloudProviderTestInfo.getProperties().get("secretKey"));
			request.setBucket("uscloudbucket");
			request.setCert_data(null);
			
			request.setEndpoint("https://s3."+(String)cloudProviderTestInfo.getProperties().get("region")+".amazonaws.com");
			request.setProvider("aws");
			request.setRemote_addr(null);
			request.setRemote_api_port(null);
			request.setSecure(null);
			request.setTest_level(level); //Test level 0-network test, 1-basic test, 2-full test
			
			logger.info("requeset data: "+ request.toString());
			
			com.fasterxml.jackson.databind.JsonNode task = conn.createObject("partner?partner_type=cloud", request, com.fasterxml.jackson.databind.JsonNode.class, null, false, true);  
			
			// The task id is read as text from the id field of the response.
			taskId = task.get("id").asText();
			logger.info("task: "+task.toString());
			logger.info("request: "+task.get("request"));
			logger.info("finished: "+task.get("finished"));
			
		} catch (StorageConnectionException e) {
			logger.info("error "+e.getLocalizedMessage());
			e.printStackTrace();
		} catch (AuthenticationDataNotSupportedException e) {
			e.printStackTrace();
		}
		
		return taskId;

	}
	
	
	
	/**
	 * Returns null on a connection or authentication error, which makes testStorage stop polling.
	 */
	private CloudPrividerTestStatus getTestStatus(String taskId) {
		
		CloudPrividerTestStatus status = null;
		
		try {
			
			status = conn.getObject("task", taskId, null, CloudPrividerTestStatus.class, true);
			if (status.getResponse() != null && status.getResponse().getConfigGroups() != null) {
			    logger.info("config groups size: " + status.getResponse().getConfigGroups().size());
			}
			logger.info("finished: "+status.getFinished());
			logger.info("status: "+status.getStatus());
			
		} catch (StorageConnectionException e) {
			logger.info("error "+e.getLocalizedMessage());
			e.printStackTrace();
		} catch (AuthenticationDataNotSupportedException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
    private static String getPassword(IdentityUserDTO dto) {
        // the dto has the encrypted password, retrieve and decrypt it
        ResourceProperties resourceProperties = ResourceProperties.deserializeFromJSONString(dto.getProperties());
        return PasswordUtils.decryptPassword(dto.getPassword(), resourceProperties);
    }


}
