// Stand-in for Google Play services location (com.google.android.gms:play-services-location): the
// Geofence that Geofence.Builder builds (a circular region; Play services keeps it as a parcelable).
package com.google.android.gms.location;

final class GeofenceRegion implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    GeofenceRegion(String requestId, double latitude, double longitude, float radius, long expirationDuration,
            int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "m transitions="
                + transitionTypes + "]";
    }
}
