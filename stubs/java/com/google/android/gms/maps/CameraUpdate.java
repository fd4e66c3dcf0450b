// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: a camera move, applied by GoogleMap.moveCamera or animateCamera.
package com.google.android.gms.maps;

public abstract class CameraUpdate {
    abstract void apply(GoogleMap map);
}
