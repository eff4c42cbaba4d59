package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application catalog as one job session uses it: stamps job, session and provider identity onto
 * the objects before persisting them, and condenses and deletes the session's catalog objects.
 */
public class AppCatalogProviderContext implements MaintenanceProviderContext {

	private static final Logger logger = LoggerFactory.getLogger(AppCatalogProviderContext.class);

	private final ApplicationCatalogProvider appCatalogProvider;
	private final JobsessionContext sessionContext;
	private CatalogCondenseUtil condenseUtil;

	private static final String BASE_AND_VERSION = "BASEANDVERSION";

	public AppCatalogProviderContext(ApplicationCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
		this.appCatalogProvider = prov;
		this.sessionContext = ctx;
	}

	/** As above, with the condense helper of the session's catalog from the factory (as the CAL catalog job makes it). */
	public AppCatalogProviderContext(ApplicationCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource,
			CatalogCondenseFactory condenseFactory) {
		this(prov, ctx, messageSource);
		this.condenseUtil = condenseFactory.getCondenseUtil(ctx, prov);
	}

	/**
	 * Persists the objects as read from the provider node: job (policy snapshot id), session (the
	 * given one, else the job session's), host, site, node and unique id are set on each.
	 */
	public void persistProviderObjects(CatalogProviderId providerId, DTOProviderBase[] providerObjects, Long sessionId) {
		if ((providerObjects == null) || (providerObjects.length == 0)) {
			return;
		}
		for (DTOProviderBase obj : providerObjects) {
			obj.setJobId(sessionContext.getPolicySnapshot().getId().toString());
			obj.setSessionId(sessionId != null ? sessionId : sessionContext.getSessionId());
			obj.setHost(providerId.getHostName());
			obj.setSiteId(providerId.getSiteId());
			obj.setProviderNodeId(providerId.getNodeId());
			obj.setProviderUniqueId(providerId.getUniqueId());
			if (obj.getType() == null) {
				obj.setType(obj.getClass().getSimpleName());
			}
			obj.setUUID(null);
		}
		appCatalogProvider.create(providerObjects);
	}

	/** Keeps the newest numInstances sessions of the job's objects; the policy name is only logged. */
	public void catalogCondense(String policyName, int numInstances) {
		logger.info("Condensing application catalog of policy " + policyName + " (" + sessionContext.getPolicySnapshot().getId()
				+ ") to " + numInstances + " instance(s)");
		appCatalogProvider.catalogCondense(sessionContext.getPolicySnapshot().getId().toString(), numInstances);
	}

	/**
	 * Deletes, per object type, the job's objects of the provider nodes that this session did not
	 * catalog (nodes no longer in the job), in every older session.
	 */
	public void catalogCondenseNodesNoLongerInJob() {
		String jobId = sessionContext.getPolicySnapshot().getId().toString();
		Long sessionId = sessionContext.getSessionId();
		String jobFilter = XSBFilterWithOp.serialize(new XSBFilterWithOp[] { new XSBFilterWithOp("jobId", "=", jobId) });
		for (SupportedCatalogObject supported : appCatalogProvider.getSupportedCatalogObjects()) {
			DTOBase type = supported.getObjectClass();
			Set<String> current = new HashSet<>();
			Set<String> gone = new HashSet<>();
			for (DTOBase obj : appCatalogProvider.query(type, jobFilter, null, 0, 0, BASE_AND_VERSION)) {
				DTOProviderBase p = (DTOProviderBase) obj;
				if (sessionId.equals(p.getSessionId())) {
					current.add(p.getProviderNodeId());
				} else {
					gone.add(p.getProviderNodeId());
				}
			}
			gone.removeAll(current);
			for (String nodeId : gone) {
				logger.info("Condensing application catalog of node " + nodeId + " no longer in job " + jobId);
				appCatalogProvider.delete(type, XSBFilterWithOp.serialize(new XSBFilterWithOp[] {
						new XSBFilterWithOp("jobId", "=", jobId), new XSBFilterWithOp("providerNodeId", "=", nodeId) }),
						BASE_AND_VERSION);
			}
		}
	}

