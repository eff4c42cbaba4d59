package com.syncsort.dp.xsb.serviceprovider.commons.type;

public class SummaryResults {
}
