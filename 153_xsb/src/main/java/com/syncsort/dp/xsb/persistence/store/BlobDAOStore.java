/*
 * Implements BlobDAO on StoreDAOSupport for BlobDTO, where each record carries metadata plus a
 * byte payload. create reads the whole input stream into memory and passes the bytes with the DTO
 * to createRecord. update with a stream writes the record and then its data, while update without
 * a stream changes the record only. getInputStream wraps the stored bytes in a
 * ByteArrayInputStream.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import org.springframework.stereotype.Repository;

/** BlobDAO kept in the record store, one record per {@link BlobDTO}. */
@Repository
public class BlobDAOStore extends StoreDAOSupport<BlobDTO> implements BlobDAO {

    public BlobDAOStore() {
        super(BlobDTO.class);
    }

    @Override
    public long create(BlobDTO dto, InputStream inputStream) {
        // readAll loads the entire stream into a byte array before anything is stored, so the
        // whole payload sits in memory at once.
        Long id = createRecord(dto, readAll(inputStream));
        return id;
    }

    @Override
    public void update(BlobDTO dto, InputStream inputStream) {
        updateRecord(dto);
        updateData(dto, inputStream);
    }

    @Override
    public void update(BlobDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public InputStream getInputStream(BlobDTO dto) {
        byte[] data = readData(dto);
        // Returns null rather than an empty stream when readData finds no data, so callers must
        // check for null.
        return data == null ? null : new ByteArrayInputStream(data);
    }

    @Override
    public List<BlobDTO> listAll() {
        return listRecords();
    }

    @Override
    public BlobDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public long create(BlobDTO dto, FileInputStream fileInputStream) {
        // Does the same as the InputStream overload; the FileInputStream parameter only picks this
        // overload at compile time.
        Long id = createRecord(dto, readAll(fileInputStream));
        return id;
    }
}
