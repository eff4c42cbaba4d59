package com.syncsort.dp.xsb.api.commons.base;

/** Base of the API resources that hold a collection of resources. */
public class BaseResourcesSupport extends BaseResourceSupport {
}
