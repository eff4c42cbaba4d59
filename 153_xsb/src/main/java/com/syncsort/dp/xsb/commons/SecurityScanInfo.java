package com.syncsort.dp.xsb.commons;

/** Result of a security (threat) scan of a backup copy, as shown with a version of a resource. */
public class SecurityScanInfo {
}
