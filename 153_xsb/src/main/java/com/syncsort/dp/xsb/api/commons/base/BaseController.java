package com.syncsort.dp.xsb.api.commons.base;

/** Base of the API controllers. */
public abstract class BaseController {
}
