package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class VersionCopy {
}
