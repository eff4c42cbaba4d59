/*
 * Validates and fills in storage registration, update and SSH-key requests, changing the request
 * objects in place. configureRequest fills in the user, then the storage type, then the port.
 * configureUpdate forces the vSnap port based on the type of the existing storage. The validate
 * methods throw IllegalStateException or StorageProviderException at the first missing field.
 * generateLocationHeaders builds the Location header for a storage from the StorageController
 * link.
 */
package com.seldevel.ecx.api.storage.util;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.resource.StorageResource;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpHeaders;

public class StorageControllerUtil {
    private static final Logger logger = LoggerFactory.getLogger(StorageControllerUtil.class);

    /**
     * Validates a storage save request
     *
     * @param request
     */
    public static void validateRegistrationRequest(StorageSaveRequest request) {
        if (request.getName() == null) {
            throw new IllegalStateException("Missing name from request");
        }

        if (request.getHostAddress() == null) {
            throw new IllegalStateException("Missing host name from request");
        }

        // A port of 0 counts as unset, so a vsnap or sp request without an explicit port passes
        // only if configureRequest has already filled one in.
        if (request.getPortNumber() == 0) {
            throw new IllegalStateException("Invalid port number (" + request.getPortNumber() + ") in request");
        }
        
        // Only vsnap registrations need a certificate. It counts as missing when the certificate
        // or its href is null or the href is empty, and the host address is logged before
        // throwing.
        if (request.getStorageType() != null && request.getStorageType().equalsIgnoreCase("vsnap")) {
        	if(request.getCertificate() == null || request.getCertificate().getHref() == null  || request.getCertificate().getHref().isEmpty()) {
        		logger.info(request.getHostAddress() + ": certificate is empty.");
	            throw new IllegalStateException("Certificate is empty.");
	        }
        }
    }

    /**
     * Configures given request to update an existing storage
     *
     * @param storage
     * @param request
     */
    public static void configureUpdate(Storage storage, StorageSaveRequest request) {
        configureUpdateStoragePort(storage, request);
    }

    /**
     * Configures a storage save request based on the parsed requests and additional parameters
     *
     * @param request
     * @param storageType
     */
    public static void configureRequest(StorageSaveRequest request, String storageType) {
        // Order matters: configureStoragePort calls equalsIgnoreCase on the storage type, so
        // configureStorageType must first copy the type from the argument, or throw if neither
        // source has one.
        configureUser(request);
        configureStorageType(request, storageType);
        configureStoragePort(request);
    }

    /**
     * Sets the storage port for vSnap storage
     */
    private static void configureUpdateStoragePort(Storage storage, StorageSaveRequest request) {
 
        // The type is read from the stored storage, and a vSnap port is always forced to 8900
        // whatever the update request held. Other types keep the port from the request.
        if (storage.getStorageType().equalsIgnoreCase("vsnap")) {
            request.setPortNumber(8900);
        }
    }
    
    /**
     * Sets the storage port for vSnap storage, or for sp storage if not set
     */
    private static void configureStoragePort(StorageSaveRequest request) {

        // Example: a vsnap request with port 443 becomes 8900, an sp request with port 0 becomes
        // 3337, an sp request with port 1500 keeps 1500, and other types are left alone.
        if (request.getStorageType().equalsIgnoreCase("vsnap")) {
            request.setPortNumber(8900);
        } else if (request.getStorageType().equalsIgnoreCase("sp") && request.getPortNumber() == 0) {
            request.setPortNumber(3337);
        }
    }

    /**
     * Configures the storage user
     */
    private static void configureUser(StorageSaveRequest request) {
        // If only a user id is present, the user href is built from that id. If neither a user nor
        // a user id is present, the request is accepted only with a registration key; otherwise
        // StorageProviderException is thrown. If both are present, nothing changes.
        if (!request.hasUser() && request.hasUserId()) {
            request.setUser(UserUtility.generateUserHrefObject(StorageController.class, request.getUserId()));
        } else if (request.hasUser() && !request.hasUserId()) {
            request.setUser(request.getUser());
        } else if (!request.hasUser() && !request.hasUserId()) {
        	if (request.getRegistrationKey() == null) {
        		throw new StorageProviderException("No storage user provided.");
        	}
        }
    }

    /**
     * Configures the storage type
     */
    private static void configureStorageType(StorageSaveRequest request, String storageType) {
        // A type already on the request wins, and the storageType argument is used only as a
        // fallback.
        if (!request.hasStorageType() && storageType != null) {
            request.setStorageType(storageType);
        } else if (!request.hasStorageType() && storageType == null) {
            throw new IllegalStateException("Storage type was not provided while registering storage");
        }
    }

    /**
     * Generates location headers
     * <p>
     * This method will return the href location of the given storage in the HTTP headers
     *
     * @return headers
     */
    public static HttpHeaders generateLocationHeaders(StorageResource resource) {
        HttpHeaders headers = new HttpHeaders();
        // Example: storage id 2000 gives a Location of the StorageController base URI followed by
        // /2000.
        headers.setLocation(WebMvcLinkBuilder.linkTo(StorageController.class).slash(resource.getStorageId()).toUri());
        return headers;
    }
    
    /**
     * Validates a Storage update save request
     *
     * @param request
     */
    public static void validateUpdateRequest(StorageSaveRequest request) {
    	// Only the site id is checked for updates.
    	if (!request.hasSiteId()) {
        	throw new StorageProviderException("Cannot perform update with missing stie ID");
        }
    }
    
    /**
     * Validates a Storage Get Key save request
     *
     * @param request
     */
    public static void validateGetKeyRequest(StorageGetSshKeyRequest request) {
    	if(request.getCertificate() == null || request.getCertificate().getHref() == null  || request.getCertificate().getHref().isEmpty()) {
            throw new IllegalStateException("Certificate is empty.");
        }
    	
        if (request.getHostAddress() == null || request.getHostAddress().isEmpty()) {
            throw new IllegalStateException("Missing host name from request");
        }

        if (request.getStorageType() == null || request.getStorageType().isEmpty()) {
            throw new IllegalStateException("Missing storage type from request");
        }

        // Credentials pass if the user reference has a non-empty href, or if both username and
        // password are non-empty. A username without a password and without a user href fails.
        if ((request.getUser() == null || request.getUser().getHref() == null  || request.getUser().getHref().isEmpty())
        		&& (request.getUsername() == null || request.getUsername().isEmpty()
    				|| request.getPassword() == null || request.getPassword().isEmpty()) ) {
            throw new IllegalStateException("Credential is empty.");
        }
    }
}
