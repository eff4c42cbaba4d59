package com.seldevel.ecx.managedb.client.cli;

import com.seldevel.ecx.managedb.client.ManageDbClient;
import com.seldevel.ecx.managedb.client.cli.cloud.CliManageDbCloudOperations;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudOperations;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CLI (Command Line Interface) implementation of {@link ManageDbClient}. Provides a
 * high level corresponding to the functionality exported by the ManageDB CLI client.
 * The implementation is very thin, merely routing to the appropriate CLI functional
 * layer implementation.
 * Thread safe.
 *
 */
@Component
public class CliManageDbClient implements ManageDbClient {

    /**
     * Thread safety rests on this single final field; the client holds no other state.
     */
    private final CliManageDbCloudOperations cloudOps;

    @Autowired
    public CliManageDbClient(CliManageDbCloudOperations cloudOps) {
        // Fails at wiring time if no cloud operations bean is supplied, so cloud() never returns
        // null.
        this.cloudOps = Objects.requireNonNull(cloudOps);
    }

    @Override
    public ManageDbCloudOperations cloud() {
        return cloudOps;
    }
}
