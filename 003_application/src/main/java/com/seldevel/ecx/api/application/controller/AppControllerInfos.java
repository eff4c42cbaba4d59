package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.domain.InvalidApplicationTypeException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * This class holds the configuration of the supported applications. The application types
 * are retrieved from properties.
 */
public class AppControllerInfos {
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	
    /**
     * Comma separated string of application types we support in this API.
     */
	@Value( "${application.types:sql,oracle,saphana,iscache,db2,exch}")
	private String[] applicationTypes;
	
	
	private List<ApplicationControllerInfo> applicationControllerInfos;

	/**
	 * The per-type infos the start registers as beans; a configured type with one of these uses it.
	 */
	@Autowired
	private List<ApplicationControllerInfo> registeredInfos;

	@Autowired
	private ApplicationControllerInfoListener applicationControllerInfoListener;
    
    private static final Logger logger = LoggerFactory.getLogger(AppControllerInfos.class);

	
	@PostConstruct
	public void initialize() {
		// These defaults match the @Value default. They apply only when the property is set to an
		// empty value, which binds to an empty array.
		String[] defaultApplicationTypes = {"sql", "oracle", "saphana", "iscache", "db2", "exch"};
		if (applicationTypes == null || applicationTypes.length == 0) {
			logger.info("Application types not configured, using default types: " + Arrays.toString(defaultApplicationTypes));
			applicationTypes = defaultApplicationTypes;
		} else {
			logger.info("Supported application types: " + Arrays.toString(applicationTypes));
		}
		
		applicationControllerInfos = new ArrayList<ApplicationControllerInfo>();
 		for (String application : applicationTypes) {
 		    // Null entries are skipped, so the list can be shorter than the configured array.
 		    if (application == null) continue;
 		 
 		    ApplicationControllerInfo info = registered(application);
 		    // A type without a registered info gets one here. The match is exact and case-sensitive:
 		    // only "sql" gets the SQL-specific info, and "SQL" gets the base one. Every info uses the
 		    // type string for all four names.
 		    if (info == null && application.equals("sql"))
                info = new SqlApplicationControllerInfo(application, application, application, application);
 		    else if (info == null)
 		        info = new ApplicationControllerInfoBase(application, application, application, application);
 		    
			applicationControllerInfos.add(info);
		}
		for (ApplicationControllerInfo info : registeredInfos) {
			applicationControllerInfoListener.bind(info, null);
		}
	}

	@PreDestroy
	public void destroy() {
		for (ApplicationControllerInfo info : registeredInfos) {
			applicationControllerInfoListener.unbind(info, null);
		}
	}

	private ApplicationControllerInfo registered(String applicationType) {
		for (ApplicationControllerInfo info : registeredInfos) {
			if (info.getApplicationType().equals(applicationType)) return info;
		}
		return null;
	}
	
	
	/**
	 * Synchronized because a lookup miss may append to the shared list. The in-memory match
	 * ignores case. A type in neither memory nor the database throws
	 * InvalidApplicationTypeException.
	 */
	public synchronized ApplicationControllerInfo getInfo(String applicationType) {
		for (ApplicationControllerInfo info : applicationControllerInfos) {
			if (info.getApplicationType().equalsIgnoreCase(applicationType)) return info;
		}
		
		// If the application type is not found in memory, extend applicationControllerInfos to
		// include it as long as it is found in the database.
		Set<String> appTypesInDB = applicationDataProvider.getApplicationTypes(true);
		for (String appType : appTypesInDB) {
			// Unlike the in-memory match above, this comparison is case-sensitive. An entry added
			// here is kept for later calls.
			if (appType.equals(applicationType)) {
				ApplicationControllerInfo newInfo = new ApplicationControllerInfoBase(applicationType, applicationType, applicationType, applicationType);
				applicationControllerInfos.add(newInfo);
				logger.info("Added application type " + applicationType + " from database to supported application list." );
				return newInfo;
			}
		}
		
		throw new InvalidApplicationTypeException(applicationType);
	}
	
	/**
	 * Each of these getters throws InvalidApplicationTypeException for an unknown type.
	 */
	public String getEndpoint(String applicationType) {
		ApplicationControllerInfo info = getInfo(applicationType);
		return info.getEndpoint();
	}
	
	public String getRbacName(String applicationType) {
		ApplicationControllerInfo info = getInfo(applicationType);
		return info.getRbacName();
	}
	
	public String getDisplayName(String applicationType) {
		ApplicationControllerInfo info = getInfo(applicationType);
		return info.getDisplayName();
	}

}
