package com.syncsort.dp.xsb.serviceprovider.commons.catalog;

public abstract class InventoryTaskExecutor {
}
