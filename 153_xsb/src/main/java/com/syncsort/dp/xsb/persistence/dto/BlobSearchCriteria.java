package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class BlobSearchCriteria {
    private List<String> nameList = new java.util.ArrayList<String>();
    private String matchesPattern;
    private boolean exclusion;
    private boolean caseSensitive;
    private List<SortCriteria> sortCriteria;
    private String exactPhrase;
    private int startIndex;
    private int requestCount;

    public List<String> getNameList() {
        return nameList;
    }

    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }

    public String getMatchesPattern() {
        return matchesPattern;
    }

    public void setMatchesPattern(String matchesPattern) {
        this.matchesPattern = matchesPattern;
    }

    public boolean isExclusion() {
        return exclusion;
    }

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public void setExactPhrase(String exactPhrase) {
        this.exactPhrase = exactPhrase;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public BlobSearchCriteria duplicate() throws CloneNotSupportedException {
        BlobSearchCriteria copy = new BlobSearchCriteria();
        copy.nameList = this.nameList;
        copy.matchesPattern = this.matchesPattern;
        copy.exclusion = this.exclusion;
        copy.caseSensitive = this.caseSensitive;
        copy.sortCriteria = this.sortCriteria;
        copy.exactPhrase = this.exactPhrase;
        copy.startIndex = this.startIndex;
        copy.requestCount = this.requestCount;
        return copy;
    }
}
