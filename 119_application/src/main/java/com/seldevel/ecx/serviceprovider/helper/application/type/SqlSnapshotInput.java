package com.seldevel.ecx.serviceprovider.helper.application.type;

public class SqlSnapshotInput {
}
