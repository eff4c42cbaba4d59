/*
 * Map keys for the additional information that is saved with each registered array.
 */
package com.seldevel.ecx.api.purestorage.domain;

public class PureStorageDomainConstants {
    static final String VERSION = "Version";
    static final String REVISION = "Revision";

    static final String NAME = "name";
}
