/*
 * Grants slots on shared resources to requesters through per-queue priority queues, each drained
 * by its own daemon poller thread that admits one token at a time once the queue's throttle allows
 * it. A caller's getResourceToken pushes a token (creating the queue, its throttle and its poller
 * on first use). It then either returns at once when a callback is set, or polls the tokenResults
 * map until the poller posts the token or an exception. While a token waits for capacity it sits
 * in pendingTokensQueue; once admitted it moves to activeTokens, whose summed request counts are
 * what the throttle is measured against. Throttles come from an in-memory override map, the
 * catalog's resource-manager record, or the configured default. They are either copied whole to
 * each queue of a resource or split among requester-type queues by percentage.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.CatalogProviderResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.CatalogProviderResourceManagerFactory;
import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.ResourceManagerDTO;
import com.seldevel.ecx.serviceprovider.resourcemanager.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBLogMarker;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Subclasses supply the queue id for a request, the default requester type, resourceManagerType
 * and splitQueueByRequesterType; everything else is shared here.
 */
public abstract class ResourceManagerImpl implements ResourceManager {

	ResourceManagerImpl() {

	}

	/**
	 * Passed to each new ResourceToken's constructor; it is not read anywhere else in this class.
	 */
	@Autowired
	@Value("${resourcemanager.token.updatefrequency}")
	protected int updatefrequency;

	/**
	 * Throttle used for a resource with no override and no catalog entry; -1 is read as unlimited
	 * (Integer.MAX_VALUE).
	 */
	@Autowired
	@Value("${resourcemanager.default.throttle}")
	protected int defaultThrottle;
	
	/**
	 * Supplies catalogProvider lazily on the first getResourceToken call, since it needs this
	 * instance as an argument.
	 */
	@Autowired
	CatalogProviderResourceManagerFactory catalogProviderResourceManagerFactory;

	/**
	 * Source of dtoCatalogProvider, which reads and writes the persisted resource-manager record.
	 */
	@Autowired
	private CatalogFactory catalogFactory;
	
	/**
	 * Tokens whose requests map to the same id share one queue, and that queue's throttle and
	 * poller.
	 */
	abstract protected String getQueueId(String resourceId , RequesterType requesterType);

	final protected static Logger logger = LoggerFactory
			.getLogger(ResourceManagerImpl.class);

	/**
	 * Must be non-null before createResourceManagerRecord runs, because the catalog filter and
	 * primary key use its name.
	 */
	protected ResourceManagerType resourceManagerType = null;
	
	/**
	 * Tokens waiting to be picked up, one priority queue per queue key, ordered by ResourceToken's
	 * natural ordering; a key is added only under synchronizeObject and is not removed.
	 */
	private final ConcurrentMap<ResourceQueue, PriorityBlockingQueue<ResourceToken>> resourceQueue = new ConcurrentHashMap<>();
	/**
	 * Handoff from a poller thread to the blocked caller, keyed by token key; the caller removes
	 * the entry once it reads it.
	 */
	private final ConcurrentMap<String, TokenResult> tokenResults = new ConcurrentHashMap<>();
	/**
	 * Tokens holding a slot, per queue; the sum of their request counts is the usage compared
	 * against the throttle.
	 */
	private final ConcurrentMap<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> activeTokens = new ConcurrentHashMap<>();
	/**
	 * Tokens taken off a queue by its poller but still waiting for capacity, so cancellation and
	 * queued-token queries can still see them.
	 */
	private final ConcurrentMap<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> pendingTokensQueue = new ConcurrentHashMap<>();
	/**
	 * Current per-queue limit, rewritten by updateThrottleConfigurations whenever a queue is
	 * created or a throttle changes.
	 */
	private final ConcurrentMap<ResourceQueue, Integer> queueThrottle = new ConcurrentHashMap<>();
	/**
	 * In-memory throttle per resource id set through setThrottleThreshold; when present it
	 * overrides the catalog value.
	 */
	private final ConcurrentMap<String,Integer> globalThrottle = new ConcurrentHashMap<>();

	/**
	 * Guards the check-and-create in pushTokenToQueue so only one queue and one poller are created
	 * per new key.
	 */
	private final Object synchronizeObject = new Object();

	/*
	 * Throttle parameters of the resource manager.
	 */
	protected ResourceManagerParameters resourceManagerParameters = new ResourceManagerParameters();
	
	/**
	 * When true, each requester type gets its own queue and the global throttle is split by
	 * percentage; when false, every queue of a resource gets the full throttle.
	 */
	protected boolean splitQueueByRequesterType = false;
	
	/**
	 * Overwritten from resourceManagerParameters on each admission check when that value is
	 * non-null; otherwise it keeps its last value.
	 */
	private boolean honorGlobalThreshold = true;
	
	/**
	 * Holds either the granted token or the exception raised while obtaining it; the waiting
	 * caller checks the exception first.
	 */
	private static class TokenResult {

		private ResourceToken resourceToken;

		private XSBException exception;

		public XSBException getException() {
			return exception;
		}

		public void setException(XSBException exception) {
			this.exception = exception;
		}

		public ResourceToken getResourceToken() {
			return resourceToken;
		}

		public void setResourceToken(ResourceToken resourceToken) {
			this.resourceToken = resourceToken;
		}
	}

	/**
	 * Records tokens and their state changes in the catalog; set on first use in getResourceToken,
	 * so calls made before that see null.
	 */
	protected CatalogProviderResourceManager catalogProvider;

