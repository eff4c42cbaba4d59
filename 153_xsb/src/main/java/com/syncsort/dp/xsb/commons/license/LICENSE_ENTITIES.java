package com.syncsort.dp.xsb.commons.license;

/** Kinds of objects counted for licensing. */
public enum LICENSE_ENTITIES {
}
