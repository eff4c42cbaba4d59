/*
 * Creates, reads and deletes the Hibernate rows that link a datastore to a LUN, addressed by a
 * composite key of datastore id and LUN id. Each public method is @Transactional and works through
 * the current session. create loads both ends of the link before persisting, while read and delete
 * share one lookup that throws when no row matches the key.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Datastore;
import com.seldevel.ecx.persistence.hibernate.entities.Datastorelun;
import com.seldevel.ecx.persistence.hibernate.entities.DatastorelunPK;
import com.seldevel.ecx.persistence.hibernate.entities.Lun;
import com.syncsort.dp.xsb.persistence.dao.XSBDatastoreRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBLunRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DatastoreLunDTO;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Links between datastores and the LUNs they sit on (DATASTORELUN rows), used by DatastoreDAOImpl.
 */
@Repository
@Scope("prototype")
public class DatastoreLunDAOImpl extends HibernateDaoImpl {

    @Transactional
    public DatastoreLunDTO.DatastoreLunKey create(DatastoreLunDTO inDTO) {
        DatastoreLunDTO.DatastoreLunKey key = inDTO.getDatastoreLunId();
        // Both referenced rows are loaded first, so the link holds managed entities, and a missing
        // datastore or LUN fails with its own exception type before anything is written.
        Datastore datastore = currentSession().find(Datastore.class, key.getDatastoreId());
        if (datastore == null) {
            throw new XSBDatastoreRecordDoesNotExistException("Datastore " + key.getDatastoreId() + " does not exist");
        }
        Lun lun = currentSession().find(Lun.class, key.getLunId());
        if (lun == null) {
            throw new XSBLunRecordDoesNotExistException("LUN " + key.getLunId() + " does not exist");
        }
        Datastorelun datastorelun = new Datastorelun();
        // The composite id is built from the same two ids as the references, which keeps the key
        // and the associations consistent.
        datastorelun.setId(new DatastorelunPK(key.getDatastoreId(), key.getLunId()));
        datastorelun.setDatastoreId(datastore);
        datastorelun.setLunId(lun);
        datastorelun.setDatastoreLunName(inDTO.getDatastoreLunName());
        persist(datastorelun);
        // Flushing here sends the insert now, so database errors from it surface during this call
        // rather than later at commit.
        flushCurrentSession();
        // Returns the caller's key object unchanged, not a key read back from the row.
        return key;
    }

    @Transactional
    public DatastoreLunDTO read(DatastoreLunDTO.DatastoreLunKey key) {
        Datastorelun datastorelun = find(key);
        DatastoreLunDTO outDTO = new DatastoreLunDTO();
        // The DTO reuses the passed key and copies only the link name; the datastore and LUN
        // entities are not mapped into it.
        outDTO.setDatastoreLunId(key);
        outDTO.setDatastoreLunName(datastorelun.getDatastoreLunName());
        return outDTO;
    }

    @Transactional
    public void delete(DatastoreLunDTO.DatastoreLunKey key) {
        // When no row matches, find throws XSBRecordDoesNotExistException, so delete is never a
        // silent no-op.
        remove(find(key));
    }

    /**
     * Looks the row up by a new DatastorelunPK built from the key's two ids; a null result becomes
     * XSBRecordDoesNotExistException naming both ids, e.g. 'Datastore LUN 5/12 does not exist'.
     */
    private Datastorelun find(DatastoreLunDTO.DatastoreLunKey key) {
        Datastorelun datastorelun = currentSession().find(Datastorelun.class,
                new DatastorelunPK(key.getDatastoreId(), key.getLunId()));
        if (datastorelun == null) {
            throw new XSBRecordDoesNotExistException("Datastore LUN " + key.getDatastoreId() + "/" + key.getLunId()
                    + " does not exist");
        }
        return datastorelun;
    }
}
