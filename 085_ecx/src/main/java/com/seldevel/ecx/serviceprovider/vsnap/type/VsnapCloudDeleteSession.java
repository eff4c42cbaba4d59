/*
 * Holds one cloud delete session decoded from JSON, every value kept as a raw string and bound
 * through the snake_case getters and setters. Unknown JSON keys are skipped because of the
 * class-level ignore setting, and keys absent from the JSON leave their fields null. Unlike
 * VsnapCloudSession it extends no persistence base, so id here is an ordinary field with no
 * renaming.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class is the vSnapCloudDeleteSession object which contains the attribute details of a vsnap cloud
 * delete session.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapCloudDeleteSession {
	
	String id;
	String snap_version;
	String vol_id;
	String remote_snap_name;
	String repl_address;
	/**
	 * Kept as text; nothing here parses it into a number, so callers must convert it themselves
	 * and handle a null or non-numeric value.
	 */
	String size_sent;
	String status;
	/**
	 * The three times are stored as received strings with no parsing or format check.
	 */
	String time_queued;
	String time_started;
	String time_ended;
	String message;
	String action;
	/**
	 * partner_type and partner_id bind like every other field through their setters, so the JSON
	 * keys must match these names exactly.
	 */
	String partner_type;
	String partner_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSnap_version() {
		return snap_version;
	}

	public void setSnap_version(String snap_version) {
		this.snap_version = snap_version;
	}

	public String getVol_id() {
		return vol_id;
	}

	public void setVol_id(String vol_id) {
		this.vol_id = vol_id;
	}

	public String getRemote_snap_name() {
		return remote_snap_name;
	}

	public void setRemote_snap_name(String remote_snap_name) {
		this.remote_snap_name = remote_snap_name;
	}

	public String getRepl_address() {
		return repl_address;
	}

	public void setRepl_address(String repl_address) {
		this.repl_address = repl_address;
	}

	public String getSize_sent() {
		return size_sent;
	}

	public void setSize_sent(String size_sent) {
		this.size_sent = size_sent;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime_queued() {
		return time_queued;
	}

	public void setTime_queued(String time_queued) {
		this.time_queued = time_queued;
	}

	public String getTime_started() {
		return time_started;
	}

	public void setTime_started(String time_started) {
		this.time_started = time_started;
	}

	public String getTime_ended() {
		return time_ended;
	}

	public void setTime_ended(String time_ended) {
		this.time_ended = time_ended;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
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

			

}
