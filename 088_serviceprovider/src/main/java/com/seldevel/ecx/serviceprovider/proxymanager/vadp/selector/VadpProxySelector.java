/*
 * Queues proxy requests from VMs and hands each one a VADP proxy from a single background thread.
 * addRequester creates a requester and returns its id. The allocator loop fails timed-out queued
 * requesters, then filters and sorts the rest by the priority rules. It asks the allocator for a
 * proxy for each in turn until one assignment succeeds. An assignment stores a cloned proxy
 * snapshot on the requester and adds the requester's stream count to the proxy's task count;
 * releaseProxy subtracts that count again and removes the requester. Callers poll retrieveProxy or
 * retrieveProxies, and a failed requester is removed once it is read.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector;

import com.seldevel.ecx.serviceprovider.proxymanager.impl.Counter;
import com.seldevel.ecx.serviceprovider.proxymanager.impl.Filter;
import com.seldevel.ecx.serviceprovider.proxymanager.impl.FilterProxyRule;
import com.seldevel.ecx.serviceprovider.proxymanager.impl.PriorityComparator;
import com.seldevel.ecx.serviceprovider.proxymanager.impl.QueuedRequestResult;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ExcludedQueuedRequestResult;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequestStatus;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequesterInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyResult;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoEnabledException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoEnabledSelectionException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoProxyAvailableBackupException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoProxyAvailableException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoProxyAvailableHotaddException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyAllocator;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyVadpProxies;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyRequesterInfoDstVsnap;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyRequesterInfoSrcVmware;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class VadpProxySelector {
    
    /**
     * Pause between allocation rounds, taken once a round of passes assigns nothing.
     */
    private static final int PROXY_SELECTOR_INTERVAL_SECONDS 	= 10;
        
    private static final Logger                                 logger              = LoggerFactory.getLogger(VadpProxySelector.class);

    @Autowired
    private VadpProxyVadpProxies                                vadpProxies;

    @Autowired
    private VadpProxyAllocator                                  vadpProxyAllocator;

    @Value("${vadp.proxy.proxywaittime}")
    private String                       waitTimeInMinutes;
    /**
     * Timeout for queued requests, derived from waitTimeInMinutes in init; it stays 0 if that
     * value cannot be parsed.
     */
    private long                         waitTimeInMillis   = 0;
    /**
     * waiting requests are added to this list
     */
    private List<VadpProxyRequester>                        requesters          = new CopyOnWriteArrayList<VadpProxyRequester>();
    
    /**
     * It scans requesters and enabled proxies and allocates proxies to requesters whenever new requester or proxy is available
     */
    private final ExecutorService                           executor            = Executors.newSingleThreadExecutor();
    /**
     * Counts sleeps so that an alive message is logged every 60 rounds, which is at least 10
     * minutes apart.
     */
    private int                                             debugLogCount     = 0;
    /**
     * criteria for sorting the requester list for allocating proxies
     */
    private final List<FilterProxyRule<VadpProxyRequester>>    priorityRules       = new ArrayList<FilterProxyRule<VadpProxyRequester>>();

    @PostConstruct
    public void init() {
        // start proxy allocator
        executor.submit(this::proxyAllocator);
        logger.info("PROXYALLOCATOR started");
        
        try {
            // Converts minutes to milliseconds; for example, "5" gives 300000. A null, blank or
            // non-numeric value is caught here and leaves the timeout at 0.
            waitTimeInMillis = 1000*60*Long.parseLong(waitTimeInMinutes.trim());
        } catch(Exception e) {
           logger.info("did not specify wait time");
        }
        // filtering and priority rules for queued requesters
        priorityRules.add(new HostFilterProxyRule("host", VadpProxyRequester.PROPERTY_HOST, "OP_LIMIT", null));
        priorityRules.add(new FilterProxyRule("action_restore", VadpProxyRequester.PROPERTY_ACTION, "OP_EQ", VadpProxyRequester.VALUE_ACTION_RESTORE));
        priorityRules.add(new FilterProxyRule("action_adhoc", VadpProxyRequester.PROPERTY_ACTION, "OP_EQ", VadpProxyRequester.VALUE_ACTION_BACKUP_ADHOC));
        priorityRules.add(new FilterProxyRule("storage_count", VadpProxyRequester.PROPERTY_STORAGE, "OP_COUNT_ASC", null));
        priorityRules.add(new FilterProxyRule("created", ProxyRequester.PROPERTY_CREATED, "OP_COMPARE", null));
    }

    @PreDestroy
    private void shutdown() {
        // shutdownNow interrupts the allocator thread, and the loop ends on the interrupt flag.
        executor.shutdownNow();
    }
    
    /**
     * Runs passes until one assigns nothing, then sleeps 10 s. Exceptions are only logged, so the
     * thread keeps running until it is interrupted.
     */
    private void proxyAllocator() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Each pass assigns at most one requester, so passes repeat until one returns
                // false.
                while (allocateProxyToRequester()) {}
            } catch (Exception e) {
                logger.info("exception in calling allocateProxyToRequester() ", e);
            }
            try {
                
                Thread.sleep(1000 * PROXY_SELECTOR_INTERVAL_SECONDS);
                debugLogCount++;
                if(debugLogCount == 60) {
                	logger.info("proxyAllocator is alive");
                	debugLogCount = 0;
                }
            } catch (final InterruptedException ie) {
                // Restores the interrupt flag that sleep cleared, so the while condition ends the
                // loop.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Runs one pass and returns true only when a proxy was assigned to exactly one requester.
     * Requesters excluded by the filters get a status. Requesters tried before the assigned one,
     * which could not be served, are skipped or failed.
     */
    private boolean allocateProxyToRequester() {
        
        // Timed-out requesters are marked FAILED first, so they are no longer queued and drop out
        // of the priority list.
        dequeueInvalidRequesters();
        if (requesters.size() == 0) {
            return false;
        }
        // get list of all requesters filtered for queued state and sorted highest priority first
        QueuedRequestResult<VadpProxyRequester> qrr  = getQueuedRequestInPriorityOrder();
        List<VadpProxyRequester>             queuedRequests          = qrr.getIncluded();
        List<ExcludedQueuedRequestResult<VadpProxyRequester>> excludedRequests = qrr.getExcluded();
        for (ExcludedQueuedRequestResult<VadpProxyRequester> eqrr : excludedRequests) {
            // A filter result without a status falls back to a generic Skipped status.
            ProxyRequestStatus status = eqrr.getStatus() != null ? eqrr.getStatus() : new ProxyRequestStatus.Skipped();
            skipRequester(eqrr.getRequester().getId(), status);
        }

        if (queuedRequests.isEmpty()) {
            return false;
        }

        Set<VadpProxyInfo> proxies = vadpProxies.getEnabledVadpProxies();
        // With no enabled proxies, the thread blocks here for 5 minutes when the refresher is off,
        // or otherwise for the refresher's own sleep in seconds. It then reads the set once more
        // and goes on even if the set is still empty.
        if (proxies.size() == 0) {
        	int sleep;
        	if(vadpProxies.isRefresherEnabled() == false) {
        		sleep = 5 * 60;
        		logger.info("vadpProxies refresher is not enabled. Selector will wait for 5 mins and try again");
        	} else {
        		sleep = vadpProxies.getSleep();
        		logger.info("vadpProxies refresher is enabled but there are no enabled proxies. selector will wait for " + sleep +" secs and try again");
        	}
        	try {
        		Thread.sleep(sleep*1000);
        	} catch(final InterruptedException ie) {
        	        Thread.currentThread().interrupt();
        	}
        	proxies = vadpProxies.getEnabledVadpProxies();
        }
        // All proxies count as busy when each one's task count has reached its max allowed cores.
        // This only sets a status on every requester; allocation is still attempted.
        boolean allProxyTaken = allProxyTaken(proxies);
        if (allProxyTaken) {
            logger.info("all enabled proxies are busy for all sites");
        }
        Iterator<VadpProxyRequester> requesterIterator = queuedRequests.iterator();
        // This local string shadows the requesters list field; it only collects name:state pairs
        // for the debug log.
        String requesters = "";
        boolean isAllocated = false;
        while (requesterIterator.hasNext()) {
            VadpProxyRequester requester = requesterIterator.next();
            requesters += (requester.getName() + ":" + requester.getState() + "; ");
            if (allProxyTaken) {
                requester.setStatus(new ProxyRequestStatus.AllProxiesBusy());
            }
            VadpProxyInfo proxy = null;
            try {
                // allocateProxy either returns a proxy or throws. A skip keeps the requester's
                // state, so it is tried again on the next pass. A fail sets FAILED, so the
                // requester leaves the queue.
                proxy = vadpProxyAllocator.allocateProxy(requester, proxies);
                assign(requester.getId(), proxy, requester.getInitiatorId());
                isAllocated = true;
            } catch(VadpProxyNoProxyAvailableException| VadpProxyNoProxyAvailableHotaddException nae) {           
                skipRequester(requester.getId(), new ProxyRequestStatus.NoProxyAvailable());
                continue;
            } catch(VadpProxyNoEnabledException nee) {           
                failRequester(requester.getId(), new ProxyRequestStatus.NoEnabledProxySite(nee.getSiteName()));
                continue;
            } catch(VadpProxyNoEnabledSelectionException nee) {           
                failRequester(requester.getId(), new ProxyRequestStatus.NoEnabledProxySite(nee.getProxyName()));
                continue;
            } catch (VadpProxyNoProxyAvailableBackupException nee) {
                failRequester(requester.getId(), new ProxyRequestStatus.NoProxyAvailableBackupException(nee.getSiteName()));
                continue;
            } catch (XSBException e) {
                failRequester(requester.getId(), new ProxyRequestStatus.Unknown(e));
                continue;
            }
            // assign to one
            break;
        }
        logger.debug(requesters);
        return isAllocated;
    }
    
    /**
     * Runs without the list monitor; the copy-on-write list can be iterated while other threads
     * add or remove requesters.
     */
    private void dequeueInvalidRequesters() {
    
        requesters.stream()
            .filter(requester -> requester.isQueued() && requester.isTimedOut(waitTimeInMillis))
            .forEach(requester -> {
                requester.setState("FAILED", new ProxyRequestStatus.RequestTimeout(waitTimeInMillis));
            });
    
    }
    
    /**
     * Exclusion result whose status reports a host, the current session count and the limit.
     */
    public static class HostFilteredQueuedRequestResult extends ExcludedQueuedRequestResult<VadpProxyRequester> {
        public HostFilteredQueuedRequestResult(VadpProxyRequester requester, String host, int count, int limit) {
            super(requester, new ProxyRequestStatus.HostTooManySessions(host, count, limit));
        }
    }


    public static class HostFilterProxyRule extends FilterProxyRule<VadpProxyRequester> {
        
        public HostFilterProxyRule(String name, String property, String op, Object value) {
            super(name, property, op, value);
        }

        @Override
        public HostFilteredQueuedRequestResult isFiltered(VadpProxyRequester requester, Counter counter) {
            // A null result from the limit check means the requester passes this rule.
            OpLimitFilterResult result = isFilteredOpLimit(requester, this, counter);
            if (result == null) {
                return null;
            }
            // The host reported is the requester's hypervisor management server id, not its host
            // property.
            return new HostFilteredQueuedRequestResult(requester, requester.getHypervisorManagementServerId(), result.getCount(), result.getLimit());
        }
    }
    
    /**
     * Builds the Counter over every requester in the list, assigned and failed ones included, but
     * filters and sorts only the queued ones. Returns the filter result with its included list
     * sorted in place.
     */
    public QueuedRequestResult<VadpProxyRequester> getQueuedRequestInPriorityOrder() {
        List<VadpProxyRequester> queued = new LinkedList<VadpProxyRequester>();
        List<VadpProxyRequester> all = new ArrayList<>(requesters);
        all.stream()
            .filter(requester -> requester.isQueued())
            .forEach(requester -> { queued.add(requester); });
        Counter counter = new Counter(priorityRules, all);
        QueuedRequestResult<VadpProxyRequester> result = Filter.filter(queued, priorityRules, counter);
        Collections.sort(result.getIncluded(), new PriorityComparator(this.priorityRules, counter));
        return result;
    }
    
    /**
     * Clones the proxy so that the requester keeps its own snapshot, tagged with its id. If the
     * requester was removed in the meantime, nothing is assigned and the proxy's task count is
     * left unchanged.
     */
    private void assign(String requesterId, VadpProxyInfo proxy, String requesterInitiatorId) {
        VadpProxyInfo proxySnapshot = proxy.clone();
        
        if (proxySnapshot == null) {
            throw new XSBException("failed to clone proxy");
        }
        proxySnapshot.setRequesterId(requesterId);
        synchronized (requesters) {
            VadpProxyRequester requester = getRequester(requesterId);
            if (requester != null) {
                //update the requester with proxy
            	requester.setProxy(proxySnapshot);
                requester.setState("ASSIGNED", 
                        new ProxyRequestStatus.AssignedToProxy(proxy.getDisplayName(), proxy.getId()));
                // Adds the requester's stream count to the proxy's task count and returns the new
                // total. releaseProxy subtracts the same value, so the two calls must stay paired.
                int tasksAssigned = vadpProxies.updateVadpProxyTasksAssigned(proxy.getId(), requester.getVmdkConcurrentCount());
                logger.info(String.format(
                        "%s proxy %s (%s) assigned to requester %s (%s). TasksAdded=%d, Tasks=%d, Cores=%d", 
                        requester.getInitiatorId(),
                        proxy.getName(), 
                        proxy.getIpAddr(), 
                        requester.getName(), 
                        requester.getId(), 
                        requester.getVmdkConcurrentCount(),
                        tasksAssigned,
                        proxy.getMaxAllowedCores()));
            } else {
                logger.info(String.format("%s requester (%s) has been removed. proxy %s (%s) not assigned to it",
                        requesterInitiatorId, requesterId, proxy.getName(), proxy.getIpAddr()));
            }
        }
    }

    /**
     * Subtracts the requester's stream count from its proxy's task count, then removes the
     * requester. An unknown id does nothing, and a requester without a proxy is removed without
     * changing any count.
     */
    public void releaseProxy(String requesterId) {
        //remove requester and update
        synchronized (requesters) {
            VadpProxyRequester requester = getRequester(requesterId);
            if (requester != null) {
                VadpProxyInfo proxy = (VadpProxyInfo) requester.getProxy();
                if (proxy != null) {
                    int tasksAssigned = vadpProxies.updateVadpProxyTasksAssigned(proxy.getId(), -requester.getVmdkConcurrentCount());
                    logger.info(String.format("proxy %s (%s) released by requester %s (%s). TasksRemoved=%d, Tasks=%d, Cores=%d", 
                            proxy.getName(), proxy.getIpAddr(), requester.getName(), requester.getId(), requester.getVmdkConcurrentCount(), tasksAssigned, proxy.getMaxAllowedCores()));
                }
                removeRequester(requesterId);
            }
        }
    }

    /**
     * True only when the set is non-empty and every proxy's task count is at least its max allowed
     * cores. For example, 4 cores with 4 tasks counts as taken, but 4 cores with 3 tasks does not.
     */
    private boolean allProxyTaken(Collection<VadpProxyInfo> proxies) {
        if (proxies.isEmpty()) {
            return false;
        }
        for (VadpProxyInfo proxy : proxies) {
            if (proxy.getMaxAllowedCores() > proxy.getTasksAssigned()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Casts the source and destination to the info types imported here, so other types throw
     * ClassCastException. Returns the new id, uniqueId_initiatorId. Adding the same pair twice
     * leaves two entries with one id, and lookups then find only one of them.
     */
    public String addRequester(ProxyRequesterInfo requesterInfo) {
        VadpProxyRequesterInfoSrcVmware requesterInfoSource = (VadpProxyRequesterInfoSrcVmware)requesterInfo.getSource();
        VadpProxyRequesterInfoDstVsnap requesterInfoDestination = (VadpProxyRequesterInfoDstVsnap)requesterInfo.getDestination();
        int concurrent = requesterInfoSource.getConcurrent();
        Map<String, VdiskInfo> disks = requesterInfoSource.getDisks();
        Map<String,Map<String,String>> rules = requesterInfo.getRules();
        Map<String,Map<String,String>> proxySelection = requesterInfo.getProxySelection();
        Set<String> vsnapIps = requesterInfoDestination.getVsnapIps();
        String hypervisorManagementServerId = requesterInfoSource.getHypervisorManagementServerId();
        String action = requesterInfoSource.getAction();
        String host = requesterInfoSource.getHypervisorHostId();
        Integer hostThreshold = requesterInfoSource.getHostThreshold();
        VadpProxyRequester requester = new VadpProxyRequester(requesterInfo.getUniqueId(), requesterInfo.getInitiatorId(), concurrent, disks, hypervisorManagementServerId, vsnapIps, proxySelection, rules, requesterInfo.getName(), action, host, hostThreshold, requesterInfoSource.getStorageVolIds());
        requesters.add(requester);
        logger.info(String.format("added vm %s to requester list: vmUuid: %s, jobSessionId: %s, requesterId: %s", requesterInfo.getName(), requesterInfo.getUniqueId(), requesterInfo.getInitiatorId(), requester.getId()));
        return requester.getId();
    }

    /**
     * Reports by state. ASSIGNED returns the proxy snapshot. FAILED returns the status and removes
     * the requester, so a second read throws. Any other state returns just the status, for the
     * caller to poll again. An unknown id throws XSBException.
     */
    public ProxyResult retrieveProxy(String requesterId) {
               
        VadpProxyRequester proxyRequester = requesters.stream()
                .filter(o -> requesterId.equals(o.getId()))
                .findAny()
                .orElse(null);
        if (proxyRequester == null) {
            throw new XSBException(String.format("no proxy requester found for requesterId %s", requesterId));        
        }
        if ("ASSIGNED".equals(proxyRequester.getState())) {
            
        	ProxyInfo proxy = proxyRequester.getProxy();
            if (proxy != null) {
                return new ProxyResult(proxy, proxyRequester.getStatus());
            } else if ("RELEASED".equals(proxyRequester.getState())) {
                throw new XSBException(String.format("proxy requester state has been released for requesterId %s", requesterId));
            } else {
                throw new XSBException(String.format("proxy requester has inconsistent state for requesterId %s", requesterId));
            }
        } else if ("FAILED".equals(proxyRequester.getState())) {
            
            removeRequester(requesterId); 
            
            return new ProxyResult(null, proxyRequester.getStatus());
        } else {
            return new ProxyResult(null, proxyRequester.getStatus());       
        }
        
    }

    /**
     * Collects one result per id. An XSBException for one id becomes an Unknown status for that id
     * instead of failing the whole batch, and duplicate ids keep the last result.
     */
    public Map<String,ProxyResult> retrieveProxies(String[] requesterIds) {
        Map<String,ProxyResult> proxies = new HashMap<String,ProxyResult>();
        for (String requesterId : requesterIds) {
            try {
                ProxyResult proxyResult = retrieveProxy(requesterId);
                proxies.put(requesterId, proxyResult);
            } catch (XSBException e) {
                proxies.put(requesterId, new ProxyResult(null, new ProxyRequestStatus.Unknown(e)));
            }
        }
        return proxies;
    }

    private void removeRequester(String requesterId) {
        // The list monitor is reentrant, so releaseProxy can call this while it already holds it.
        synchronized (requesters) {
            
            VadpProxyRequester requester = getRequester(requesterId);
            if (requester != null) {
                requesters.remove(requester);
                String msg = String.format("removed vm %s from requester list: vmUuid: %s, jobSessionId: %s", requester.getName(), requester.getUniqueId(), requester.getInitiatorId());
                logger.info(msg);
            }
        }
    }

    /**
     * Sets the FAILED state, so the requester leaves the queue and its status is handed out on the
     * next retrieveProxy.
     */
    private void failRequester(String requesterId, ProxyRequestStatus status) {
        synchronized (requesters) {
            VadpProxyRequester requester = getRequester(requesterId);
            if (requester != null) {
                requester.setState("FAILED", status);
                String msg = String.format("failed to allocate proxy to vm %s. vmUuid: %s, jobSessionId: %s. reason: %s", requester.getName(), requester.getUniqueId(), requester.getInitiatorId(), status.getMessage());
                logger.info(msg);
            }
        }
    }
    
    /**
     * Only sets the status and leaves the state as it was, so a queued requester is tried again on
     * the next pass.
     */
    private void skipRequester(String requesterId, ProxyRequestStatus status) {
        synchronized (requesters) {
            VadpProxyRequester requester = getRequester(requesterId);
            if (requester != null) {
                ProxyRequestStatus priorStatus = requester.getStatus();
                requester.setStatus(status);
                if (priorStatus == null || priorStatus.getClass() != status.getClass()) { // hide repeats
                    String msg = String.format("skipped allocating proxy for vm %s. vmUuid: %s, jobSessionId: %s. reason: %s", requester.getName(), requester.getUniqueId(), requester.getInitiatorId(), status.getMessage());
                    logger.info(msg);
                }
            }
        }

    }
    /**
     * Linear search that returns null for an unknown id, or any one match if ids repeat.
     */
    private VadpProxyRequester getRequester(String requesterId) {
        return requesters.stream()
        .filter(o -> requesterId.equals(o.getId()))
        .findAny()
        .orElse(null);
    }
    
    public int getRequestersCount(){
    	return requesters.size();
    }
    
    /**
     * The iterator walks a snapshot of the copy-on-write list, so it does not see later changes
     * and does not support remove.
     */
    public Iterator<VadpProxyRequester> getRequestersIter(){
    	return requesters.iterator();
    }
}
