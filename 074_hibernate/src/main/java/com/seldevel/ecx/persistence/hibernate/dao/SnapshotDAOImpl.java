/*
 * Non-instantiable holder of a static converter that copies five fields from a Snapshot entity
 * into a new SnapshotDTO.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Snapshot;
import com.syncsort.dp.xsb.persistence.dto.SnapshotDTO;

/**
 * Conversion of SNAPSHOT rows for the volume DAO, which lists a volume's snapshots.
 */
public final class SnapshotDAOImpl {

    /**
     * Private, so the class is used only through its static method.
     */
    private SnapshotDAOImpl() {
    }

    /**
     * Calls the entity's getters directly, so a null snapshot throws NullPointerException at the
     * first getter call.
     */
    public static SnapshotDTO convertToDTO(Snapshot snapshot) {
        SnapshotDTO outDTO = new SnapshotDTO();
        outDTO.setId(snapshot.getSnapshotId());
        outDTO.setSnapshotName(snapshot.getSnapshotName());
        outDTO.setCreationTime(snapshot.getCreationTime());
        outDTO.setType(snapshot.getType());
        outDTO.setFlags(snapshot.getFlags());
        return outDTO;
    }
}
