/*
 * Makes callers wait in line, one line per selection URL, for a proxy chosen by the VADP proxy
 * service. A caller of getCandidateProxy wraps its request in a ProxyInput. It then adds a signal
 * token and the input to a restore or backup queue for the URL, and polls proxyResults until its
 * id shows up. The first time a URL's queues are created, one worker task is started for that URL.
 * The worker takes a token, serves restore inputs before backup inputs and asks vadpMicroService
 * for a candidate. It passes a snapshot of the inputs still waiting, and stores the proxy or the
 * exception under the input's id. Queue entry and exit times and a RUNNING status are written to
 * the job's resource summary per VM UUID.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyUpdater;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyCandidateException;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBLogMarker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;

public class ProxyAllocator {

	private final static Logger logger = LoggerFactory.getLogger(ProxyAllocator.class);

	@Autowired
	private VadpProxyMicroService vadpMicroService;

	@Autowired
	private JobObserverHandler jobObserverHandler;

	/**
	 * Backup inputs waiting, keyed by selection URL. This map is always filled together with
	 * vadpQueueRestore, so the worker finds both queues for its URL.
	 */
	private final ConcurrentMap<String, BlockingQueue<ProxyInput>> vadpQueueBackup = new ConcurrentHashMap<>();
	/**
	 * Results keyed by ProxyInput id. The worker writes each entry and the waiting caller removes
	 * it.
	 */
	private final ConcurrentMap<String, ProxyResult> proxyResults = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, BlockingQueue<ProxyInput>> vadpQueueRestore = new ConcurrentHashMap<>();
	/**
	 * One "proxy" token is added per enqueued input. The worker blocks on this queue rather than
	 * on the input queues, so it can choose between restore and backup once a token arrives.
	 */
	private final ConcurrentMap<String, BlockingQueue<String>> vadpQueueSignal = new ConcurrentHashMap<>();
	/**
	 * Guards the check-then-create of the per-URL queues, so only one worker is submitted for each
	 * URL.
	 */
	private Object lock = new Object();	

	/**
	 * Holds either a proxy or an exception. If the service throws anything other than
	 * XSBException, both stay null and the caller gets a null proxy.
	 */
	private static class ProxyResult {
		private JSONObject proxy;
		private XSBException exception;

		/**
		 * @return the exception
		 */
		public XSBException getException() {
			return exception;
		}

		/**
		 * @param exception
		 *            the exception to set
		 */
		public void setException(XSBException exception) {
			this.exception = exception;
		}

		/**
		 * @return the proxy
		 */
		public JSONObject getProxy() {
			return proxy;
		}

		/**
		 * @param proxy
		 *            the proxy to set
		 */
		public void setProxy(JSONObject proxy) {
			this.proxy = proxy;
		}
	}

	/**
	 * One pending selection request. Its random id is the key the caller and the worker use to
	 * meet in proxyResults.
	 */
	public static class ProxyInput {
		private String id;
		private String sessionId;
		private VadpProxyUpdater updater;
		private VmInfo vmInfo;
		List<Map<String, Object>> vadpProxies;
		private String jobSessionId;

		public ProxyInput(String sessionId, VadpProxyUpdater updater, VmInfo vmInfo, List<Map<String, Object>> vadpProxies, String jobSessionid) {
			super();
			this.sessionId = sessionId;
			this.updater = updater;
			this.vmInfo = vmInfo;
			this.vadpProxies = vadpProxies;
			this.jobSessionId = jobSessionid;
			// A fresh UUID keeps two requests for the same VM apart.
			setId(UUID.randomUUID().toString());
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public VadpProxyUpdater getUpdater() {
			return updater;
		}

		public void setUpdater(VadpProxyUpdater updater) {
			this.updater = updater;
		}

		public VmInfo getVmInfo() {
			return vmInfo;
		}

		public void setVmInfo(VmInfo vmInfo) {
			this.vmInfo = vmInfo;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<Map<String, Object>> getVadpProxies() {
			return vadpProxies;
		}

		public void setVadpProxies(List<Map<String, Object>> vadpProxies) {
			this.vadpProxies = vadpProxies;
		}

		public String getJobSessionId() {
			return jobSessionId;
		}

		public void setJobSessionId(String jobSessionId) {
			this.jobSessionId = jobSessionId;
		}

		@Override
		public String toString() {
			// Reads vmInfo directly, so the input must carry a VmInfo before it is logged.
			return String.format("vm: %s Id: %s vmGroupId: %s JobSessionId: %s", vmInfo.getVmName(), id, vmInfo.getVmGroupId(), jobSessionId);
		}
	}
	
	

	/**
	 * Worker threads are daemons, so their endless loops do not keep the JVM alive. The cached
	 * pool gives each submitted per-URL worker its own thread.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = Executors.defaultThreadFactory().newThread(r);
			t.setDaemon(true);
			return t;
		}
	});

	@PostConstruct
	public void init() {

	}

	/**
	 * Blocks until the worker answers, polling every 500 ms. An XSBException from the service is
	 * rethrown here. An invalid URL makes pushVmToQueue throw VadpProxyCandidateException before
	 * any polling starts. An interrupt returns null.
	 */
	public JSONObject getCandidateProxy(String selectionUrl, List<Map<String, Object>> vadpProxies, String sessionId, VadpProxyUpdater updater,
			VmInfo vmInfo, String jobSessionId) {
		ProxyInput proxyInput = new ProxyInput(sessionId, updater, vmInfo, vadpProxies, jobSessionId);
		// add the vmInfo to local queue first, and wait for response
		String id = proxyInput.getId();
		pushVmToQueue(selectionUrl, proxyInput);
		try {
			while (true) {
				// Only this caller ever removes its own id, so containsKey followed by remove
				// cannot lose the entry.
				if (proxyResults.containsKey(id)) {
					ProxyResult proxyResult = proxyResults.remove(id);
					if (proxyResult.getException() != null) {
						throw proxyResult.getException();
					}
					logger.info("Get " + proxyInput + " from: " + selectionUrl);
					return proxyResult.getProxy();
				} else {
					Thread.sleep(500); // half second
				}
			}
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Wait for the queue to process and then pass the output to the
	 * correspending caller
	 * 
	 * @param selectionUrl
	 */

	private void pollVmFromQueue(final String selectionUrl) {
		// TODO: not sure when to stop the thread, or how to retry in case of
		// failures
		executor.submit(new Runnable() {
			// Runs forever for one URL. pushVmToQueue creates the signal queue and both input
			// queues before submitting this task, so the lookups below find them.
			public void run() {
				logger.info("Starting get vadp proxy thread for " + selectionUrl);
				BlockingQueue<ProxyInput> inputQueueBackup = null;
				BlockingQueue<ProxyInput> inputQueueRestore = null;
				BlockingQueue<String> inputQueueSignal = null;
				try {
						inputQueueSignal = vadpQueueSignal.get(selectionUrl);						
						inputQueueBackup = vadpQueueBackup.get(selectionUrl);
						inputQueueRestore = vadpQueueRestore.get(selectionUrl);
						
				} catch (Exception e) {
					logger.error(LogUtil.getMessage(null, LogMessages.FAILED_GET_PROXY_INPUT_QUEUE , new Object[] { selectionUrl, e.getMessage() }));
					
					return;
				}
				if (inputQueueBackup != null && inputQueueRestore != null) {
					while (true) {
						ProxyResult proxyResult = new ProxyResult();
						ProxyInput proxyInput = null;
						String signal = null;
						JSONObject candidateProxy = null;
						try {
							// Give priority to the restore queue
							signal = inputQueueSignal.take();
							// Restore requests are taken ahead of backup requests whenever both
							// are waiting.
							if ((signal != null) && (inputQueueRestore.peek() != null)) {								
								proxyInput = inputQueueRestore.poll();															
							}
							else if ((signal != null) && (inputQueueBackup.peek() != null)) {								
								proxyInput = inputQueueBackup.poll();	
							}
							else {
								//push signal again and wait. signal and another thread has already been pull from the queue.
								inputQueueSignal.put("proxy");
								// A token can arrive before its input, because pushVmToQueue adds
								// the token first. The token is put back and the worker retries
								// after 2 seconds.
								Thread.sleep(2000);
								continue;
							}	
							 
							// Records the queue end time and RUNNING status for the VM, then logs
							// the new queue sizes.
							setVmsSummaryInfo(proxyInput, false);							
							printLobLogMessages(proxyInput, selectionUrl, false);
						} catch (InterruptedException e) {
							// An interrupt never ends the worker. It pauses 10 seconds and goes
							// back to waiting for a token.
							logger.info("Get vadp proxy thread for " + selectionUrl + "was interrupted: " + e.getMessage() + ".  Will retry in 10 seconds.");
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e1) {
							}
							continue;
						}
						// restore queue first and then backup queue
						ProxyInput[] queuedVMsRestore = inputQueueRestore.toArray(new ProxyInput[0]);
						ProxyInput[] queuedVMsBackup = inputQueueBackup.toArray(new ProxyInput[0]);
						ProxyInput[] queuedVMs = new ProxyInput[queuedVMsRestore.length + queuedVMsBackup.length];	
						System.arraycopy(queuedVMsRestore, 0, queuedVMs, 0, queuedVMsRestore.length);
						System.arraycopy(queuedVMsBackup, 0, queuedVMs, queuedVMsRestore.length, queuedVMsBackup.length);
						try {
							if (proxyInput.getJobSessionId() != null) {
								// MDC is thread-local, so the job session id must be set on this
								// worker thread for the service's log lines.
								MDC.put(XSBLogMarker.JOBSESSIONID.name(), proxyInput.getJobSessionId());
							}
							logger.info(String.format("Get vadp proxy for %s in %s", proxyInput, selectionUrl));
							candidateProxy = vadpMicroService.getCandidateProxy(selectionUrl, proxyInput.getVadpProxies(),
									proxyInput.getSessionId(), proxyInput.getUpdater(), proxyInput.getVmInfo(), queuedVMs);
							proxyResult.setProxy(candidateProxy);
						} catch (XSBException e) {
							proxyResult.setException(e);

						} catch (Exception e) {
							// this shouldn't happen
							logger.info("", e);
						}
						if(proxyInput!=null)
							proxyResults.put(proxyInput.getId(), proxyResult);
					}
				} else {
					logger.error(LogUtil.getMessage(null, LogMessages.FAILED_GET_PROXY_INPUT_QUEUE , new Object[] { selectionUrl }));
				}
			}
		});
	}

	/**
	 * Add the object to local queue
	 * 
	 * @param selectionUrl
	 * @param proxyInput
	 */
	private void pushVmToQueue(final String selectionUrl, final ProxyInput proxyInput) {
		// Tags this caller thread's log lines with the job session before the queue logging below.
		if (proxyInput.getJobSessionId() != null) {
			MDC.put(XSBLogMarker.JOBSESSIONID.name(), proxyInput.getJobSessionId());
		}

		logger.info("Push vm " + proxyInput + " to : " + selectionUrl);
		String url = selectionUrl;
		boolean isSiteUrl;
		boolean isVadpUrl;
		// The URL's path must contain "api/site" or "api/vadp". For example, a path /api/vadp/...
		// is accepted, while /other is rejected by the throw below.
		try {
			isSiteUrl = isSiteUrl(url);
		} catch (Exception e) {
			isSiteUrl = false;
		}
		try {
			isVadpUrl = isVadpUrl(url);
		} catch (Exception e) {
			isVadpUrl = false;
		}
		if (!(isSiteUrl) && !(isVadpUrl)) {
			throw new VadpProxyCandidateException("Invalid SelectionUrl: " + selectionUrl);
		}
		try {
			// Every check and creation of the maps happens under one lock, so two first requests
			// for a URL cannot both start a worker.
			synchronized (lock) {
				//Add signal "proxy" to queue
				if (vadpQueueSignal.containsKey(url)) {
					// Exactly one token is added per input. This balances the single take the
					// worker makes for each input.
					vadpQueueSignal.get(url).put("proxy");					
				} else {
					BlockingQueue<String> vmQueue = new LinkedBlockingQueue<>();
					vmQueue.put("proxy");					
					vadpQueueSignal.put(selectionUrl, vmQueue);

				}
				
				//Add the proxyInput to the backup OR restore queue depending upon whether the proxy is restore or backup
				setVmsSummaryInfo(proxyInput, true);
				// Inputs whose VmInfo is flagged as restore go to the restore queue. Inputs
				// without a VmInfo, or not flagged, go to the backup queue.
				if (proxyInput != null && proxyInput.getVmInfo() != null && proxyInput.getVmInfo().isRestore()) {

					if (vadpQueueRestore.containsKey(url)) {
						vadpQueueRestore.get(url).put(proxyInput);					
						printLobLogMessages(proxyInput, selectionUrl, true);
					} else {
						BlockingQueue<ProxyInput> vmQueue = new LinkedBlockingQueue<>();
						vmQueue.put(proxyInput);
						vadpQueueRestore.put(selectionUrl, vmQueue);
						
						//Put empty backup queue so that we do not get null pointer exception, while fetching the queue
						if (!vadpQueueBackup.containsKey(url)) {
							BlockingQueue<ProxyInput> vmQueueBackup = new LinkedBlockingQueue<>();
							vadpQueueBackup.put(selectionUrl, vmQueueBackup);						
						}
						printLobLogMessages(proxyInput, selectionUrl, true);
						// Starts the URL's worker only here, on the first creation. Later inputs
						// find the queue and are simply added.
						pollVmFromQueue(selectionUrl);

					}

				} else {
					if (vadpQueueBackup.containsKey(url)) {
						vadpQueueBackup.get(url).put(proxyInput);						
						printLobLogMessages(proxyInput, selectionUrl, true);
					} else {
						BlockingQueue<ProxyInput> vmQueue = new LinkedBlockingQueue<>();
						vmQueue.put(proxyInput);
						vadpQueueBackup.put(selectionUrl, vmQueue);
						//Put empty restore queue so that we do not get null pointer exception, while fetching the queue
						if (!vadpQueueRestore.containsKey(url)) {
							BlockingQueue<ProxyInput> vmQueueRestore = new LinkedBlockingQueue<>();
							vadpQueueRestore.put(selectionUrl, vmQueueRestore);						
						}

						printLobLogMessages(proxyInput, selectionUrl, true);
						// Same single worker start as the restore branch. A URL first seen with a
						// backup already has an empty restore queue, so a later restore input
						// never starts a second worker.
						pollVmFromQueue(selectionUrl);
					}
				}

			}
		} catch (InterruptedException e) {
			// ignored
		} catch (Exception e) {
			// ignored, not rethrown
		}
	}

	/**
	 * Writes job log lines only when the input has a job session id. Each line carries the VM name
	 * and the current backup and restore queue sizes. A RuntimeException becomes a warning, so
	 * logging never breaks the queue flow.
	 */
	private void printLobLogMessages(ProxyInput proxyInput, String selectionUrl, boolean isEnterQueue) {
		try {
		if (proxyInput.getJobSessionId() != null) {
			MDC.put(XSBLogMarker.JOBSESSIONID.name(), proxyInput.getJobSessionId());

			BlockingQueue<ProxyInput> inputQueueBackup =  vadpQueueBackup.get(selectionUrl);
			BlockingQueue<ProxyInput> inputQueueRestore =  vadpQueueRestore.get(selectionUrl);

			if (isEnterQueue) {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.VM_ENTERS_WAITING_QUEUE.toString(), new Object[] { proxyInput.getVmInfo().getVmName(),
						String.valueOf(inputQueueBackup.size()), String.valueOf(inputQueueRestore.size()) });
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.VM_DEPARTS_FROM_WAITING_QUEUE.toString(), new Object[] { proxyInput.getVmInfo().getVmName(),
						String.valueOf(inputQueueBackup.size()), String.valueOf(inputQueueRestore.size()) });
			}
		}
		} catch (RuntimeException e) {
			logger.warn("Could not write queue job log for " + selectionUrl, e);
		}
	}

	/**
	 * The job key joins job id and job session id, for example job 12 and session 34 give "12_34".
	 * The job is registered with the observer handler if needed, and the VM is registered by UUID.
	 * The start call sets the name and queue time, and the end call sets the end time and RUNNING
	 * status. Failures are logged and do not stop queuing.
	 */
	private void setVmsSummaryInfo(ProxyInput proxyInput, boolean isQueueStart) {
		try {
		String jobKey = "";
		
		if (proxyInput != null && proxyInput.getVmInfo() != null) {
			jobKey = proxyInput.getVmInfo().getJobId() + "_" + proxyInput.getVmInfo().getJobSessionId();
		}		
		// register the job on ResourceSummaryObserver 
		if(proxyInput.getVmInfo() != null && proxyInput.getVmInfo().getJobSessionId() != null) {	
			if(!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
				jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);				
			}
		
		}
		// The per-VM summary needs a job session id and a UUID. Without either, only the job
		// registration above can happen.
		if (proxyInput.getVmInfo() != null && proxyInput.getVmInfo().getJobSessionId() != null && proxyInput.getVmInfo().getUuid() != null) {
			ResourceSummaryObserver vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
			VmInfo vmInfo = proxyInput.getVmInfo();
			proxyInput.getVadpProxies();			
			// register each item's summary by VM-UUID				
			if (!vmSummaryObserver.isResourceSummaryInfoRegistered(vmInfo.getUuid())) {
				vmSummaryObserver.registerResourceSummaryInfo(vmInfo.getUuid());
			}
			if (isQueueStart) {					
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_NAME, vmInfo.getVmName());								
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VM_BACKUP_QUEUE_TIME, System.currentTimeMillis());
				
			}
			else {
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VM_BACKUP_QUEUE_END_TIME, System.currentTimeMillis());
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.RUNNING.toString());
				
			}
		}
		} catch (RuntimeException e) {
			logger.warn("Could not update VM queue summary", e);
		}
	}

	/**
	 * Null or empty input gives false, and a malformed URL is logged and gives false. The check is
	 * a substring match on the path, so "/x/api/siteinfo" also matches "api/site".
	 */
	private static boolean isUrlPath(String stringUrl, String path) {
		if (stringUrl == null || stringUrl.isEmpty()) {
			return false;
		}
		try {
			URL url = new URL(stringUrl);
			if (url.getPath().contains(path)) {
				return true;
			} else {
				return false;
			}
		} catch (MalformedURLException e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	private static boolean isSiteUrl(String url) {
		// Accepts any URL whose path contains "api/site", using the substring rule of isUrlPath.
		return isUrlPath(url, "api/site");
	}

	private static boolean isVadpUrl(String url) {
		// Accepts any URL whose path contains "api/vadp", using the substring rule of isUrlPath.
		return isUrlPath(url, "api/vadp");
	}
}
