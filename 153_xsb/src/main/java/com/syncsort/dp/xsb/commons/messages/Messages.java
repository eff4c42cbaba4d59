package com.syncsort.dp.xsb.commons.messages;

/** Job log messages shared by the task executors; the name is the key in the message bundles. */
public enum Messages {
	START_POLICY_TASK, END_POLICY_TASK
}
