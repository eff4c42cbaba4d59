/*
 * Holds a recovery time, which stays null until set, and a permanent flag that defaults to false.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class RecoveryInfo {
    private Long recoveryTime;
    private boolean permanent;

    public void setRecoveryTime(Long recoveryTime) {
        this.recoveryTime = recoveryTime;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }
}
