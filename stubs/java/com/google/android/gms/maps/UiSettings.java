// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: the map's gesture and control settings, kept only.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean indoorLevelPicker = true, mapToolbar = true, tiltGestures = true;

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
