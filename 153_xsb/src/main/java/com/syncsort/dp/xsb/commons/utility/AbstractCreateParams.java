package com.syncsort.dp.xsb.commons.utility;

/** Base of the parameters that create a resource through the REST API. */
public abstract class AbstractCreateParams {

	/** Whether the created resource joins its type's catalog job, and whether that job starts then. */
	private boolean addToCatJob;
	private boolean startCatalog;

	public boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	public boolean getStartCatalog() {
		return startCatalog;
	}

	public void setStartCatalog(boolean startCatalog) {
		this.startCatalog = startCatalog;
	}
}
