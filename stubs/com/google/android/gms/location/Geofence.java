// Stand-in for Google Play services' Geofence (not on this machine): a circular region watched for transitions.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mExpirationDuration;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            final String requestId = mRequestId;
            final String text = "Geofence{requestId=" + mRequestId + ", latitude=" + mLatitude
                    + ", longitude=" + mLongitude + ", radius=" + mRadius + ", expiration="
                    + mExpirationDuration + ", transitionTypes=" + mTransitionTypes + "}";
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return requestId;
                }

                @Override
                public String toString() {
                    return text;
                }
            };
        }
    }
}
