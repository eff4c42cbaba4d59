/*
 * Runs a shell command and returns ShellUtility's command result.
 */
package com.seldevel.ecx.vadp.util;

import com.syncsort.dp.xsb.commons.utility.ShellUtility;

public interface Shell {
  ShellUtility.ShellCommandResult execute(String command);
}
