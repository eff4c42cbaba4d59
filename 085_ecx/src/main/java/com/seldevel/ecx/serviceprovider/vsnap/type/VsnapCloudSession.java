/*
 * Holds one cloud relationship session read from JSON and stored through the DTOProviderBase
 * persistence type it extends. Unknown keys are ignored, and each snake_case field binds through
 * its matching getter and setter, except the JSON id, which is renamed onto session_id. Values
 * stay as the strings received; nothing is parsed or checked here, and fields missing from the
 * JSON stay null.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * This class is the vSnapCloudSession object which contains the relationship session's attribute details fetched from
 * the vsnap cloud-relationship's GET API calls.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapCloudSession extends DTOProviderBase {
	
	/**
	 * Dont use Session id, will confuse with persistence DTOProviderbase id
	 */
	@JsonProperty(value="id")
	String session_id;	
	String rel_id;
	String local_snap_id;
	/**
	 * Local and remote snapshot ids and names are four independent fields; nothing here ties a
	 * local value to its remote counterpart.
	 */
	String remote_snap_id; 
	String local_snap_name;
	String remote_snap_name; 	
	String repl_address;
	/**
	 * Transferred size as text, not a number; convert and null-check it before any arithmetic.
	 */
	String size_sent;
	String status;
	String time_queued;
	String time_started;
	String time_ended;
	String message;
	/**
	 * Primitive boolean, so a JSON body without rebase yields false rather than null.
	 */
	boolean rebase;
	String partner_type;
	String partner_id;
	/**
	 * clone_vol_id and clone_vol_name bind like the rest; JSON without these keys leaves both
	 * null.
	 */
	String clone_vol_id;
	String clone_vol_name;
	
	
	public String getRel_id() {
		return rel_id;
	}

	public String getLocal_snap_id() {
		return local_snap_id;
	}

	public String getRemote_snap_id() {
		return remote_snap_id;
	} 

	public String getRepl_address() {
		return repl_address;
	}

	public String getSize_sent() {
		return size_sent;
	}

	public String getStatus() {
		return status;
	}

	public String getTime_queued() {
		return time_queued;
	}

	public String getTime_started() {
		return time_started;
	}

	public String getTime_ended() {
		return time_ended;
	}

	public String getMessage() {
		return message;
	}
	
	public void setRel_id(String rel_id) {
		this.rel_id = rel_id;
	}

	public void setLocal_snap_id(String local_snap_id) {
		this.local_snap_id = local_snap_id;
	}

	public void setRemote_snap_id(String remote_snap_id) {
		this.remote_snap_id = remote_snap_id;
	}

	public void setRepl_address(String repl_address) {
		this.repl_address = repl_address;
	}

	public void setSize_sent(String size_sent) {
		this.size_sent = size_sent;
	}

	public boolean isRebase() {
		return rebase;
	}

	public void setRebase(boolean rebase) {
		this.rebase = rebase;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getLocal_snap_name() {
		return local_snap_name;
	}

	public String getRemote_snap_name() {
		return remote_snap_name;
	}
	

	public void setLocal_snap_name(String local_snap_name) {
		this.local_snap_name = local_snap_name;
	}

	public void setRemote_snap_name(String remote_snap_name) {
		this.remote_snap_name = remote_snap_name;
	}
	

	public void setTime_queued(String time_queued) {
		this.time_queued = time_queued;
	}

	public void setTime_started(String time_started) {
		this.time_started = time_started;
	}

	public void setTime_ended(String time_ended) {
		this.time_ended = time_ended;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Exposes the value Jackson filled from the JSON key id; the annotation on the field renames
	 * the whole property, so it is written back out as id too.
	 */
	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getPartner_type() {
		return partner_type;
	}

	public void setPartner_type(String partner_type) {
		this.partner_type = partner_type;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getClone_vol_id() {
		return clone_vol_id;
	}

	public void setClone_vol_id(String clone_vol_id) {
		this.clone_vol_id = clone_vol_id;
	}

	public String getClone_vol_name() {
		return clone_vol_name;
	}

	public void setClone_vol_name(String clone_vol_name) {
		this.clone_vol_name = clone_vol_name;
	}	

}
