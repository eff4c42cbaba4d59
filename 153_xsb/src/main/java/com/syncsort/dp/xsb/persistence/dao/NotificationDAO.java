/*
 * Write-only contract that takes an AlertDTO through addAlert.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.AlertDTO;

public interface NotificationDAO {

    void addAlert(AlertDTO dto);
}
