// Stand-in for the Smartlook session-recording SDK (imported as com.smartlook.sdk.smartlook; not
// served): Smartlook, with the setup options and their builder. Nothing is captured here, so no
// option is kept.
package com.smartlook.sdk.smartlook;

import com.smartlook.sdk.smartlook.core.api.annotation.RenderingMode;

public class Smartlook extends SmartlookBase {

    public static class SetupOptions {
    }

    public static class SetupOptionsBuilder {

        public SetupOptionsBuilder(String apiKey) {
        }

        public SetupOptionsBuilder setFps(int fps) {
            return this;
        }

        public SetupOptionsBuilder setExperimental(boolean experimental) {
            return this;
        }

        public SetupOptionsBuilder useAdaptiveFramerate(boolean adaptiveFramerate) {
            return this;
        }

        public SetupOptionsBuilder setRenderingMode(RenderingMode renderingMode) {
            return this;
        }

        public SetupOptions build() {
            return new SetupOptions();
        }
    }
}
