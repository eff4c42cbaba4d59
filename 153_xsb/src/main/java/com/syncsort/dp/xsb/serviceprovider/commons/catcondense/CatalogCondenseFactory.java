package com.syncsort.dp.xsb.serviceprovider.commons.catcondense;

public class CatalogCondenseFactory {
}