	/**
	 * Get Resource token in a queue.
	 */
	@Override
	public ResourceToken getResourceToken(ResourceRequest request) {
		
		// A request with a callback returns its token straight away and the poller later runs the
		// callback; without one, this thread checks tokenResults every 500 ms until the poller
		// posts a result. The token is catalogued only after it is pushed, so the poller may
		// already be examining it. An interrupt during the wait ends the loop and returns null.
		if(this.catalogProvider == null){
			this.catalogProvider = this.catalogProviderResourceManagerFactory.getCatalogProvider(this);
		}
		request.setResourceManagerType(this.resourceManagerType);
		
		String queueId = getQueueId(request.getResourceId() ,request.getRequesterType());
		
		ResourceToken resourceToken =  new ResourceToken(request, queueId,  updatefrequency, this);

		String tokenId = resourceToken.getTokenKey();
		logger.info(String.format("[%s] get resource token for requester %s (%s), for queue %s (%s). HC: %s",
                this.resourceManagerType,
                resourceToken.getRequest().getRequesterId(),
                resourceToken.getRequest().getRequesterName(),
                resourceToken.getQueue().getQueueId(),
                resourceToken.getQueue().getResourceName(),
                hashCode()));

		pushTokenToQueue(resourceToken);

		this.catalogProvider.catalog(resourceToken);

		if (resourceToken.getRequest().getResourceCallBack() != null)
			return resourceToken;

		try {
			while (true) {
				if (tokenResults.containsKey(tokenId)) {

					final TokenResult tokenResult = tokenResults
							.remove(tokenId);

					// An exception posted by the poller is rethrown to this caller instead of
					// returning a token.
					if (tokenResult.getException() != null) {

						throw tokenResult.getException();

					}
					logger.info(String.format("[%s] Obtained resource token for requester %s (%s). TokenKey: %s",
							                this.resourceManagerType,
                                             tokenResult.getResourceToken().getRequest().getRequesterId(),
                                             resourceToken.getRequest().getRequesterName(),
                                             tokenResult.getResourceToken().getTokenKey()));

                    ResourceToken token = tokenResult.getResourceToken();

					// Only a token still QUEUED is made ACTIVE here; a token the poller marked
					// CANCELLED is returned unchanged and never counts against the throttle.
					if (token.getTokenState().equals(
                                                    ResourceToken.TokenState.QUEUED)) {
						this.catalogProvider.update(token);
						token.setTokenState(ResourceToken.TokenState.ACTIVE);
						addActiveToken(token);

					}
					return token;
				} else {
					Thread.sleep(500);
				}
			}
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Release the token and queue it again.
	 */
	@Override
	public ResourceToken getResourceToken(ResourceToken resourceToken) {
		
		// Requeues an existing token under its same key: releasing it first removes it from
		// activeTokens (marking it COMPLETED in the catalog), so its request count stops counting
		// before it competes again. Unlike the request overload, this one does not catalog the
		// token again and does not update the catalog when the token becomes ACTIVE.
		releaseResourceToken(resourceToken);
		
		resourceToken.setTokenState(ResourceToken.TokenState.QUEUED);

		String tokenId = resourceToken.getTokenKey();
		logger.info(
                "[{}] get resource token "
                        + resourceToken.getRequest().getRequesterId()
                        + " for queue "
                        + resourceToken.getQueue().getQueueId()
                        + " HC "
                        + hashCode(),
				this.resourceManagerType);

		pushTokenToQueue(resourceToken);

		if (resourceToken.getRequest().getResourceCallBack() != null)
			return resourceToken;

		try {
			while (true) {
				if (tokenResults.containsKey(tokenId)) {

					final TokenResult tokenResult = tokenResults
							.remove(tokenId);

					if (tokenResult.getException() != null) {
						throw tokenResult.getException();

					}
					logger.info(
                        "[{}] Obtained resource token "
                                + tokenResult.getResourceToken().getRequest()
                                .getRequesterId()
                                + " "
                                + tokenResult.getResourceToken()
                                .getTokenKey(),
							this.resourceManagerType);

                    ResourceToken token = tokenResult.getResourceToken();

					if (token.getTokenState().equals(
                                                    ResourceToken.TokenState.QUEUED)) {
						token.setTokenState(ResourceToken.TokenState.ACTIVE);
						addActiveToken(token);

					}
					return token;
				} else {
					Thread.sleep(500);
				}
			}
		} catch (InterruptedException e) {
			return null;
		}
	}

	/* Thread for polling the queue */
	private final ExecutorService executor = Executors
			.newCachedThreadPool(new ThreadFactory() {
				// Daemon threads let the endless poller loops run without keeping the JVM alive;
				// the cached pool gives each queue a thread of its own for as long as the process
				// runs.
				@Override
				public Thread newThread(Runnable r) {
					Thread t = Executors.defaultThreadFactory().newThread(r);
					t.setDaemon(true);
					return t;
				}
			});

    /**
     * Updates throttle for each queue based on certain policies.
     *
     * @param resourceId resource Id
     * @param throttle   the global resource throttle.
     */
    private void updateQueueThrottle(String resourceId, int throttle) {
        // Only queues of this resource are examined. A queue is treated as idle only when it has
        // no active tokens of its type and its pending map exists and is empty, so a queue never
        // polled yet still counts. Example: throttle 10, a percentage of 60 for type A, and two
        // busy queues of types A and B: A gets (int)(10/100.0*60) = 6, queueCount is 2 with 1
        // matched, so B gets (10-6)/1 = 4.
        List<String> matched = new ArrayList<>();
        logger.info(
                "[{}] updating multi use queues throttle",
                this.resourceManagerType);
        int allocated = 0;
        int queueCount = 0;
        boolean activeTokensFound = false;
        boolean noActiveTokens = false;
        StringBuilder sB1 = new StringBuilder();  // track queues with no active tokens
        StringBuilder sB2 = new StringBuilder(); // track queues with tokens
        for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
                .entrySet()) {
            if (resourceId.equals(entry.getKey().getResourceId())) {
                // Looks up active tokens across every queue of the resource whose requester type
                // equals this queue's type, not only this queue's own tokens.
                Set<ResourceToken> activeTokens = getActiveTokensByResourceAndRequesterType(entry.getKey().getResourceId(), entry.getKey().getResourceType());
                ConcurrentMap<ResourceToken, ResourceToken> pendingTokens = pendingTokensQueue.get(entry.getKey());
                // does it have any active or pending tokens?
                if (activeTokens.isEmpty() && pendingTokens != null && pendingTokens.isEmpty()) {
                    // it doesn't, the queue will not be counted as part of sub division calculations
                    sB1.append(entry.getKey().getQueueId() + ", ");
                    noActiveTokens = true;
                } else {
                    activeTokensFound = true;
                    sB2.append(entry.getKey().getQueueId() + ", ");
                    // count only active queues
                    queueCount++;
                }

                for (Map.Entry<RequesterType, Integer> resourceTypeEntry : resourceManagerParameters.getResourceTypeThrottle().entrySet()) {
                    // Percentage of the global throttle, truncated toward zero: a throttle of 3 at
                    // 50 gives (int)1.5 = 1.
                    int units = (int) ((throttle / 100.0) * (resourceTypeEntry.getValue()));
                    if (entry.getKey().getResourceType().equals(resourceTypeEntry.getKey())) {
                        matched.add(entry.getKey().getQueueId());
                          logger.info(
                                "[{}] Queue " + entry.getKey().getQueueId()
                                        + " throttle " + units,
                                this.resourceManagerType);

                        queueThrottle.put(entry.getKey(), units);
                        allocated += units;
                    }
                }
            }
        }

        if (noActiveTokens) {
            logger.info(
                    "[{}] No active tokens found for queues {"
                            + sB1.toString()
                            + "}",
                    this.resourceManagerType);

        }
        if (activeTokensFound) {
            logger.info(
                    "[{}] Found active tokens found for queue {"
                            + sB2.toString()
                            + "}",
                    this.resourceManagerType);
        }
        // make sure we don't use zero
        if (queueCount == 0)
            queueCount++;

        // if there are any queues not already assigned, lets assign their share
        int remainingQueueCount = queueCount - matched.size();
        // Queues with no percentage entry share whatever the percentage entries did not allocate,
        // divided by the count of busy unmatched queues, though every unmatched queue of the
        // resource receives that share.
        if (remainingQueueCount >= 1) {
            // split what is remaining
            int remainder = (int) ((double) (throttle - allocated) / (queueCount - matched
                    .size()));
            // update unassigned queues.
            for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
                    .entrySet()) {
                if (resourceId.equals(entry.getKey().getResourceId())) {
                    if (!matched.contains(entry.getKey().getQueueId())) {
                        logger.info(
                                "[{}] Queue " + entry.getKey()
                                        .getQueueId()
                                        + " throttle "
                                        + remainder,
                                this.resourceManagerType);

                        queueThrottle.put(entry.getKey(), remainder);
                    }
                }
            }
        }
    }

