/*
 * Jackson-bound holder for a list of AggregateResult rows, read through getAggregateResults, with
 * unknown JSON fields ignored.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregateResults {

		@ECJsonIgnoreNullValue
		List<AggregateResult> results;
			
		public List<AggregateResult> getAggregateResults() {
			return results;
		}
		
		public void setAggregateResults(List<AggregateResult> results) {
			
		}
}
