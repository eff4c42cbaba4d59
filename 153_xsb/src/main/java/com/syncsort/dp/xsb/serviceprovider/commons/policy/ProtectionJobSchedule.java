package com.syncsort.dp.xsb.serviceprovider.commons.policy;

public class ProtectionJobSchedule {
}
