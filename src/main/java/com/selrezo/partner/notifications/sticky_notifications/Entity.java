/*
 * Empty marker class that @Keep protects from removal or renaming during code shrinking.
 */
package com.selrezo.partner.notifications.sticky_notifications;

import androidx.annotation.Keep;

@Keep
public final class Entity {
}
