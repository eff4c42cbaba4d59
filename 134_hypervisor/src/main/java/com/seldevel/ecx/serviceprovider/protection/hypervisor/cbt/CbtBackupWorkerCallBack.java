/*
 * A Spring prototype ResourceCallBack whose execute builds a fresh backup worker from the stored
 * info and runs it synchronously. A result wrapping the same info is returned whether or not the
 * worker fails. Worker exceptions are logged to the job and not rethrown.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceCallBack;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceCallBackResult;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("hypervisorCbtBackupWorkerCallbackBean")
@Scope("prototype")
public class CbtBackupWorkerCallBack implements ResourceCallBack {
	@Autowired
	private EnumMessageSource messageSource;

	private final static Logger logger = LoggerFactory.getLogger(CbtBackupWorkerCallBack.class);

	/**
	 * Set through the constructor from the factory's getBean arguments. It is shared with both the
	 * worker and the returned result.
	 */
	CbtBackupWorkerInfo cbtBackupWorkerInfo;

	@Autowired
	private CbtBackupWorkerFactory cbtBackupWorkerFactory;

	public CbtBackupWorkerCallBack(CbtBackupWorkerInfo cbtbackupWorkerInfo ){
		this.cbtBackupWorkerInfo = cbtbackupWorkerInfo;
	}

	@Override
	public ResourceCallBackResult execute() {
		ResourceCallBackResult result =null;
		// Worker creation sits outside the try, so a failure to obtain the bean propagates to the
		// caller instead of being logged.
		CbtBackupWorker backupWorker =this.cbtBackupWorkerFactory.getCbtBackupWorker(this.cbtBackupWorkerInfo);
		try {
			logger.info("ResourceCallBack HC:"+this.hashCode());
			// The result is built before the call, so it is still returned if the worker throws.
			result = new CbtBackupWorkerCallbackResult(this.cbtBackupWorkerInfo);
			backupWorker.call();
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_CALLBACK.toString(),e.getMessage());
		}
		return result;
	}

}
