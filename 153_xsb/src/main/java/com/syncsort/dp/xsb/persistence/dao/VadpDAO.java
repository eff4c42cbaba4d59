/*
 * Contract for VadpDTO records with two read calls, read and getVadp, both taking a long id.
 * addVadp and updateVadp return a DTO, and delete takes a boxed Long.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.VadpDTO;
import java.util.List;

public interface VadpDAO {

    VadpDTO read(long id);

    List<VadpDTO> listAll();

    VadpDTO getVadp(long id);

    VadpDTO updateVadp(VadpDTO vadp);

    VadpDTO addVadp(VadpDTO dto);

    void delete(Long id);
}
