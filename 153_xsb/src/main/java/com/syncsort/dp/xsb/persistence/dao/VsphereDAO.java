/*
 * Declares a single read of a VsphereDTO by a primitive long id.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.VsphereDTO;

public interface VsphereDAO {

    VsphereDTO read(long id);
}
