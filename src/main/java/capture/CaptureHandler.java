/*
 * Pairs a capture's own RequestPipeline, created with the handler, with the SettingsBuilder handed
 * in.
 */
package capture;

import settings.SettingsBuilder;

public class CaptureHandler {
    public final RequestPipeline pipeline = new RequestPipeline();
    public final SettingsBuilder settings;

    public CaptureHandler(SettingsBuilder settings) {
        this.settings = settings;
    }
}
