package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * Keys without a matching property are skipped, so added server fields do not break binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapReplicaSession extends DTOProviderBase{
    
    /**
     * The JSON "id" key lands in replicaSession_id and is read through getReplicaSession_id.
     */
    @JsonProperty("id")
    String  replicaSession_id;
   
    
    /**
     * rel_id and the snapshot ids and names on each side are plain strings. None are checked or
     * resolved here.
     */
    String rel_id;
    String local_snap_id;
    String remote_snap_id;
    String local_snap_name;
    String remote_snap_name;
    String repl_address;
    /**
     * size_sent and the queued, started and ended times are kept as the server's strings. Callers
     * parse them and must expect null when a key is absent.
     */
    String size_sent;
    /**
     * status is kept as received; no allowed values are enforced here.
     */
    String status;
    String time_queued;
    String time_started;
    String time_ended;
    String message;
    /**
     * A primitive, so an absent key leaves it false rather than null. isRebase is the accessor
     * Jackson binds to "rebase".
     */
    boolean rebase;
    String partner_type;
    String partner_id;
    /**
     * The accessors share this spelling, so the JSON key bound is "snap_verison". Renaming the
     * accessors changes the key this reads.
     */
    String snap_verison;
    String action;
    String fs_type;
    /**
     * The getter returns this same list, not a copy. It is null when the key is absent.
     */
    List <String> paths;
    /**
     * Bound under the key "retriveal_tier", matching the accessor names letter for letter.
     */
    String retriveal_tier;
    

    /**
     * @return the rel_id
     */
    public String getRel_id() {
        return rel_id;
    }
    /**
     * @return the local_snap_id
     */
    public String getLocal_snap_id() {
        return local_snap_id;
    }
    /**
     * @return the remote_snap_id
     */
    public String getRemote_snap_id() {
        return remote_snap_id;
    }
    /**
     * @return the repl_address
     */
    public String getRepl_address() {
        return repl_address;
    }
    /**
     * @return the size_sent
     */
    public String getSize_sent() {
        return size_sent;
    }
    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }
    /**
     * @return the time_queued
     */
    public String getTime_queued() {
        return time_queued;
    }
    /**
     * @return the time_started
     */
    public String getTime_started() {
        return time_started;
    }
    /**
     * @return the time_ended
     */
    public String getTime_ended() {
        return time_ended;
    }
    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }
    /**
     * @param rel_id the rel_id to set
     */
    public void setRel_id(String rel_id) {
        this.rel_id = rel_id;
    }
    /**
     * @param local_snap_id the local_snap_id to set
     */
    public void setLocal_snap_id(String local_snap_id) {
        this.local_snap_id = local_snap_id;
    }
    /**
     * @param remote_snap_id the remote_snap_id to set
     */
    public void setRemote_snap_id(String remote_snap_id) {
        this.remote_snap_id = remote_snap_id;
    }
    /**
     * @param repl_address the repl_address to set
     */
    public void setRepl_address(String repl_address) {
        this.repl_address = repl_address;
    }
    /**
     * @param size_sent the size_sent to set
     */
    public void setSize_sent(String size_sent) {
        this.size_sent = size_sent;
    }
    
    /**
     * @return the rebase
     */
    public boolean isRebase() {
        return rebase;
    }
    /**
     * @param rebase the rebase to set
     */
    public void setRebase(boolean rebase) {
        this.rebase = rebase;
    }
    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * @return the local_snap_name
     */
    public String getLocal_snap_name() {
        return local_snap_name;
    }
    /**
     * @return the remote_snap_name
     */
    public String getRemote_snap_name() {
        return remote_snap_name;
    }
    /**
     * @param local_snap_name the local_snap_name to set
     */
    public void setLocal_snap_name(String local_snap_name) {
        this.local_snap_name = local_snap_name;
    }
    /**
     * @param remote_snap_name the remote_snap_name to set
     */
    public void setRemote_snap_name(String remote_snap_name) {
        this.remote_snap_name = remote_snap_name;
    }
    
    /**
     * @param time_queued the time_queued to set
     */
    public void setTime_queued(String time_queued) {
        this.time_queued = time_queued;
    }
    /**
     * @param time_started the time_started to set
     */
    public void setTime_started(String time_started) {
        this.time_started = time_started;
    }
    /**
     * @param time_ended the time_ended to set
     */
    public void setTime_ended(String time_ended) {
        this.time_ended = time_ended;
    }
    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }
    public String getReplicaSession_id() {
        return replicaSession_id;
    }
    public void setReplicaSession_id(String replicaSession_id) {
        this.replicaSession_id = replicaSession_id;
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

	/**
	 * @return the snap_verison
	 */
	public String getSnap_verison() {
		return snap_verison;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @return the fs_type
	 */
	public String getFs_type() {
		return fs_type;
	}

	/**
	 * @return the paths
	 */
	public List<String> getPaths() {
		return paths;
	}

	/**
	 * @return the retriveal_tier
	 */
	public String getRetriveal_tier() {
		return retriveal_tier;
	}
	
	/**
	 * @param snap_verison the snap_verison to set
	 */
	public void setSnap_verison(String snap_verison) {
		this.snap_verison = snap_verison;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @param fs_type the fs_type to set
	 */
	public void setFs_type(String fs_type) {
		this.fs_type = fs_type;
	}

	/**
	 * @param paths the paths to set
	 */
	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	/**
	 * @param retriveal_tier the retriveal_tier to set
	 */
	public void setRetriveal_tier(String retriveal_tier) {
		this.retriveal_tier = retriveal_tier;
	}
    
}
