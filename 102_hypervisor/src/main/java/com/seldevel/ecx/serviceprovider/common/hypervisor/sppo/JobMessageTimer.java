package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a progress line to the job log for a datamover, once at start and then every interval,
 * until stopped.
 */
public class JobMessageTimer {

    private final long duration;
    private final Timer timer;
    private final String message = "Spectrum protect offload in progress with datamover";
    private String id;
    private boolean isEnding;

    /**
     * Timer with 5 mins time intervals
     *
     * @param datamover to send message about
     */
    public JobMessageTimer(String datamover) {
        // Default interval is 5 * 60 * 1000 = 300000 ms.
        this.duration = 5 * 60 * 1000;
        this.setId(datamover);
        // A non-daemon timer thread keeps the JVM alive until stop() cancels it.
        timer = new Timer(false);   // not a daemon thread
    }

    /**
     * Timer with custom time interval
     *
     * @param duration  in millis
     * @param datamover to send message about
     */
    public JobMessageTimer(long duration, String datamover) {
        this.duration = duration;
        this.setId(datamover);
        timer = new Timer(false);
    }

    public boolean isEnding() {
        return isEnding;
    }

    public void setEnding() {
        this.isEnding = true;
    }

    public long getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void start() {
        // The first message is logged at once (delay 0), then at a fixed rate of one per duration.
        // Calling start() after stop() throws IllegalStateException, because a cancelled Timer
        // accepts no new tasks.
        timer.scheduleAtFixedRate(new MessageTimerTask(this), 0, duration);
    }

    public void stop() {
        // The flag is set before cancel(). cancel() does not interrupt a task that is already
        // running, so the flag lets a task that starts late skip its message.
        setEnding();
        timer.cancel();
    }

    /**
     * Timer task that inner class do.
     * Here  message will be sent to job log
     */
    private static class MessageTimerTask extends TimerTask {
        private final JobMessageTimer  mt;

        private static Logger logger = LoggerFactory.getLogger(MessageTimerTask.class);

        public MessageTimerTask(JobMessageTimer  mt) {
            this.mt = mt;
        }

        @Override
        public void run() {
            if (mt.isEnding()) {
                return;
            }
            LogUtil.jobLog(logger, mt.getMessage() + " \"" + mt.getId() + "\"");
        }
    }

}
