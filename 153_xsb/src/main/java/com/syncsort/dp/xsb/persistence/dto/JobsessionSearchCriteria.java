/*
 * Holds a list of job status strings to leave out of a session search, stored by reference; the
 * setter takes an ArrayList, not a List.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.ArrayList;

public class JobsessionSearchCriteria {
    private ArrayList<String> excludeJobStatuses;

    public void setExcludeJobStatuses(ArrayList<String> excludeJobStatuses) {
        this.excludeJobStatuses = excludeJobStatuses;
    }
}
