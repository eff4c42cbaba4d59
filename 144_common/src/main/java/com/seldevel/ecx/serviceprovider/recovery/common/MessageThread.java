/*
 * Starts a background thread on construction that logs the step message each time the given
 * duration passes, until join is called. join sets the ending flag, wakes the waiting thread and
 * waits for it to exit. The thread waits in slices of a tenth of the duration, so it notices the
 * end quickly.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;

public class MessageThread {
    private final Thread thread;
    private final StepMessage message;
    private final long duration;
    private boolean isEnding;

    public MessageThread(final StepMessage message, final long duration) {
	this.message = message;
	this.duration = duration;
	isEnding = false;
	thread = new Thread(new MessageRunnable(this));
	thread.start();
    }


    /**
     * An interrupt while joining is swallowed, and join returns without waiting further.
     */
    public void join() {
	setEnding();
	try {
	    thread.join();
	}
	catch (final InterruptedException e) {
	}
    }

    public StepMessage getMessage() {
	return message;
    }

    public long getDuration() {
	return duration;
    }

    /**
     * notifyAll uses the same monitor the runnable waits on, so a pending wait ends at once.
     */
    synchronized private void setEnding() {
	isEnding = true;
	this.notifyAll();
    }

    public synchronized boolean isEnding() {
	return isEnding;
    }

    public static class MessageRunnable implements Runnable {
	private final MessageThread mt;

	public MessageRunnable(final MessageThread mt) {
	    this.mt = mt;
	}

	@Override
	public void run() {
	    Timer timer = new Timer(mt.getDuration());
	    while (!mt.isEnding()) {
		if (timer.isExpired()) {
		    mt.getMessage().toLog();
		    timer = new Timer(mt.getDuration());
		}
		synchronized (mt) {
		    try {
			// Durations under 10 give wait(0), which blocks until setEnding's notifyAll arrives.
			mt.wait(mt.getDuration() / 10);
		    }
		    catch (final InterruptedException e) {
		    }
		}
	    }
	}
    }
}
