/*
 * Sleeps for the timeout, 300000 ms by default. If the channel is then still connected, it records
 * a timeout and disconnects the channel so the command's polling loop can end.
 */
package com.seldevel.ecx.ibmproviderfcm.impl.cli;

import com.jcraft.jsch.Channel;

import org.slf4j.Logger;

public class ReadTimeoutRunnable implements Runnable {

	private Channel channel = null;
	private long timeout = 300*1000;
	private Logger logger;
	private boolean timedout = false;
	

	public ReadTimeoutRunnable(Channel channel, long timeout, Logger logger) {
		this.channel = channel;
		this.timeout = timeout;
		this.logger = logger;
	}

	public ReadTimeoutRunnable(Channel channel) {
		this.channel = channel;
	}

	@Override
	public void run() {
		// An interrupt during the sleep, as from the pool's shutdownNow, ends the run without
		// flagging a timeout.
		try {
			// sleep for timeout
			Thread.sleep(timeout);
			if (channel != null && channel.isConnected()) {
				// the single-argument constructor leaves no logger
				if (logger != null) {
					logger.error(String.format("Command timeout (%s) expired.  Disconnect channel.", timeout));
				}
				timedout = true;
				channel.disconnect();
			}
		} catch (InterruptedException e) {
			// ignore
		}
	}
	
	public boolean isTimedout() {
		return timedout;
	}

}
