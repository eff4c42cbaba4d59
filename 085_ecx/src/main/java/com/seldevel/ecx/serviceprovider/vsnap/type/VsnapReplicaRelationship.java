package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Unknown keys in the response are ignored, so extra server fields do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class VsnapReplicaRelationship extends DTOProviderBase{
    /**
     * The JSON key "id" fills replicaRelationship_id. Java code reads it through
     * getReplicaRelationship_id.
     */
    @JsonProperty("id")
	String  replicaRelationship_id;
	/**
	 * Partner, pool and volume ids for both sides are plain strings. Nothing here checks that they
	 * refer to existing objects.
	 */
	String  partner_id;
    String  remote_pool_id;
    String  remote_vol_id;
    String  local_pool_id;
    /**
     * local_role is an unchecked string holding whatever the server sent.
     */
    String  local_role;
    String  local_vol_id;
    String  time_created;
    String  time_updated;
    String local_vol_name;
    String remote_vol_name;
    /**
     * The last attempted and last successful snapshot ids are kept in separate fields, and nothing
     * here keeps them in step. last_sync_status is stored as received.
     */
    String last_sync_status;
    String last_attempt_snap_id;
    String last_success_snap_id;
    String partner_type;
	
	
	 /**
     * @return the local_vol_name
     */
    public String getLocal_vol_name() {
        return local_vol_name;
    }

    /**
     * @return the remote_vol_name
     */
    public String getRemote_vol_name() {
        return remote_vol_name;
    }

    /**
     * @return the last_sync_status
     */
    public String getLast_sync_status() {
        return last_sync_status;
    }

    /**
     * @return the last_attempt_snap_id
     */
    public String getLast_attempt_snap_id() {
        return last_attempt_snap_id;
    }

    /**
     * @return the last_success_snap_id
     */
    public String getLast_success_snap_id() {
        return last_success_snap_id;
    }

    /**
     * @param local_vol_name the local_vol_name to set
     */
    public void setLocal_vol_name(String local_vol_name) {
        this.local_vol_name = local_vol_name;
    }

    /**
     * @param remote_vol_name the remote_vol_name to set
     */
    public void setRemote_vol_name(String remote_vol_name) {
        this.remote_vol_name = remote_vol_name;
    }

    /**
     * @param last_sync_status the last_sync_status to set
     */
    public void setLast_sync_status(String last_sync_status) {
        this.last_sync_status = last_sync_status;
    }

    /**
     * @param last_attempt_snap_id the last_attempt_snap_id to set
     */
    public void setLast_attempt_snap_id(String last_attempt_snap_id) {
        this.last_attempt_snap_id = last_attempt_snap_id;
    }

    /**
     * @param last_success_snap_id the last_success_snap_id to set
     */
    public void setLast_success_snap_id(String last_success_snap_id) {
        this.last_success_snap_id = last_success_snap_id;
    }

    /**
	 * @return the partner_id
	 */
	public String getPartner_id() {
		return partner_id;
	}

	/**
	 * @return the remote_pool_id
	 */
	public String getRemote_pool_id() {
		return remote_pool_id;
	}

	/**
	 * @return the remote_vol_id
	 */
	public String getRemote_vol_id() {
		return remote_vol_id;
	}

	/**
	 * @return the local_pool_id
	 */
	public String getLocal_pool_id() {
		return local_pool_id;
	}

	/**
	 * @return the local_role
	 */
	public String getLocal_role() {
		return local_role;
	}

	/**
	 * @return the local_vol_id
	 */
	public String getLocal_vol_id() {
		return local_vol_id;
	}

	/**
	 * @return the time_created
	 */
	public String getTime_created() {
		return time_created;
	}

	/**
	 * @return the time_updated
	 */
	public String getTime_updated() {
		return time_updated;
	}

	/**
	 * @param partner_id the partner_id to set
	 */
	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	/**
	 * @param remote_pool_id the remote_pool_id to set
	 */
	public void setRemote_pool_id(String remote_pool_id) {
		this.remote_pool_id = remote_pool_id;
	}

	/**
	 * @param remote_vol_id the remote_vol_id to set
	 */
	public void setRemote_vol_id(String remote_vol_id) {
		this.remote_vol_id = remote_vol_id;
	}

	/**
	 * @param local_pool_id the local_pool_id to set
	 */
	public void setLocal_pool_id(String local_pool_id) {
		this.local_pool_id = local_pool_id;
	}

	/**
	 * @param local_role the local_role to set
	 */
	public void setLocal_role(String local_role) {
		this.local_role = local_role;
	}

	/**
	 * @param local_vol_id the local_vol_id to set
	 */
	public void setLocal_vol_id(String local_vol_id) {
		this.local_vol_id = local_vol_id;
	}

	/**
	 * @param time_created the time_created to set
	 */
	public void setTime_created(String time_created) {
		this.time_created = time_created;
	}

	/**
	 * @param time_updated the time_updated to set
	 */
	public void setTime_updated(String time_updated) {
		this.time_updated = time_updated;
	}
    
    public String getPartner_type() {
        return partner_type;
    }

    public void setPartner_type(String partner_type) {
        this.partner_type = partner_type;
    }

    public String getReplicaRelationship_id() {
        return replicaRelationship_id;
    }

    public void setReplicaRelationship_id(String replicaRelationship_id) {
        this.replicaRelationship_id = replicaRelationship_id;
    }

    /**
     * @return the type
     */
    @Override
    public String getType() {
        // Reads the type field inherited from DTOProviderBase, since this class declares none.
        // setType writes the same inherited field.
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        // A JSON "type" key binds here and overwrites whatever the base class held.
        this.type = type;
    }

}
