// Stand-in for the Smartlook session-recording SDK (imported as com.cyvazo.sdk.smartlook; not
// served): RenderingMode, how the screen is captured.
package com.cyvazo.sdk.smartlook.core.api.annotation;

public enum RenderingMode {
    NATIVE
}