	/**
	 * Reads the resource's effective global throttle and spreads it over its queues. With a
	 * throttle of 8 and splitting off, each of three queues is set to 8, so each queue may use up
	 * to 8 on its own; with splitting on, the value is first written into the catalog record and
	 * then divided by updateQueueThrottle.
	 */
	private void updateThrottleConfigurations(String resId){
		int throttle = getThrottleThreshold(resId);
		logger.info(
                "[{}] Global throttle for ID: " + resId + " is "
                        + throttle,
				this.resourceManagerType);
		if(this.splitQueueByRequesterType){
			//Update resource-manager dto with global throttle
			updataGlobalThrottleToResourceManager(resId , throttle);
			updateQueueThrottle(resId, throttle) ;
		} else {
			logger.info(
                    "[{}] Setting each queue for resource " + resId
                            + " to " + throttle,
					this.resourceManagerType);
			for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
					.entrySet()) {

				if(entry.getKey().getResourceId().equals(resId)) {
					queueThrottle.put(entry.getKey(), throttle);	
				}
			}
		}
	}

	/** Each manager's record is there from its start: the resource manager API lists them. */
	@PostConstruct
	void createResourceManagerRecord() {
		// Runs after injection, so catalogFactory is available for setCatalogProviderIfNull.
		getResourceManagerDTO();
	}

	/**
	 * Loads this manager's resource-manager record, keyed by its type, and creates it empty when
	 * the catalog has none.
	 */
	private ResourceManagerDTO getResourceManagerDTO(){
		// The record is keyed by the type name as primary key; the query takes the first result
		// returned, and the record created when none exists has no resource entries until a
		// throttle or allocation flag is stored.
		setCatalogProviderIfNull();
		final List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.name());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		List<ResourceManagerDTO> resourceManagerList = dtoCatalogProvider.query(new ResourceManagerDTO(), filter, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		ResourceManagerDTO resourceManager = null;
		if(resourceManagerList != null && resourceManagerList.size() > 0 )	{
			resourceManager = resourceManagerList.get(0);	
		}			
		if(resourceManager == null){
			resourceManager = new ResourceManagerDTO();
			resourceManager.setPrimaryKey(resourceManagerType.name());
			resourceManager.setResourceManagerType(resourceManagerType.name());
			dtoCatalogProvider.create(resourceManager);
		}
		return resourceManager;
						
	}

	/**
	 * Writes the throttle into the catalog record with a dotted path naming the resource's
	 * position in the list. When the resource is absent, the index after the loop equals the list
	 * size, so with two entries the new one is written at resources.2 along with its id and
	 * disableNewAllocation false.
	 */
	private void updataGlobalThrottleToResourceManager(String resId, int throttle){
		setCatalogProviderIfNull();
		ResourceManagerDTO resourceManagerDTO = getResourceManagerDTO() ;
		int indexOfResourceDTO = 0;
		final List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.name());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		List<ResourceManagerDTO.ResourceDTO> resourceDTOList = resourceManagerDTO.getResources();
		boolean isResourceDTOExist = false ; 
		for(ResourceManagerDTO.ResourceDTO item : resourceDTOList) {
			if(item.getResourceId().equals(resId)){	
				item.setGlobalThreshold(throttle);
				isResourceDTOExist = true ;
				Map<String, Object> valueToSet = new HashMap<String, Object>();
				valueToSet.put("resources." + indexOfResourceDTO + ".globalThreshold", throttle);
				dtoCatalogProvider.update(resourceManagerDTO, filter, valueToSet ,FilterCriteria.CollectionCriteria.BASEONLY.name() );
				break;
			} 
			indexOfResourceDTO +=1; 
		}	
		if (!isResourceDTOExist){
			Map<String, Object> valueToSet = new HashMap<String, Object>();
			valueToSet.put("resources." + indexOfResourceDTO + ".disableNewAllocation",  false);
			valueToSet.put("resources." + indexOfResourceDTO + ".globalThreshold", throttle);
			valueToSet.put("resources." + indexOfResourceDTO + ".resourceId", resId);
			dtoCatalogProvider.update(resourceManagerDTO, filter, valueToSet ,FilterCriteria.CollectionCriteria.BASEONLY.name() );
		}
		
	}
	
	/**
	 * Returns the throttle of the last queue of this resource whose requester type matches, or 0
	 * when none does; each matched queue must already have an entry in queueThrottle.
	 */
	@Override
	public int getThrottleThreshold(String resourceId, RequesterType resourceType){
		int throttle = 0;
		for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
				.entrySet()) {
			if(resourceId.equals(entry.getKey().getResourceId())){
				if(entry.getKey().getResourceType().equals(resourceType)){
					throttle = queueThrottle.get(entry.getKey());
				}
			}
		}
		return throttle;
	}
	
	/**
	 * Requires a queueThrottle entry for the queue; pushTokenToQueue sets one before starting the
	 * queue's poller.
	 */
	int getThrottleThreshold(ResourceQueue queue){
		return queueThrottle.get(queue);
	}

	@Override
	public Set<RequesterType> getRequestTypesByResourceId(String id) {
		Set<RequesterType> resourceTypes = new HashSet<RequesterType>();
		
		for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue.entrySet()) {
			if (!id.equals(entry.getKey().getResourceId()))
				continue;
			
			RequesterType requestType = entry.getKey().getResourceType();
			resourceTypes.add(requestType);
			
            BlockingQueue<ResourceToken> inputQueue = entry.getValue();

            Iterator<ResourceToken> queuedIterator = inputQueue.iterator();
            while (queuedIterator.hasNext()) {
                ResourceToken queuedToken = queuedIterator.next();
                resourceTypes.add(queuedToken.getRequest().getRequesterType());
            }
        }
		return resourceTypes;
	}

	/**
	 * Checking for the queue and creating it happen inside one synchronized block so two callers
	 * for a new key cannot both start a poller. The new key carries the request's requester type
	 * only when splitting by requester type, otherwise the subclass default. Throttles are set
	 * before pollVmFromQueue starts, so the poller finds a limit for its queue.
	 */
	private void pushTokenToQueue(ResourceToken resourceToken) {
		String queueId = resourceToken.getQueue().getQueueId();
		logger.info(
                "[{}] pushing resource token "
                        + resourceToken.getRequest().getRequesterId()
                        + " for queue "
                        + resourceToken.getQueue().getQueueId(),
				this.resourceManagerType);

		synchronized (synchronizeObject) {
			if (resourceQueue.containsKey(resourceToken.getQueue())) {
				logger.info(
                    "[{}] pushed to existing queue resource token "
                            + resourceToken.getRequest()
                            .getRequesterId()
                            + " for queue "
                            + resourceToken.getQueue()
                            .getQueueId(),
						this.resourceManagerType);

				resourceQueue.get(resourceToken.getQueue()).put(resourceToken);
			} else {
				logger.info(
                        "[{}] pushed to new queue resource token "
                                + resourceToken.getRequest()
                                .getRequesterId()
                                + " for queue "
                                + resourceToken.getQueue().getQueueId(),
						this.resourceManagerType);

				PriorityBlockingQueue<ResourceToken> resQueue = new PriorityBlockingQueue<ResourceToken>();
				RequesterType resourceType = null;
				if(this.splitQueueByRequesterType){
					resourceType = resourceToken.getRequest().getRequesterType();
				}else {
					resourceType = this.getDefaultRequesterType();
				}
				resQueue.put(resourceToken);
				ResourceQueue queue = new ResourceQueue(resourceToken.getRequest().getResourceId(),
						resourceToken.getRequest().getResourceName(),
						queueId,
						resourceType);
				resourceQueue.put(queue, resQueue);
				updateThrottleConfigurations(queue.getResourceId());
				/* When queue was added for the first time start polling it.
				 */
				pollVmFromQueue(queue);
			}
		}
	}

	/**
	 * Requester type given to every new queue when queues are not split by requester type.
	 */
	abstract RequesterType getDefaultRequesterType();
	
	/**
	 * The inner map of a queue is created once; a caller that loses the race uses the map already
	 * registered.
	 */
	private void addActiveToken(ResourceToken token) {
		// Creates the per-queue map with putIfAbsent, so concurrent first adds end up writing into
		// the same map.
		ConcurrentMap<ResourceToken, ResourceToken> tokens = activeTokens
				.get(token.getQueue());
		if (tokens == null) {
			tokens = new ConcurrentHashMap<ResourceToken, ResourceToken>();
			ConcurrentMap<ResourceToken, ResourceToken> existing = activeTokens.putIfAbsent(token.getQueue(), tokens);
			if (existing != null)
				tokens = existing;
		}
		tokens.put(token, token);
	}

	/**
	 * Only a token whose queue has an active map is marked COMPLETED and written to the catalog;
	 * tokens of other queues are left untouched.
	 */
	private void removeActiveToken(ResourceToken token) {
		ConcurrentMap<ResourceToken, ResourceToken> tokens = activeTokens
				.get(token.getQueue());
		if (tokens != null) {
			token.setTokenState(ResourceToken.TokenState.COMPLETED);
			this.catalogProvider.update(token);
			tokens.remove(token);
		}

	}

	/**
	 * Returns early on interrupt without restoring the thread's interrupt flag, so loops that call
	 * it keep running.
	 */
	public static void sleep(long mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException t) {
		}
	}

	/**
	 * Sums request counts rather than counting tokens: two active tokens with counts 2 and 3 give
	 * 5.
	 */
	private int getActiveRequestCount(ResourceQueue queue) {
		int activeResources = 0;
		ConcurrentMap<ResourceToken, ResourceToken> tokens = activeTokens
				.get(queue);

		if (tokens == null)
			return 0;

		for (Iterator<ResourceToken> resourceTokenIter = tokens.keySet()
				.iterator(); resourceTokenIter.hasNext();) {

			ResourceToken token = resourceTokenIter.next();
			
			activeResources +=token.getRequest().getRequestCount();
		}
		return activeResources;
	}

	/*
	 * Wait briefly for an active token of the same resource.
	 */
	private boolean waitActive(ResourceToken inputToken) {
		// Returns as soon as an ACTIVE token of the same resource is in this queue's active map,
		// or after 21 rounds of 100 ms (about 2.1 s). The result is true on every path and the
		// poller does not use it; the call only delays the poller so the blocked caller, which
		// checks every 500 ms, can add its token to activeTokens before the next token is measured
		// against the throttle.
		int count = 0;
		do {
			ConcurrentMap<ResourceToken, ResourceToken> tokens = activeTokens
					.get(inputToken.getQueue());
			if (tokens != null) {
				for (Iterator<ResourceToken> resourceTokenIter = tokens
						.keySet().iterator(); resourceTokenIter.hasNext();) {

					ResourceToken token = resourceTokenIter.next();
					if (token.getRequest().getResourceId()
							.equals(inputToken.getRequest().getResourceId())) {
						if (token.getTokenState().equals(
								ResourceToken.TokenState.ACTIVE)) {
							logger.info(
                                    "[{}] return active token "
                                            + token.getRequest()
                                            .getRequesterId(),
									this.resourceManagerType);

							return true;
						}
					}
				}
			}
			count++;
			sleep(100);
		} while (count <= 20);
		return true;
	}

	/**
	 * Besides checking the given token, sweeps the whole queue: any waiting token whose job cancel
	 * was requested or which is marked CANCELLED is marked CANCELLED, posted to tokenResults and
	 * removed, so its blocked caller returns without waiting its turn. Any exception, such as a
	 * missing queue, is logged and reported as no cancellation.
	 */
	private boolean checkForCancellation(ResourceToken token) {

		BlockingQueue<ResourceToken> inputQueue = null;

		try {
			inputQueue = resourceQueue.get(token.getQueue());

			Iterator<ResourceToken> queuedIterator = inputQueue.iterator();

			boolean hasToken = false;

			StringBuilder sb = new StringBuilder();
			while (queuedIterator.hasNext()) {
				ResourceToken queuedToken = queuedIterator.next();
				if (JobAndTaskContextUtils.isJobCancelRequested(queuedToken
						.getTaskContext())
						|| queuedToken.getTokenState().equals(
								ResourceToken.TokenState.CANCELLED)) {

					hasToken = true;

					sb.append(queuedToken.getRequest().getRequesterName()
							+ ", ");

					queuedToken.setTokenState(ResourceToken.TokenState.CANCELLED);
					TokenResult tokenResult = new TokenResult();
					tokenResult.setResourceToken(queuedToken);
					tokenResults.put(queuedToken.getTokenKey(), tokenResult);
					inputQueue.remove(queuedToken);
				}
			}

			if (hasToken) {
				logger.info(
                    "[{}] Removing queued tokens {" + sb.toString()
                            + " from queue",
						resourceManagerType);

			}

			// A cancelled token gets a result holding the token itself with no exception, so the
			// caller receives it in CANCELLED state.
			if (JobAndTaskContextUtils.isJobCancelRequested(token
					.getTaskContext())
					|| token.getTokenState().equals(
							ResourceToken.TokenState.CANCELLED)) {
				token.setTokenState(ResourceToken.TokenState.CANCELLED);
				TokenResult tokenResult = new TokenResult();
				tokenResult.setResourceToken(token);
				tokenResults.put(token.getTokenKey(), tokenResult);
				return true;
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_GET_QUEUE_ERROR.toString(),
					new Object[] { resourceManagerType,
							token.getQueue().getQueueId(), e.getMessage() });
		}
		return false;

	}

	/**
	 * Blocks the poller until the token may proceed, checking every 10 s. With splitting on,
	 * throttles are recomputed first because the set of busy queues may have changed.
	 */
	private void getResourceTokenFromQueue(ResourceToken token) {

		int activeCount = 0;

		int threshold = 0;
		
		String queueId = token.getQueue().getQueueId();
		
		if (this.splitQueueByRequesterType) {
            updateThrottleConfigurations(token.getQueue().getResourceId());
        }

		while (true) {

			// Cancellation is checked before capacity so a cancelled token leaves even while the
			// queue is full.
			if (checkForCancellation(token))
				break;
			activeCount = getActiveRequestCount(token.getQueue());

			if (resourceManagerParameters.isHonorGlobalThreshold() != null)
				this.honorGlobalThreshold = resourceManagerParameters
						.isHonorGlobalThreshold();

			threshold = getThrottleThreshold(token);
			logger.info(
				String.format(
					"[%s] getting token from queue: %s, active: %s, threshold: %s, requesterName: %s, requestId: %s",
					token.getResourceManagerType(), 
					queueId == null ? "null" : queueId, 
					activeCount, 
					threshold,
					token.getRequest().getRequesterName(),
					token.getRequest().getRequesterId()));
			// When honoring the global threshold with split queues, the whole resource must also
			// have spare streams, so one type's queue cannot admit work while other types have
			// used up the global limit.
			if (this.honorGlobalThreshold && this.splitQueueByRequesterType) {
				if (getAvailableStreamCount(token.getRequest().getResourceId()) == 0) {
					sleep(10000);
					continue;
				}
			}
			// Admission looks only at current usage, so a token with a request count of 2 admitted
			// at 3 of 4 brings usage to 5.
			if (activeCount < threshold) {
				break;
			}
			sleep(10000);
		}
	}

	/**
	 * Called only by the queue's poller thread, so the check-then-put does not race with another
	 * add for the same queue. The new map's key is built with the request's own requester type
	 * rather than taken from the token's queue.
	 */
	private void addToPending(ResourceToken resourceToken) {

		// Create the pending map of the queue on first use.
		if (!pendingTokensQueue.containsKey(resourceToken.getQueue())) {
			ConcurrentMap<ResourceToken, ResourceToken> pendingTokens = new ConcurrentHashMap<>();
			pendingTokens.put(resourceToken, resourceToken);
			ResourceQueue queue = new ResourceQueue(resourceToken.getRequest().getResourceId(), 
					resourceToken.getRequest().getResourceName(),
					resourceToken.getQueue().getQueueId(),
					resourceToken.getRequest().getRequesterType());

			pendingTokensQueue.put(queue, pendingTokens);
		} else {

			ConcurrentMap<ResourceToken, ResourceToken> pendingTokens = pendingTokensQueue
					.get(resourceToken.getQueue());
			pendingTokens.put(resourceToken, resourceToken);
		}

	}

	/**
	 * Called once the token is admitted or cancelled; it then shows as neither queued nor pending.
	 */
	private void removeFromPending(ResourceToken resourceToken) {
		if (pendingTokensQueue.containsKey(resourceToken.getQueue())) {
			ConcurrentMap<ResourceToken, ResourceToken> pendingTokens = pendingTokensQueue
					.get(resourceToken.getQueue());
			logger.info("[{}] remove from pending queue", resourceManagerType);

			pendingTokens.remove(resourceToken);
		}
	}

	/**
	 * One task per queue, looping for the life of the process: take the best token, mark it
	 * pending, wait for capacity or cancellation, then either activate it and start its callback
	 * or post its result for the waiting caller. The queue is processed one token at a time, so a
	 * token waiting for capacity holds up every token behind it in the same queue.
	 */
	private void pollVmFromQueue(final ResourceQueue queue) {
		Future<?> t = executor.submit(new Runnable() {
			@Override
			public void run() {

				logger.info(
					"[{}] Starting queue for " + queue.getQueueId() + "  "
							+ Thread.currentThread().getId(),
					resourceManagerType);

				BlockingQueue<ResourceToken> inputQueue = null;

				try {
					inputQueue = resourceQueue.get(queue);
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_GET_QUEUE_ERROR.toString(),
							new Object[] { resourceManagerType,
									queue.getQueueId(), e.getMessage() });

					return;
				}
				if (inputQueue == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_GET_QUEUE.toString(),
							new Object[] { resourceManagerType,
									queue.getQueueId() });
					return;
				}
				while (true) {

					TokenResult tokenResult = new TokenResult();
					final ResourceToken resourceInput;

					try {
						// take() blocks until a token arrives; an interrupt is logged and followed
						// by a 10 s pause before trying again.
						resourceInput = inputQueue.take();
					} catch (InterruptedException e) {
						logger.info(
							"[{}] Unable to get token will retry "
									+ e.getMessage(),
							resourceManagerType);

						sleep(10000);
						continue;
					}
					addToPending(resourceInput);
					inputQueue = resourceQueue.get(queue);
					Iterator<ResourceToken> queuedIterator = inputQueue
							.iterator();
					while (queuedIterator.hasNext()) {
						ResourceToken queuedToken = queuedIterator.next();
						logger.info(
                            "[{}] Queued item " + queuedToken.getTokenKey()
                                    + " name "
                                    + queuedToken.getRequest()
                                    .getRequesterName(),
								resourceManagerType);

					}
					try {

						// Tags this thread's log output with the token's job session id while the
						// token is handled.
						if (resourceInput.getJobSessionId() != null) {
							MDC.put(XSBLogMarker.JOBSESSIONID.name(),
									resourceInput.getJobSessionId());
						}

						logger.info(
                                "[{}] Getting token for "
                                        + resourceInput.getTokenKey(),
                                resourceManagerType);

						getResourceTokenFromQueue(resourceInput);
						removeFromPending(resourceInput);

						// Callback tokens are activated here by the poller, because no caller is
						// waiting in getResourceToken to do it; the callback thread later releases
						// the token.
						if (resourceInput.getRequest().getResourceCallBack() != null) {

							if (resourceInput
									.getTokenState()
									.equals(ResourceToken.TokenState.QUEUED)) {
								try {
									resourceInput
											.setTokenState(ResourceToken.TokenState.ACTIVE);
									addActiveToken(resourceInput);

									logger.info(
										"[{}] updating catalog",
										resourceManagerType);

									catalogProvider.update(resourceInput);

									logger.info(
										"[{}] updated catalog",
										resourceManagerType);

								} catch (Exception e) {

									LogUtil.jobLog(
										logger,
										LogUtil.LogType.ERROR,
										null,
										LogMessages.RESOURCE_MANAGER_CATALOG_UPDATE_EXCEPTION
												.toString(),
										new Object[] { resourceManagerType,
												e.getMessage() });
								}
							}
							try {
								executeCallBack(resourceInput, 0);
							} catch (InterruptedException e) {
								LogUtil.jobLog(
									logger,
									LogUtil.LogType.ERROR,
									null,
									LogMessages.RESOURCE_MANAGER_CALLBACK_EXCEPTION
											.toString(),
									new Object[] { resourceManagerType,
											e.getMessage() });
							}
						} else {
							logger.info(
								"[{}] Populating token result for "
										+ resourceInput.getTokenKey(),
								resourceManagerType);

							tokenResult.setResourceToken(resourceInput);
						}
					} catch (XSBException e) {
						LogUtil.jobLog(
							logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.TOKEN_RESULT_EXCEPTION.toString(),
							new Object[] { resourceManagerType, e.getMessage() });

						// The exception goes into the same result object, so the waiting caller
						// rethrows it.
						tokenResult.setException(e);

					}

					// Only tokens without a callback need a posted result; for them the poller
					// then pauses in waitActive before taking the next token.
					if (resourceInput != null
							&& resourceInput.getRequest()
									.getResourceCallBack() == null) {

						tokenResults.put(resourceInput.getTokenKey(),
								tokenResult);
						waitActive(resourceInput);
					}
				}
			}
		});
		logger.info(
			"[{} resource manager] Completed futures " + t.hashCode(),
			resourceManagerType);
	}

	public ResourceManagerType getResourceManagerType() {
		return resourceManagerType;
	}

	/*
	 * Remove the token from active. We have used the entire resource.
	 */
	@Override
	public void releaseResourceToken(ResourceToken resourceToken) {

		// A null token is ignored; otherwise the token is removed from the active map of its queue
		// and marked COMPLETED in the catalog.
		if (resourceToken == null)
			return;

		removeActiveToken(resourceToken);
	}

	/**
	 * Scans active tokens of every queue of the resource, keeping those whose requester type
	 * matches; the returned set is a new copy.
	 */
	@Override
	public Set<ResourceToken> getActiveTokensByResourceAndRequesterType(String id, RequesterType resourceType) {

		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

        for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
                .entrySet()) {
            ResourceQueue queue = entry.getKey();
            if (queue.getResourceId().equals(id)) {

                ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
                        .getValue();

                Iterator<ResourceToken> queuedIterator = inputQueue
                        .keySet().iterator();
                while (queuedIterator.hasNext()) {
                    ResourceToken queuedToken = queuedIterator.next();
                    if(resourceType.equals(queuedToken.getRequest().getRequesterType())){
                        queuedTokens.add(queuedToken);
                    }
                }
            }
        }
		return queuedTokens;
	}

	/**
	 * Copies every active token of the resource's queues into a new set.
	 */
	@Override
	public Set<ResourceToken> getActiveTokens(String id) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

        for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
                .entrySet()) {
            ResourceQueue queue = entry.getKey();
            if (queue.getResourceId().equals(id)) {

                ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
                        .getValue();

                Iterator<ResourceToken> queuedIterator = inputQueue
                        .keySet().iterator();
                while (queuedIterator.hasNext()) {
                    ResourceToken queuedToken = queuedIterator.next();
                    queuedTokens.add(queuedToken);
                }
            }
        }
		return queuedTokens;
	}

	/**
	 * Total request count of active tokens across all queues of the resource, the usage compared
	 * with the global throttle.
	 */
	@Override
	public int getTokenStreamCount(String id) {
		int streamCount = 0;
		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
				.entrySet()) {
			ResourceQueue queue = entry.getKey();
			if (queue.getResourceId().equals(id)) {

				ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
						.getValue();

				Iterator<ResourceToken> queuedIterator = inputQueue.keySet()
						.iterator();
				while (queuedIterator.hasNext()) {
					ResourceToken queuedToken = queuedIterator.next();
					streamCount += queuedToken.getRequest().getRequestCount();
				}
			}
		}
		return streamCount;
	}

	/**
	 * Floors the result at 0: a throttle of 5 with usage 6 reports 0, not -1; with an unlimited
	 * throttle (Integer.MAX_VALUE) subtracting usage stays within range.
	 */
	@Override
	public int getAvailableStreamCount(String id) {
		int streamCount = getTokenStreamCount(id);
		int throttle = getThrottleThreshold(id);
		int availableCount = throttle - streamCount;
		return availableCount < 0 ? 0 : availableCount;
	}

	/**
	 * Filters active tokens of the resource by job id; every active token must carry a job id,
	 * since equals is called on it.
	 */
	@Override
	public Set<ResourceToken> getActiveTokensByResourceAndJob(String id,
			String jobId) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

        for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
                .entrySet()) {
            ResourceQueue queue = entry.getKey();
            if (queue.getResourceId().equals(id)) {

                ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
                        .getValue();

                Iterator<ResourceToken> queuedIterator = inputQueue
                        .keySet().iterator();
                while (queuedIterator.hasNext()) {
                    ResourceToken queuedToken = queuedIterator.next();
                    if (queuedToken.getJobId().equals(jobId))
                        queuedTokens.add(queuedToken);
                }
            }
        }
		return queuedTokens;
	}

	/**
	 * Like the resource-and-job query, but over the active tokens of every queue of every
	 * resource.
	 */
	@Override
	public Set<ResourceToken> getActiveTokensByJob(String jobId) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
				.entrySet()) {
			ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
					.getValue();

			Iterator<ResourceToken> queuedIterator = inputQueue.keySet()
					.iterator();
			while (queuedIterator.hasNext()) {
				ResourceToken queuedToken = queuedIterator.next();
				if (queuedToken.getJobId().equals(jobId))
					queuedTokens.add(queuedToken);
			}
		}

		return queuedTokens;
	}

	/**
	 * Filters active tokens of all queues by job session id.
	 */
	@Override
	public Set<ResourceToken> getActiveTokensByJobSession(String jobSessionId) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
				.entrySet()) {
			ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
					.getValue();

			Iterator<ResourceToken> queuedIterator = inputQueue.keySet()
					.iterator();
			while (queuedIterator.hasNext()) {
				ResourceToken queuedToken = queuedIterator.next();
				if (queuedToken.getJobSessionId().equals(jobSessionId))
					queuedTokens.add(queuedToken);
			}
		}

		return queuedTokens;
	}

	/**
	 * Gathers tokens still waiting in queues and tokens taken but pending capacity, both filtered
	 * by requester type; the set drops any token seen in both.
	 */
	@Override
	public Set<ResourceToken> getQueuedTokensByResourceAndRequestorType(String id , RequesterType resourceType) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

        for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
                .entrySet()) {
            ResourceQueue queue = entry.getKey();
            if (queue.getResourceId().equals(id)) {
                BlockingQueue<ResourceToken> inputQueue = entry.getValue();
                Iterator<ResourceToken> queuedIterator = inputQueue.iterator();
                while (queuedIterator.hasNext()) {
                    ResourceToken queuedToken = queuedIterator.next();
                    if (resourceType.equals(queuedToken.getRequest().getRequesterType()))
                        queuedTokens.add(queuedToken);
                }
            }
        }

		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : pendingTokensQueue.entrySet()) {

			ResourceQueue queue = entry.getKey();
			if(queue.getResourceId().equals(id)){
				ConcurrentMap<ResourceToken, ResourceToken> pendingQueue = entry.getValue();
				Iterator<ResourceToken> pendingQueueIterator = pendingQueue.keySet().iterator();
				while(pendingQueueIterator.hasNext()){

					ResourceToken queuedToken = pendingQueueIterator.next();
					if (resourceType.equals(queuedToken.getRequest().getRequesterType())) {
						queuedTokens.add(queuedToken);
					}

				}
			}
		}
		return queuedTokens;
	}
	
	/**
	 * Same two sources as the requester-type query, filtered by job id instead.
	 */
	@Override
	public Set<ResourceToken> getQueuedTokensByJob(String id , String jobId) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

        for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
                .entrySet()) {
            ResourceQueue queue = entry.getKey();
            if (queue.getResourceId().equals(id)) {
                BlockingQueue<ResourceToken> inputQueue = entry.getValue();
                Iterator<ResourceToken> queuedIterator = inputQueue.iterator();
                while (queuedIterator.hasNext()) {
                    ResourceToken queuedToken = queuedIterator.next();
                    if (queuedToken.getJobId().equals(jobId))
                        queuedTokens.add(queuedToken);
                }
            }
        }

		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : pendingTokensQueue.entrySet()) {

			ResourceQueue queue = entry.getKey();
			if(queue.getResourceId().equals(id)){
				ConcurrentMap<ResourceToken, ResourceToken> pendingQueue = entry.getValue();
				Iterator<ResourceToken> pendingQueueIterator = pendingQueue.keySet().iterator();
				while(pendingQueueIterator.hasNext()){

					ResourceToken queuedToken = pendingQueueIterator.next();
					if (queuedToken.getJobId().equals(jobId))
						queuedTokens.add(queuedToken);

				}
			}
		}
		return queuedTokens;
	}

	/**
	 * Every token of the resource that is not yet active, whether still in a queue or held by a
	 * poller waiting for capacity.
	 */
	@Override
	public Set<ResourceToken> getQueuedTokens(String id) {
		Set<ResourceToken> queuedTokens = new HashSet<ResourceToken>();

        for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
                .entrySet()) {
            ResourceQueue queue = entry.getKey();
            if (queue.getResourceId().equals(id)) {
                BlockingQueue<ResourceToken> inputQueue = entry.getValue();
                Iterator<ResourceToken> queuedIterator = inputQueue.iterator();
                while (queuedIterator.hasNext()) {
                    ResourceToken queuedToken = queuedIterator.next();
                    queuedTokens.add(queuedToken);
                }
            }
        }

		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : pendingTokensQueue.entrySet()) {

			ResourceQueue queue = entry.getKey();
			if (queue.getResourceId().equals(id)) {
				ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry
						.getValue();

				Iterator<ResourceToken> queuedIterator = inputQueue.keySet()
						.iterator();
				while (queuedIterator.hasNext()) {
					ResourceToken queuedToken = queuedIterator.next();
					queuedTokens.add(queuedToken);
				}
			}
		}
		return queuedTokens;
	}

	/**
	 * Connection to the catalog named "recovery", opened on first use by setCatalogProviderIfNull.
	 */
	private DTOCatalogProvider dtoCatalogProvider ; 

	/**
	 * Lazy and unsynchronized: two threads arriving together may each connect, the later
	 * assignment winning.
	 */
	private void setCatalogProviderIfNull(){
		if(dtoCatalogProvider == null) {
			Catalog catalog = this.catalogFactory.getCatalog("recovery", null);
			this.dtoCatalogProvider = catalog.connect(null);
		}
		
	}
	
	/**
	 * Locates the resource's entry by its list position and writes the flag through a dotted path.
	 * A new entry is written at the next index with an unlimited globalThreshold
	 * (Integer.MAX_VALUE), so adding the flag does not limit the resource.
	 */
	@Override
	public void  setDisableNewAllocation(String id , boolean disableNewAllocation) {
		setCatalogProviderIfNull();
		ResourceManagerDTO resourceManagerDTO = getResourceManagerDTO() ;
		final List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.name());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		
		int indexOfResourceDTO = 0;
		List<ResourceManagerDTO.ResourceDTO> resourceDTOList = resourceManagerDTO.getResources();
		boolean isResourceDTOExist = false ; 
		for(ResourceManagerDTO.ResourceDTO item : resourceDTOList) {
			if(item.getResourceId().equals(id)){				
						item.setDisableNewAllocation(disableNewAllocation);
						isResourceDTOExist = true ;
						Map<String, Object> valueToSet = new HashMap<String, Object>();
						valueToSet.put("resources." + indexOfResourceDTO + ".disableNewAllocation", disableNewAllocation);
						dtoCatalogProvider.update(new ResourceManagerDTO(), filter, valueToSet ,FilterCriteria.CollectionCriteria.BASEONLY.name() );
						break;
			} 
			indexOfResourceDTO +=1; 
		}	
		if (!isResourceDTOExist) {
			Map<String, Object> valueToSet = new HashMap<String, Object>();
			valueToSet.put("resources." + indexOfResourceDTO + ".disableNewAllocation", disableNewAllocation);
			valueToSet.put("resources." + indexOfResourceDTO + ".resourceId", id);
			valueToSet.put("resources." + indexOfResourceDTO + ".globalThreshold", Integer.MAX_VALUE);
			dtoCatalogProvider.update(resourceManagerDTO, filter, valueToSet ,FilterCriteria.CollectionCriteria.BASEONLY.name() );
	
		}
	}

	/**
	 * Reads a fresh copy of the catalog record each call; a resource without an entry reports
	 * false.
	 */
	@Override
	public boolean isDisableNewAllocation(String id) {
		boolean disableNewAllocation = false;
		ResourceManagerDTO resourceManagerDTO = getResourceManagerDTO() ;
		List<ResourceManagerDTO.ResourceDTO> resourceDTOList = resourceManagerDTO.getResources();
		for(ResourceManagerDTO.ResourceDTO item : resourceDTOList ){
			if (item.getResourceId().equals(id)){
				disableNewAllocation = item.isDisableNewAllocation();
				break;
			}
		}
		return disableNewAllocation;
	}
	
	/**
	 * -1 means unlimited and is stored as Integer.MAX_VALUE. The value goes only into the
	 * in-memory override, which getThrottleThreshold prefers over the catalog, and queue throttles
	 * are recomputed at once.
	 */
	@Override
	public void  setThrottleThreshold(String id, int throttle) {
		if(throttle == -1) {
			throttle = Integer.MAX_VALUE;	
			logger.info("setting throttle for {}:id "+ id +" to "+ throttle , resourceManagerType);
		}			
		
		globalThrottle.put(id,throttle);
		
		updateThrottleConfigurations(id);
	}

	/**
	 * Resolution order: the in-memory override if set, else the catalog entry for the resource,
	 * else the configured default. -1 from any source becomes Integer.MAX_VALUE, so a default of
	 * -1 with no entry yields unlimited.
	 */
	@Override
	public int getThrottleThreshold(String id) {
		int throttle = defaultThrottle;
		if (defaultThrottle == -1) {
			throttle = Integer.MAX_VALUE;
		}
		if (globalThrottle.get(id) == null) {
			ResourceManagerDTO resourceManagerDTO = getResourceManagerDTO();	
			List<ResourceManagerDTO.ResourceDTO> resourceDTOList = resourceManagerDTO.getResources();
			for (ResourceManagerDTO.ResourceDTO item : resourceDTOList) {
				if (item.getResourceId().equals(id)) {
					throttle = item.getGlobalThreshold();
					break;
				}
			}
		} else {
			throttle = globalThrottle.get(id);
		}
		if (throttle == -1) {
			throttle = Integer.MAX_VALUE;
		}
		return throttle;
	}
	
	/**
	 * Replaces the parameters wholesale; the next admission check and throttle split read the new
	 * percentages and honor flag.
	 */
	@Override
	public void updateParameters(ResourceManagerParameters resourceParam){
		this.resourceManagerParameters = resourceParam;
	}

	/**
	 * Cancel tokens for job session tasks.
	 */
	@Override
	public void cancel(String jobSessionId) {

		// Only marks tokens CANCELLED; removing them and posting results to waiting callers is
		// left to each queue's poller, in checkForCancellation or when it next reaches the token.
		// Active tokens are left alone.
		logger.info("Cancelling jobSessionId " + jobSessionId);

		StringBuilder sb1 = new StringBuilder();
		boolean markedToken = false;

		/* Mark all the queue tokens of the current job sessions as cancelled */
		for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue
				.entrySet()) {

			BlockingQueue<ResourceToken> inputQueue = entry.getValue();

			Iterator<ResourceToken> queuedIterator = inputQueue.iterator();
			while (queuedIterator.hasNext()) {
				ResourceToken queuedToken = queuedIterator.next();

				if (queuedToken.getJobSessionId().equals(jobSessionId)) {
					markedToken = true;

					sb1.append(queuedToken.getRequest().getRequesterId() + ", ");

					queuedToken.setTokenState(ResourceToken.TokenState.CANCELLED);
				}
			}
		}
		if (markedToken)
			logger.info(
					"[{}] Marking queued token " + sb1.toString()
							+ " as cancelled", resourceManagerType);

		StringBuilder sB = new StringBuilder();

		markedToken = false;

		// Pending tokens are each held by a poller waiting for capacity, which checks for
		// cancellation on every 10 s round.
		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : pendingTokensQueue
				.entrySet()) {

			ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry.getValue();

			Iterator<ResourceToken> queuedIterator = inputQueue.keySet()
					.iterator();
			while (queuedIterator.hasNext()) {

				ResourceToken queuedToken = queuedIterator.next();

				if (queuedToken.getJobSessionId().equals(jobSessionId)) {
					markedToken = true;

					queuedToken.setTokenState(ResourceToken.TokenState.CANCELLED);
					sB.append(queuedToken.getRequest().getRequesterId() + ", ");
				}

			}
		}

		if (markedToken)
			logger.info(
					"[{}] Marking pending token " + sB.toString()
							+ " as cancelled", resourceManagerType);
	}

	/**
	 * Drops the session's active tokens straight from the active maps through the iterator,
	 * without setting a state or writing the catalog as releaseResourceToken does.
	 */
	@Override
	public void releaseResourceTokens(String jobSessionId) {

		/* Remove all active locks for this jobsession */
		for (Map.Entry<ResourceQueue, ConcurrentMap<ResourceToken, ResourceToken>> entry : activeTokens
				.entrySet()) {
			ConcurrentMap<ResourceToken, ResourceToken> inputQueue = entry.getValue();

			Iterator<ResourceToken> queuedIterator = inputQueue.keySet()
					.iterator();
			while (queuedIterator.hasNext()) {
				ResourceToken queuedToken = queuedIterator.next();
				if (queuedToken.getJobSessionId().equals(jobSessionId))
					queuedIterator.remove();
			}
		}
	}

	/**
	 * Starts a separate thread for the callback and returns without waiting for it, so the poller
	 * can go on to the next token.
	 */
	public void executeCallBack(ResourceToken token, long timeout)
			throws InterruptedException {

		CallBackupWorker  callback = new CallBackupWorker(token);

		try {
			logger.info("[{}] execute callback", resourceManagerType);
			callback.start();

		} catch (Exception any) {
			callback.interrupt();
			Thread.currentThread().interrupt();
			throw any;
		}

	}
	
	/**
	 * Runs one token's callback on its own thread; the token keeps its slot until the callback
	 * returns or fails.
	 */
	private class CallBackupWorker extends Thread  {

		private final ResourceToken token;

		private CallBackupWorker(ResourceToken token) {
			this.token = token;
		}

		/**
		 * Releasing after the callback, even on failure, frees the slot; the COMPLETED state set
		 * afterwards applies even when the token had no active map entry to remove.
		 */
		@Override
		public void run() {
			try {
				ResourceCallBackResult result = token.getRequest()
						.getResourceCallBack().execute();

				token.getRequest().setResourceCallBackResult(result);
			} catch (Exception e) {
				LogUtil.jobLog(
						logger,
						LogUtil.LogType.ERROR,
						null,
						LogMessages.RESOURCE_MANAGER_EXCEPTION_CALLBACK
								.toString(),
						new Object[] { resourceManagerType, e.getMessage() });

			}
			releaseResourceToken(token);
			token.setTokenState(ResourceToken.TokenState.COMPLETED);
		}
	}
	
	/**
	 * Same value as getResourceManagerType, returned through the interface.
	 */
	@Override
	public ResourceManagerType getType() {
		return this.resourceManagerType;
	}
	
	/**
	 * Builds one Resource per queue key from its id and name; queues of one resource collapse only
	 * as far as Resource equality allows.
	 */
	@Override
	public Set<Resource> getResources() {
		Set<Resource> ids = new HashSet<>();
		for (Map.Entry<ResourceQueue, PriorityBlockingQueue<ResourceToken>> entry : resourceQueue.entrySet()) {
			ResourceQueue queue = entry.getKey();
			ids.add(new Resource(queue.getResourceId(), queue.getResourceName()));
		}
		return ids;
	}
}
