/*
 * Enumerates six record kinds, from NODE to VOLUME.
 */
package com.syncsort.dp.xsb.persistence.dto;

public enum DTOType {
    NODE, RESOURCEPOOL, ROLE, USER, USERROLE, VOLUME;
}
