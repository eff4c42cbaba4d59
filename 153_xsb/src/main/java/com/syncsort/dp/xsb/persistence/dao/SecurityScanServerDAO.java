/*
 * Declares only read by Long id and update for SecurityScanServerDTO records; no create, list or
 * delete.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.SecurityScanServerDTO;

public interface SecurityScanServerDAO {

    void update(SecurityScanServerDTO dto);

    SecurityScanServerDTO read(Long id);
}
