package com.syncsort.dp.xsb.serviceprovider.protection.common;

public class CopySpec {
}
