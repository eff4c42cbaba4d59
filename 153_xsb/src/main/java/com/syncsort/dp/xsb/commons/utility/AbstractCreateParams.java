package com.syncsort.dp.xsb.commons.utility;

/** Base of the parameters that create a resource through the REST API. */
public abstract class AbstractCreateParams {
}
