/*
 * Carries the outcome of an initiator query: a success flag, and an Initiator that holds two
 * string lists named fc and iscsi.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class InitiatorResult {
	
	private boolean issuccess;
	
	/**
	 * Package-private, so code in this package can read or assign it directly and bypass the
	 * accessors.
	 */
	Initiator initiators;
	
	public boolean isIssuccess() {
		return issuccess;
	}
	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}
	/**
	 * @return the initiators
	 */
	public Initiator getInitiators() {
		return initiators;
	}
	/**
	 * @param initiators the initiators to set
	 */
	public void setInitiators(Initiator initiators) {
		this.initiators = initiators;
	}

	/**
	 * Static nested, so it can be built without an enclosing InitiatorResult.
	 */
	public static class Initiator{
		
		private List<String> fc;
		
		private List<String> iscsi;

		public List<String> getFc() {
			return fc;
		}

		public void setFc(List<String> fc) {
			this.fc = fc;
		}

		public List<String> getIscsi() {
			return iscsi;
		}

		public void setIscsi(List<String> iscsi) {
			this.iscsi = iscsi;
		}
	}
}
