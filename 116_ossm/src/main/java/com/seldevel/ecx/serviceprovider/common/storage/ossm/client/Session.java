/*
 * Read view of a copy session for a partner and volume group: bytes to process and processed,
 * start and end times, status, message, error code and its RemoteSnapshotCopyV1 entries. Unlike
 * most records here, it does not extend Verifiable.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.RemoteSnapshotCopyV1;

import java.util.List;

public interface Session {
	Long getPartnerId();
	Long getVolumeGroupId();
	Long getSessionId();
	Long bytesToProcess();
	Long bytesProcessed();
	String timeStarted();
	String timeEnded();
	String getMessage();
	String getStatus();
	 List<RemoteSnapshotCopyV1> getRemoteCopies();
	 Long errorCode();
}
