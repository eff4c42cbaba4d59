package com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile;

public class StorageProfileRBAC {
}
