/*
 * Holds paging and filter values for a node query: start index and request count, plus lists of
 * names, host addresses and site ids. Each field is written through a plain setter, with no getter
 * here.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class IbmFcmNodeQueryCriteria {
    /**
     * Both ints are primitive, so they read 0 until set.
     */
    private int startIndex;
    private int requestCount;
    private List<String> name;
    private List<String> hostAddress;
    private List<Long> siteId;

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public void setHostAddress(List<String> hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setSiteId(List<Long> siteId) {
        this.siteId = siteId;
    }
}
