/*
 * Collects the alarms that are in red overall status on one managed entity, keyed by each alarm's
 * system name, and lets a caller set a chosen one back to green on that entity. The constructor
 * fills the map at once, so resetRedAlarm acts only on alarms found then or by a later
 * getRedAlarms call.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.AlarmInfo;
import com.vmware.vim25.AlarmState;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.Alarm;
import com.vmware.vim25.mo.AlarmManager;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class AlarmUtil {
	private final AlarmManager am;
	private final ManagedEntity me;
	private final Map<String, Alarm> redAlarms = new HashMap<String, Alarm>();

	public AlarmUtil(final ServiceInstance si, final ManagedEntity me)
			throws RuntimeFault, RemoteException {
		am = si.getAlarmManager();
		this.me = me;
		getRedAlarms(si);
	}

	public void getRedAlarms(final ServiceInstance si) throws RuntimeFault,
			RemoteException {
		AlarmState[] alarmStates = am.getAlarmState(me);

		if (alarmStates == null) {
			return;
		}

		for (AlarmState alarmState : alarmStates) {
			if (ManagedEntityStatus.red == alarmState.getOverallStatus()) {
				final Alarm alarm = (Alarm) VMwareUtil.getManagedObject(si,
						alarmState.getAlarm());
				final AlarmInfo ai = alarm.getAlarmInfo();
				// Alarms without info or a system name cannot be looked up by name, so they are
				// skipped.
				if (ai == null || ai.getSystemName() == null) {
					continue;
				}
				redAlarms.put(ai.getSystemName(), alarm);
			}
		}
	}

	public void resetRedAlarm(final String systemName) throws RuntimeFault,
			RemoteException {
		final Alarm alarm = redAlarms.get(systemName);
		if (alarm != null) {
			am.setAlarmStatus(alarm, me, ManagedEntityStatus.green.toString());
			// Removing the entry makes a second reset of the same name do nothing.
			redAlarms.remove(systemName);
		}
	}
}
