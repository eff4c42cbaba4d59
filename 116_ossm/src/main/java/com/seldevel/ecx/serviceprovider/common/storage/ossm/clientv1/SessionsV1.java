/*
 * Jackson target for a session list response, holding the reported total and the entries, with
 * unknown properties ignored; getSessions in SessionClientV1 checks total before using the list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionsV1 {

	@JsonProperty
	private Long total;

	@JsonProperty
	private List<SessionV1> sessions;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<SessionV1> getSessions() {
		return sessions;
	}

	public void setSessions(List<SessionV1> sessions) {
		this.sessions = sessions;
	}

}
