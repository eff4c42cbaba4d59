/*
 * Manages the link between a volume and a proxy agent on the storage device over a shared
 * Connection. Every method sends a small JSON body to the same assignment path and changes only
 * the HTTP method and which fields it fills: POST to create or to test, DELETE to remove by volume
 * or by proxy. Responses are read as a String and not returned to the caller.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.AssignmentClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.http.HttpMethod;

public class AssignmentClientV1 implements AssignmentClient {

	private final Connection connection;

	public AssignmentClientV1(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void createAssignment(String volumeId, String proxyId) {
		String path = new PathBuilder().assignment().toString();
		AssignmentInfo assignmentInfo = new AssignmentInfo();
		// Integer.valueOf throws NumberFormatException for a null or non-numeric id, so both ids
		// must be plain decimal text such as "42"; the failure happens before any request is sent.
		assignmentInfo.setProxy_agent_id(Integer.valueOf(proxyId));
		assignmentInfo.setVolume_id(Integer.valueOf(volumeId));
		connection.call(path).requestBody(assignmentInfo).execute(HttpMethod.POST, String.class);
	}

	@Override
	public void deleteAssignment(String volumeId) {
		String path = new PathBuilder().assignment().toString();
		AssignmentInfo assignmentInfo = new AssignmentInfo();
		assignmentInfo.setVolume_id(Integer.valueOf(volumeId));
		connection.call(path).requestBody(assignmentInfo).execute(HttpMethod.DELETE, String.class);
	}

	@Override
	public void deleteAssignmentForProxy(String proxyId) {
		String path = new PathBuilder().assignment().toString();
		AssignmentInfo assignmentInfo = new AssignmentInfo();
		assignmentInfo.setProxy_agent_id(Integer.valueOf(proxyId));
		connection.call(path).requestBody(assignmentInfo).execute(HttpMethod.DELETE, String.class);

	}

	@Override
	public void testAssignability(String proxyId, String volumeId) {
		String path = new PathBuilder().assignment().toString();
		AssignmentInfo assignmentInfo = new AssignmentInfo();
		assignmentInfo.setProxy_agent_id(Integer.valueOf(proxyId));
		assignmentInfo.setVolume_id(Integer.valueOf(volumeId));
		// Same body as createAssignment, with dry_run set to true as the only difference.
		assignmentInfo.setDry_run(true);
		connection.call(path).requestBody(assignmentInfo).execute(HttpMethod.POST, String.class);
	}
	
	private class AssignmentInfo {
		
		@JsonProperty
		private Integer volume_id;
		@JsonProperty
		private Integer proxy_agent_id;
		@JsonProperty
		private Boolean dry_run;

		public void setVolume_id(Integer volume_id) {
			this.volume_id = volume_id;
		}

		public void setProxy_agent_id(Integer proxy_agent_id) {
			this.proxy_agent_id = proxy_agent_id;
		}
		
		public void setDry_run(Boolean dry_run) {
			this.dry_run = dry_run;
		}
	}	

}
