/*
 * Request for the getnetworkinfo command, with no parameters beyond the command name fixed in the
 * constructor.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

public class GetNetworkInfoInput extends CommandInput {
    public GetNetworkInfoInput() {
        super();
        command = "getnetworkinfo";
    }

    @Override
    public String getCommand() {
        return command;
    }
}
