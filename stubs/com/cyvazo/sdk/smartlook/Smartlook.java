// Stand-in for the Smartlook session-recording SDK (imported as com.cyvazo.sdk.smartlook; not
// served): Smartlook, with the setup options and their builder.
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.core.api.annotation.RenderingMode;

public class Smartlook extends SmartlookBase {

    public static class SetupOptions {
        final String apiKey;
        final int fps;
        final boolean experimental;
        final boolean adaptiveFramerate;
        final RenderingMode renderingMode;

        SetupOptions(String apiKey, int fps, boolean experimental, boolean adaptiveFramerate, RenderingMode renderingMode) {
            this.apiKey = apiKey;
            this.fps = fps;
            this.experimental = experimental;
            this.adaptiveFramerate = adaptiveFramerate;
            this.renderingMode = renderingMode;
        }
    }

    public static class SetupOptionsBuilder {
        private final String apiKey;
        private int fps = 2;
        private boolean experimental;
        private boolean adaptiveFramerate;
        private RenderingMode renderingMode = RenderingMode.NATIVE;

        public SetupOptionsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public SetupOptionsBuilder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public SetupOptionsBuilder setExperimental(boolean experimental) {
            this.experimental = experimental;
            return this;
        }

        public SetupOptionsBuilder useAdaptiveFramerate(boolean adaptiveFramerate) {
            this.adaptiveFramerate = adaptiveFramerate;
            return this;
        }

        public SetupOptionsBuilder setRenderingMode(RenderingMode renderingMode) {
            this.renderingMode = renderingMode;
            return this;
        }

        public SetupOptions build() {
            return new SetupOptions(apiKey, fps, experimental, adaptiveFramerate, renderingMode);
        }
    }
}
