/*
 * Runs a non-blank command string through ShellUtility and returns its result.
 */
package com.seldevel.ecx.vadp.util;

import com.syncsort.dp.xsb.commons.utility.ShellUtility;

import java.util.Objects;

public class ProductionShell implements Shell {

  @Override
  public ShellUtility.ShellCommandResult execute(String command) {
    // A null command throws NullPointerException, and a whitespace-only command throws
    // IllegalArgumentException.
    if (Objects.requireNonNull(command).trim().isEmpty()) {
      throw new IllegalArgumentException("Cannot execute blank command");
    }

    return ShellUtility.command(command);
  }
}
