// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: the
// map fragment. Its view draws the GoogleMap stand-in and turns taps and long presses into the
// map's clicks; getMapAsync hands the map over on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private MapView view;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (map == null) {
                    getMapAsync(callback);
                } else {
                    callback.onMapReady(map);
                }
            }
        });
    }

    private class MapView extends View {
        private final GestureDetector gestures;
        private Marker dragged;

        MapView(Context context) {
            super(context);
            // Only taps and long presses are read, so the map cannot be panned, zoomed or rotated
            // by touch, unlike the Maps SDK.
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    map.onTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dragged = map.onLongPress(e.getX(), e.getY());
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (dragged != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                map.onDragEnd(dragged, event.getX(), event.getY());
                dragged = null;
            }
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(canvas);
        }
    }
}
