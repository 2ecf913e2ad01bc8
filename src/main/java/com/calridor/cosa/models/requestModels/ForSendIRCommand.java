/*
 * Holds a command string and an endpoint string. The constructor takes command first.
 */
package com.calridor.cosa.models.requestModels;

public class ForSendIRCommand {
    private String command;
    private String endpoint;

    public ForSendIRCommand(String command, String endpoint) {
        this.command = command;
        this.endpoint = endpoint;
    }
}
