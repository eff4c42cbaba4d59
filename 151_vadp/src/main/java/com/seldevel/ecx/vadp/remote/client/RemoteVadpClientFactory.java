/*
 * Creates RemoteVadpClient instances; its only operation takes no arguments.
 */
package com.seldevel.ecx.vadp.remote.client;

public interface RemoteVadpClientFactory {
    RemoteVadpClient createClient();
}
