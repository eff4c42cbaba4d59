package com.syncsort.dp.xsb.serviceprovider.commons.catalog;

public class SourceNodeUtils {
}
