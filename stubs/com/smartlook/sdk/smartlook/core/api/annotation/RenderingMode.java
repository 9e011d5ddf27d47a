// Stand-in for the Smartlook session-recording SDK (imported as com.smartlook.sdk.smartlook; not
// served): RenderingMode, how the screen is captured.
package com.smartlook.sdk.smartlook.core.api.annotation;

public enum RenderingMode {
    NATIVE
}