	/**
	 * Deletes the node's objects of the type that this session did not write, i.e. what an earlier
	 * session catalogued and this one no longer found.
	 */
	public void catalogObjectCondense(Class<? extends DTOProviderBase> type, String providerNodeId) {
		DTOProviderBase dto;
		try {
			dto = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create catalog object " + type.getName(), e);
		}
		appCatalogProvider.delete(dto, XSBFilterWithOp.serialize(new XSBFilterWithOp[] {
				new XSBFilterWithOp("sessionId", "<>", sessionContext.getSessionId()),
				new XSBFilterWithOp("providerNodeId", "=", providerNodeId) }), BASE_AND_VERSION);
	}

	public ApplicationCatalogProvider getCatalogProvider() {
		return appCatalogProvider;
	}

	public <T extends DTOBase> List<T> query(T dto, String filterData, String sorterData, int skipCount, int dataCount,
			String collectionCriteria) {
		return appCatalogProvider.query(dto, filterData, sorterData, skipCount, dataCount, collectionCriteria);
	}

	@Override
	public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
		appCatalogProvider.delete(obj, jsonFilterData, copyType);
	}

	/** The catalog's object types: class name to an empty instance. */
	@Override
	public Map<String, Object> getTypes() {
		Map<String, Object> m = new HashMap<>();
		for (SupportedCatalogObject supported : appCatalogProvider.getSupportedCatalogObjects()) {
			m.put(supported.getObjectClass().getClass().getName(), supported.getObjectClass());
		}
		return m;
	}

	/**
	 * Condenses the job's objects of the given types (class names) by session: with instancesToKeep
	 * the newest that many sessions stay, with noOfDays the sessions whose objects were made in the
	 * last that many days stay; the current session always stays. The objects of the other sessions
	 * are deleted; gives the ids of those sessions (newest first).
	 */
	public Long[] condenseCatalogByJobSession(String jobId, Set<String> objTypes, Long currentSessionId,
			Object userSessionId, int instancesToKeep, int noOfDays) {
		String jobFilter = XSBFilterWithOp.serialize(new XSBFilterWithOp[] { new XSBFilterWithOp("jobId", "=", jobId) });
		Map<Long, Long> sessionTimes = new HashMap<>();
		List<DTOBase> types = new java.util.ArrayList<>();
		for (SupportedCatalogObject supported : appCatalogProvider.getSupportedCatalogObjects()) {
			DTOBase type = supported.getObjectClass();
			if (objTypes == null || !objTypes.contains(type.getClass().getName())) {
				continue;
			}
			types.add(type);
			for (DTOBase obj : appCatalogProvider.query(type, jobFilter, null, 0, 0, BASE_AND_VERSION)) {
				DTOProviderBase p = (DTOProviderBase) obj;
				if (p.getSessionId() != null) {
					long time = p.getCreationTime() == null ? 0 : p.getCreationTime().getTime();
					sessionTimes.merge(p.getSessionId(), time, Math::max);
				}
			}
		}
		List<Long> sessions = new java.util.ArrayList<>(sessionTimes.keySet());
		sessions.sort(java.util.Collections.reverseOrder());
		long oldest = System.currentTimeMillis() - noOfDays * 24L * 3600 * 1000;
		List<Long> deleted = new java.util.ArrayList<>();
		for (int i = 0; i < sessions.size(); i++) {
			Long session = sessions.get(i);
			boolean keep = session.equals(currentSessionId)
					|| (instancesToKeep > 0 && i < instancesToKeep)
					|| (noOfDays > 0 && sessionTimes.get(session) >= oldest)
					|| (instancesToKeep <= 0 && noOfDays <= 0);
			if (!keep) {
				deleted.add(session);
			}
		}
		for (Long session : deleted) {
			for (DTOBase type : types) {
				appCatalogProvider.delete(type, XSBFilterWithOp.serialize(new XSBFilterWithOp[] {
						new XSBFilterWithOp("jobId", "=", jobId), new XSBFilterWithOp("sessionId", "=", session) }),
						BASE_AND_VERSION);
			}
		}
		logger.info("Condensed " + deleted.size() + " session(s) of job " + jobId + " from the application catalog");
		return deleted.toArray(new Long[0]);
	}
}
