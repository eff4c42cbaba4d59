/*
 * Holds the paging values, two description filter strings, a description list and two NotSet
 * markers for a log query; duplicate() copies them into a new instance.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class LogQueryCriteria {
    private int requestCount;
    private int startIndex;
    private String matchesPatternDesc;
    private String exactPhraseDesc;
    /**
     * These are separate booleans beside the int fields, which default to 0. setStartIndex and
     * setRequestCount do not clear them, so callers must keep the markers and the values in step.
     */
    private boolean startIndexNotSet;
    private boolean requestCountNotSet;
    private List<Object> descList;

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getMatchesPatternDesc() {
        return matchesPatternDesc;
    }

    public void setMatchesPatternDesc(String matchesPatternDesc) {
        this.matchesPatternDesc = matchesPatternDesc;
    }

    public String getExactPhraseDesc() {
        return exactPhraseDesc;
    }

    public void setExactPhraseDesc(String exactPhraseDesc) {
        this.exactPhraseDesc = exactPhraseDesc;
    }

    public boolean isStartIndexNotSet() {
        return startIndexNotSet;
    }

    public void setStartIndexNotSet(boolean startIndexNotSet) {
        this.startIndexNotSet = startIndexNotSet;
    }

    public boolean isRequestCountNotSet() {
        return requestCountNotSet;
    }

    public void setRequestCountNotSet(boolean requestCountNotSet) {
        this.requestCountNotSet = requestCountNotSet;
    }

    public void setDescList(List<Object> descList) {
        this.descList = descList;
    }

    /**
     * Makes a shallow copy: the ints, booleans and immutable Strings copy cleanly, but descList is
     * the same List object in both instances, so an element added through one shows in the other.
     * Callers must still handle CloneNotSupportedException because of the throws clause.
     */
    public LogQueryCriteria duplicate() throws CloneNotSupportedException {
        LogQueryCriteria copy = new LogQueryCriteria();
        copy.requestCount = this.requestCount;
        copy.startIndex = this.startIndex;
        copy.matchesPatternDesc = this.matchesPatternDesc;
        copy.exactPhraseDesc = this.exactPhraseDesc;
        copy.startIndexNotSet = this.startIndexNotSet;
        copy.requestCountNotSet = this.requestCountNotSet;
        copy.descList = this.descList;
        return copy;
    }
}
