/*
 * Contract for storing BlobDTO records together with binary content passed as streams, and for
 * reading that content back as an InputStream for a given DTO.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public interface BlobDAO {

    long create(BlobDTO dto, InputStream inputStream);

    void update(BlobDTO dto, InputStream inputStream);

    /**
     * Takes no stream, so only the DTO's own fields are passed in.
     */
    void update(BlobDTO dto);

    void delete(long id);

    InputStream getInputStream(BlobDTO dto);

    List<BlobDTO> listAll();

    BlobDTO read(long id);

    /**
     * A FileInputStream argument binds to this overload rather than create(BlobDTO, InputStream),
     * because it is the more specific match.
     */
    long create(BlobDTO dto, FileInputStream fileInputStream);
}
