/*
 * Carries a list of service ids used to filter a policy search; the setter keeps the caller's list
 * as given.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class EndeavourPolicySearchCriteria {
    private List<String> serviceIds;

    public void setServiceIds(List<String> serviceIds) {
        this.serviceIds = serviceIds;
    }
}
