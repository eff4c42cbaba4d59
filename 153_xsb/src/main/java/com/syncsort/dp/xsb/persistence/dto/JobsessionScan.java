/*
 * Records one scan run: start, end, duration, status, server and host address. Duration is stored
 * as given rather than computed as end minus start, so the three numbers can disagree if callers
 * set them separately.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class JobsessionScan {
    private long end;
    private long start;
    private String status;
    private long duration;
    private String server;
    private String hostAddr;

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setHostAddr(String hostAddr) {
        this.hostAddr = hostAddr;
    }
}
