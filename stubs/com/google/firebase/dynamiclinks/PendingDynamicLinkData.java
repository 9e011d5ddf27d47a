// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links):
// PendingDynamicLinkData, the deep link that a dynamic link opened the app with. The app reads
// nothing from it.
package com.google.firebase.dynamiclinks;

/**
 * Empty here; the real class offers getLink() and other details of the link.
 */
public class PendingDynamicLinkData {
}
