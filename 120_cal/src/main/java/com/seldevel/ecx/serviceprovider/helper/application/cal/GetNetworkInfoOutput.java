package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

/**
 * Output of the "getnetworkinfo" command: the initiators of the application server.
 */
public class GetNetworkInfoOutput extends CommandOutput {

    private InitiatorInfo initiators;

    /**
     * Initiator names by kind; only iSCSI is read.
     */
    public static class InitiatorInfo {
        private List<String> iscsi;

        public List<String> getIscsi() {
            return iscsi;
        }

        public void setIscsi(List<String> iscsi) {
            this.iscsi = iscsi;
        }
    }

    public InitiatorInfo getInitiators() {
        return initiators;
    }

    public void setInitiators(InitiatorInfo initiators) {
        this.initiators = initiators;
    }
}
