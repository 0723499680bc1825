/*
 * Carries one batch of framed hex commands and a receive-buffer mode onto the device's executor,
 * where run passes them to FingerprintDevice.runCommands.
 */
package com.fentavel.sdk.fingerprint;

class CommandTask implements Runnable {
    final String[] commands;
    final int bufferMode;

    final private FingerprintDevice device;

    public CommandTask(FingerprintDevice device, String[] commands, int bufferMode) {
        this.device = device;
        this.commands = commands;
        this.bufferMode = bufferMode;
    }

    @Override
    public void run() {
        FingerprintDevice.runCommands(this.device, this.commands, this.bufferMode);
    }
}
