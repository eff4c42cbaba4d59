/*
 * Adjustment that applies one fixed rate and schedule list to a single storage server. adjust
 * builds a throttle request, with the rate as a decimal string and the schedules converted by the
 * shared mapper, and hands it to the server. It then writes an application log line with the raw
 * rate and a job-log entry with the rate formatted by ByteConversionUtil.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy.adjustments;

import com.seldevel.ecx.resource.manager.throttle.log.LogMessage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.persistence.dto.Throttle;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThrottleUpdate implements ThrottleAdjustment {

    private static final Logger logger = LoggerFactory.getLogger(ThrottleUpdate.class);

    /**
     * The mapper holds no fields, so one shared instance serves every update.
     */
    private static final ThrottleRequestMapper MAPPER = new ThrottleRequestMapper();

    private final StorageServer server;
    private final long rate;
    private final List<Throttle.Schedule> schedules;

    public ThrottleUpdate(StorageServer server, long rate, List<Throttle.Schedule> schedules) {
        this.server = server;
        this.rate = rate;
        this.schedules = schedules;
    }

    @Override
    public void adjust() {
        StorageThrottleParam request = new StorageThrottleParam();
        // The rate is sent as its decimal string, e.g. 5242880 becomes "5242880".
        request.setRate(String.valueOf(rate));
        request.setSchedules(MAPPER.to(schedules));

        // Both log entries come after setCurrentThrottle, so neither appears if the server call
        // throws.
        server.setCurrentThrottle(request);
        logger.info("Updated throttle of storage server (storage: "
                    + server.getStorage().getName()
                    + ", server: "
                    + server.getName()
                    + ") to rate: "
                    + rate
                    + ".");

        String formattedRae = ByteConversionUtil.byteToSize(rate, 2);
        // The job-log entry carries null in place of a job reference and the formatted rate as its
        // only message argument.
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessage.UPDATED_DYNAMIC_THROTTLE, new Object[] {
                formattedRae });
    }

}
