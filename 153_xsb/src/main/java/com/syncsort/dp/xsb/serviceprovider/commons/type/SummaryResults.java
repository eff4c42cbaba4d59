package com.syncsort.dp.xsb.serviceprovider.commons.type;

/**
 * Summary of the servers a job protected, as handed back by the job's summary builder.
 */
public class SummaryResults {
}
