/*
 * Holds only a pattern key, which can be set but not read through this class.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class PreferenceSearchCriteria {
    private String matchesPatternKey;

    public void setMatchesPatternKey(String matchesPatternKey) {
        this.matchesPatternKey = matchesPatternKey;
    }
}
