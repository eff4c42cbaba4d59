package com.syncsort.dp.xsb.serviceprovider.commons.policy;

public abstract class Schedule {
}
