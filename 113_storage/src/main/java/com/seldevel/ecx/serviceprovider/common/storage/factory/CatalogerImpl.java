/*
 * Keeps catalog nodes in step with storage descriptors. Each public operation logs in as the
 * native admin user to get a session, converts descriptors to CatNode values, and calls
 * AddToCatJob over the shared RestTemplate. The session is deleted in a finally block even if the
 * call throws. whenReady runs after injection and puts a UTF-8 string converter ahead of the
 * template's other converters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.CatNode;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageStore;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.nio.charset.Charset;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CatalogerImpl implements Cataloger {

	private static final Logger logger = LoggerFactory.getLogger(CatalogerImpl.class);

	@Autowired
	private StorageStore storageDataStore;
	@Autowired
	private AuthService authService;
	@Autowired
	private SiteDAO siteDAO;
	@Autowired
	private RestTemplate restTemplate;

    @PostConstruct
    public void whenReady() {
    	// register a UTF-8 string converter ahead of the default converters
    	restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
    	logger.info("Added UTF-8 support for REST template");
	}	
	
	@Override
	public void addToCatalogJob(StorageDescriptor storage) {
		SessionIdentifier sessionId = getSessionId();
		
		// The session opened here is deleted in the finally block of addToCatalogJobWithSession,
		// so a failing conversion or add still releases it.
		addToCatalogJobWithSession(storage, sessionId);
	}

	private SessionIdentifier getSessionId() {
		return authService.loginAsNativeAdminUser();
	}

	private void addToCatalogJobWithSession(StorageDescriptor storage, SessionIdentifier sessionId) {
		try {
			CatNode node = toCatNode(storage);
			
			AddToCatJob.addNode(node, restTemplate, sessionId.getID(), siteDAO, true);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	private CatNode toCatNode(StorageDescriptor storage) {
		// The site name is looked up from the storage store by site id on every conversion.
		return new CatNode(storage.getId(), storage.getName(), storage.getSiteId(), storageDataStore.getSiteName(storage.getSiteId()));
	}
	
	@Override
	public void removeNode(StorageDescriptor storage) {
		// Java evaluates arguments left to right, so toCatNode runs before login. If the
		// conversion throws, no session is created.
		removeNode(toCatNode(storage), getSessionId());
	}

	private void removeNode(CatNode node, SessionIdentifier sessionId) {
		try {
			AddToCatJob.removeNode(node, restTemplate, sessionId.getID());
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public void updateCatalogJobNode(StorageDescriptor oldStorage, StorageDescriptor newStorage) {
		SessionIdentifier sessionId = getSessionId();
		try {
			CatNode nodeToRemove = toCatNode(oldStorage);
			CatNode nodeToAdd = toCatNode(newStorage);
			
			// The old node is removed before the new one is added. If removal throws, the add is
			// skipped, but the session is still deleted.
			AddToCatJob.removeNode(nodeToRemove, restTemplate, sessionId.getID());
			AddToCatJob.addNode(nodeToAdd, restTemplate, sessionId.getID(), siteDAO, true);
		} finally {
			authService.deleteSession(sessionId);
		}
	}


}
