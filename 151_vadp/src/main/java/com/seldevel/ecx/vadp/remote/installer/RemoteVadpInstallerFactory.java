/*
 * Supplies RemoteVadpInstaller instances through one creation method that takes no arguments.
 */
package com.seldevel.ecx.vadp.remote.installer;

public interface RemoteVadpInstallerFactory {
    RemoteVadpInstaller createInstaller();
}
