/*
 * Tracks the copy of a FlashCopy mapping whose target is the given IBM SVC volume, keeping the
 * progress as the percentage string the provider returns. Callers poll update, which refreshes the
 * progress from the system, and read isRunning or getPercentageComplete between polls. The
 * progress starts at 0 and only update changes it. Once the progress reads 100, update also stops
 * the mapping if other mappings depend on it and then resets the volume's properties against its
 * original volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.syncsort.dp.xsb.commons.XSBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageSplitTask extends IbmSvcStorageObject implements StorageSplitTask {

	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageSplitTask.class.getSimpleName());

	private IbmSvcStorageVolume volume;
	private IBMSVCFlashCopy fc;
	/**
	 * isRunning compares this string with the exact text 100, so only that value ends the task.
	 */
	private String progress = "0";
	private final String COMPLETE = "100";

	public IbmSvcStorageSplitTask(IbmSvcStorageVolume volume, IBMSVCFlashCopy fc) {
		// The key is the volume key plus :split_clone, e.g. vol7:split_clone; the id and name are
		// the volume's own.
		super(volume.getKey() + ":" + "split_clone", volume.getId(), volume.getName());
		this.volume = volume;
		this.fc = fc;
	}

	@Override
	public boolean isRunning() {
		return !COMPLETE.equals(progress);
	}

	@Override
	public Integer getPercentageComplete() {
		return Integer.valueOf(progress);
	}

	@Override
	public String getVolumeName() {
		return volume.getName();
	}

	@Override
	public String getVolumeKey() {
		return volume.getKey();
	}

	@Override
	public void update() throws StorageConnectionException, StorageTaskUpdateException {
		IbmSvcStorageUtils.debugLog(logger, "update: " + volume.getIbmVolume().getName());

		final IbmSvcStorage storage = getStorage();
		final IbmSvcStorageServer server = getServer();
		final IBMSVCClient client = storage.getClient();
		final IBMSVCProvider provider = storage.getProvider();

		// Taken from the volume object held by the wrapper, not from a fresh read of the system.
		String fcId = volume.getIbmVolume().getFcId();

		try {
			// fcId gets set if the volume is the destination of a flash copy.
			if (fcId == null || fcId.isEmpty()) {
				// An empty or null fcId means the volume is not a FlashCopy target, so there is no
				// copy to wait for.
				progress = COMPLETE;
			} else {
				progress = provider.getFlashCopyProgressLogLevel(client, fc.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);
				logger.info("checked progress: " + progress);
				if (COMPLETE.equals(progress)) {

					/*
					 *  When flash copy progress is complete, get the flash copy
					 *  again and stop it if other mappings still depend on it.
					 */
					IBMSVCFlashCopy updatedFc = provider.getFlashCopy(client, null, fc.getPrimaryKey());
					// Dependent mappings are read from the refreshed mapping rather than the one
					// held since construction; a null or zero count means nothing is stopped.
					if (updatedFc != null && updatedFc.getDependentMappings() !=null && updatedFc.getDependentMappings() > 0) {
						IBMSVCFlashCopyStopParam param = new IBMSVCFlashCopyStopParam();						
						boolean isnoCopyfc = true;
						if(fc.getIncremental().equalsIgnoreCase("on")) {isnoCopyfc = false;}						
						provider.stopFlashCopy(client, fc.getPrimaryKey(), false , param);
					}
					logger.info("Changing properties for " + volume.getIbmVolume().getName());
					// The original volume may be null; it is logged only when present, and the
					// properties are adjusted either way.
					if (volume.getOriginalVolume() != null) {
						logger.info("Original volume: " + volume.getOriginalVolume().getName());
					}

					// set properties to normal from flash copy target
					provider.adjustVolumeProperties(client, volume.getIbmVolume(), volume.getOriginalVolume());
				}
			}
		} catch (XSBException e) {
			// A provider error is set aside only if a fresh read shows the volume no longer
			// carries a FlashCopy id, in which case the task is marked complete. Otherwise the
			// first error is rethrown, wrapped.
			try {
				IBMSVCVolume ibmVolume = provider.getVolume(client, volume.getId());

				fcId = ibmVolume.getFcId();

				if (fcId != null && !fcId.isEmpty()) {
					throw new StorageTaskUpdateException(storage, server, e.getMessage(), e);
				} else {
					progress = COMPLETE;
					logger.info("Not a flash copy so set to complete. Ignore previous flash copy retrieval error.");
				}
			} catch (XSBException ex) {
				// If the fresh read itself fails, its error is reported instead of the first one.
				throw new StorageTaskUpdateException(storage, server, ex.getMessage(), ex);
			}
		}
	}

	@Override
	public IbmSvcStorageObject getParent() {
		return volume;
	}

}
