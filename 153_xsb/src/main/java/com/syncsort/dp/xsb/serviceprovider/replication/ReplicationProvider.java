package com.syncsort.dp.xsb.serviceprovider.replication;

import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;

/**
 * One replication relationship between a source and a destination volume (or consistency group),
 * as described by the ReplicationInfo it was made from. Every call returns the state read back
 * from the array.
 */
public interface ReplicationProvider {

    /** Creates the relationship; returns its state. */
    ReplicationInfo createReplica();

    /** The existing relationship, or null when there is none. */
    ReplicationInfo getReplica();

    /** Starts a transfer (or cycling) on the relationship; returns its state. */
    ReplicationInfo updateReplica();

    /** Stops the relationship once the data is replicated; returns its state. */
    ReplicationInfo doneReplication();

    /** Stops the relationship; access gives write access to the destination, force also stops a consistent one. */
    void abortTransfer(boolean access, boolean force);

    /** Readies a consistency group relationship before it is started. */
    void prepareReplica();

    /** Starts a consistency group relationship. */
    void startReplica();

    /** Replaces the description the provider works from (new connections, names). */
    void updateReplicataInfo(ReplicationInfo replicationInfo);
}
