/*
 * Plain data holder that pairs two string documents in each result entry and keeps a list of those
 * entries, which is created empty the first time it is read while null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes;

import java.util.ArrayList;
import java.util.List;

public class DocOutput {
    public static class OutputDocuments {
	private String backupDoc;
	private String discoverJson;

	public String getBackupDoc() {
	    return backupDoc;
	}

	public void setBackupDoc(String backupDoc) {
	    this.backupDoc = backupDoc;
	}

	public String getDiscoverJson() {
	    return discoverJson;
	}

	public void setDiscoverJson(String discoverJson) {
	    this.discoverJson = discoverJson;
	}

    }

    /**
     * Public field, so code that reads it directly sees null where getResults would have created
     * and stored an empty list.
     */
    public List<OutputDocuments> results;

    public List<OutputDocuments> getResults() {
	if (results == null) {
	    results = new ArrayList<OutputDocuments>();
	}
	return results;
    }

    public void setResults(List<OutputDocuments> results) {
	this.results = results;
    }

}
