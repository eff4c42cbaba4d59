/*
 * Queues manual log flushes for the databases under one parent, with one flush per app server that
 * holds their log backups. flushLog reads the parent's log backup records through LogBackupHelper,
 * fetches each distinct app server through RestApiUtils, and groups that server's database records
 * by instance into a FlushLogInput. Each input goes to a LogBackupRunner on a shared pool, so
 * flushLog returns once the work is queued, not when the flushes finish.
 */
package com.seldevel.ecx.api.application.logbackup;

import com.seldevel.ecx.api.application.httpprovider.RestApiUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FlushLogInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogBackupHandler implements DisposableBean {
	@Autowired
	private LogBackupHelper logBackupHelper;

	@Autowired
	private RestApiUtils restApiUtils;

	/**
	 * Five threads serve the runners from all calls; extra runners wait in the pool's unbounded
	 * queue.
	 */
	private Executor executor = Executors.newFixedThreadPool(5);

	@Override
	public void destroy() {
		// shutdown refuses new runners but lets queued and running ones finish, and it does not
		// wait for them.
		if (executor instanceof ExecutorService) {
			((ExecutorService) executor).shutdown();
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(LogBackupHandler.class);
	
	public void flushLog(String sessionId, String appType, String parentId, String databaseId) {
		if (databaseId == null) {
			logger.info("Start [" + appType + "] flush log for databases on [" + parentId + "]");
		} else {
			logger.info("Start [" + appType + "] flush log for database [" + databaseId + "] on [" + parentId + "]");
		}

		List<String> parentPks = new ArrayList<>();
		parentPks.add(parentId);
		List<LogBackupInfo> logBackupInfos = logBackupHelper.getLogBackups(parentPks);

		if (logBackupInfos == null || logBackupInfos.size() == 0) {
			logger.info("Could not find log backups for parent [" + parentId + "] in catalog");
			return;
		}

		Map<String, AppServer> appServerMap =
				logBackupInfos.stream()
					.flatMap(info -> {
						// A null databaseId takes every log-backup-enabled server; otherwise only
						// the servers enabled for that database are taken. After distinct, records
						// listing [A, B] and [B] yield A and B once each.
						return databaseId == null ?
								info.getLogBackupEnabledAppServers().stream() :
								info.getAllLogEnabledAppServerIdsForDatabase(databaseId).stream();
					})
					.distinct()
					.map(appServerId -> {
						String appServerUriString = "http://localhost:8082/api/appserver/" + appServerId;
						AppServer appServer = null;
						// An exception or a null body is logged and becomes null, which the next
						// filter drops, so one unreachable server does not stop the rest.
						try {
							appServer = restApiUtils.getAppServer(appServerUriString, sessionId);
							if (appServer == null) {
								logger.info("AppServer retrieved is null");
							}
						} catch (Exception e) {
							logger.warn("Failed to retrieve appserver, exception: " + e.toString());
						}
						return appServer;
					})
					.filter(appServer -> {
						return appServer != null;
					})
					.collect(Collectors.toMap(AppServer::getId, Function.identity()));

		Map<String, List<LogBackupInfo.DatabaseLogBackupInfo>> appDbInfoMap =
				appServerMap.keySet().stream()
									 .collect(Collectors.toMap(Function.identity(), 
											 appServerId -> logBackupInfos.stream()
														.flatMap(
																info -> {
																	// A server missing from a record contributes
																	// nothing; with databaseId set, only that database's
																	// entries are kept.
																	Map<String, LogBackupInfo.DatabaseLogBackupInfo> v = info.getAppServerLogBackupInfos(appServerId);
																	v = v != null ? v : Collections.emptyMap();
																	return v.values().stream();
																}
																)
														.filter(dbInfo -> (databaseId == null || dbInfo.getDatabasePk().equals(databaseId)))
														.collect(Collectors.toList()) 
											 ));

		for (String appServerId : appDbInfoMap.keySet()) {
			FlushLogInput input = new FlushLogInput();
			Map<String, InstanceInputInfo> instanceMap = new HashMap<>();
			// Databases D1 and D2 on instance I1 and D3 on I2 give two InstanceInputInfo entries:
			// I1 holding D1 and D2, and I2 holding D3.
			for (LogBackupInfo.DatabaseLogBackupInfo db : appDbInfoMap.get(appServerId)) {
				InstanceInputInfo inst = instanceMap.getOrDefault(db.getInstancePk(), null);
				if (inst == null) {
					List<DatabaseInputInfo> dbs = new ArrayList<>();
					inst = new InstanceInputInfo(appType, db.getInstanceName(), db.getInstancePk(), dbs);
					instanceMap.put(db.getInstancePk(), inst);
				}

				DatabaseInputInfo dbInfo = new DatabaseInputInfo(db.getDatabaseName(), db.getDatabasePk());
				dbInfo.setLogMetadata(db.getMetaData());
				inst.getDatabases().add(dbInfo);
			}

			// A server whose records were all filtered out gets no runner.
			if (instanceMap.isEmpty()) {
				continue;
			}

			input.setInstances(instanceMap.values().stream().collect(Collectors.toList()));
			Runnable r = new LogBackupRunner(logBackupHelper, appServerMap.get(appServerId), input, sessionId);

			executor.execute(r);
		}
	}
}
