/*
 * Holds the command, result code and arguments set at construction, with no setters.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's command result (the SDK is not served).
 */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;
    private final List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "command=" + command + ", resultCode=" + resultCode + ", arguments=" + commandArguments;
    }
}
