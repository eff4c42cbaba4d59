/*
 * Holds one vsnap host decoded from JSON: its id, name, iqns list, the list of LUN-to-volume
 * mappings and two timestamps. It extends DTOProviderBase, maps the JSON id onto hostId, and
 * ignores unknown keys at both levels, so each mapped_luns entry becomes a MappedLuns through its
 * no-argument constructor and setters.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * POJO class representation of vSnap Host component. This class is created so that
 * we can map POJO code to JSON result.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapHost extends DTOProviderBase {
    
	@JsonProperty(value="id")
	String hostId;	
	String name;
	List<String> iqns;	
	/**
	 * Null when the JSON carries no mapped_luns; an empty JSON array gives an empty list instead.
	 */
	List<MappedLuns> mapped_luns;
	String time_created;
	String time_updated;

	
	public String getHostId() {
		return hostId;
	}

	/**
	 * Overrides the DTOProviderBase name getter with the name from JSON.
	 */
	@Override
    public String getName() {
        return name;
    }

	public List<String> getIqns() {
		return iqns;
	}

	public List<MappedLuns> getMapped_luns() {
		return mapped_luns;
	}


	public String getTime_created() {
		return time_created;
	}


	public String getTime_updated() {
		return time_updated;
	}


	public void setHostId(String hostId) {
		this.hostId = hostId;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setIqns(List<String> iqns) {
		this.iqns = iqns;
	}


	public void setMapped_luns(List<MappedLuns> mapped_luns) {
		this.mapped_luns = mapped_luns;
	}


	public void setTime_created(String time_created) {
		this.time_created = time_created;
	}


	public void setTime_updated(String time_updated) {
		this.time_updated = time_updated;
	}
	
	/**
	 * Static nested, so instances need no enclosing VsnapHost.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MappedLuns {
		String lun;
		String vol_id;
		
		/**
		 * Jackson needs this no-argument constructor to create each entry before calling the
		 * setters.
		 */
		public MappedLuns () {		
		}

		public String getLun() {
			return lun;
		}

		public String getVol_id() {
			return vol_id;
		}		

		public void setLun(String lun) {
			this.lun = lun;
		}

		public void setVol_id(String vol_id) {
			this.vol_id = vol_id;
		}		
		
	}	
}
