/*
 * Jackson-bound row of an aggregate query result: the grouping key read from the JSON "_id" field
 * as an Id, plus a count. Unknown JSON fields are ignored during binding.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregateResult {
	
	@ECJsonIgnoreNullValue
	@JsonProperty("_id")
	 Id _idObject; 
	@ECJsonIgnoreNullValue
	private Long count;
	public Id get_id() {
		return _idObject;
	}
	public Long getCount() {
		return count;
	}
	public void set_id(Id _idObject) {
		this._idObject = _idObject;
	}
	public void setCount(Long count) {
		this.count = count;
	}
}
