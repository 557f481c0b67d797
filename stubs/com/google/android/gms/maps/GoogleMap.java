/*
 * Stand-in for Google Play services' GoogleMap: Play services is not served and no map tiles are
 * drawn. The map keeps its markers, camera and listeners: camera moves (from the app, or from
 * dragging the map's plain view) reach the OnCameraChangeListener on the main thread after the
 * move, and a marker's info window comes from the InfoWindowAdapter and is drawn over the view.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean cameraChangePending;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    /** The view showing this map, once its fragment made one. */
    MapView mapView;

    GoogleMap() {
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        onCameraMoved();
    }

    /**
     * The stand-in does not animate: the camera is at once where the animation would end.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
        setInfoWindow(null, null);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        if (mapView == null) {
            return new Projection(cameraPosition, 0, 0, 1f);
        }
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Stand-in plumbing for Marker.showInfoWindow(): the window is the adapter's getInfoWindow,
     * else its getInfoContents, else the marker's title.
     */
    public final void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null && mapView != null) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            title.setPadding(16, 8, 16, 8);
            window = title;
        }
        setInfoWindow(marker, window);
    }

    /**
     * Stand-in plumbing for Marker.isInfoWindowShown().
     */
    public final boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    private void setInfoWindow(Marker marker, View window) {
        infoWindowMarker = marker;
        if (mapView != null) {
            mapView.setInfoWindow(window, marker != null ? marker.getPosition() : null);
        }
    }

    private void onCameraMoved() {
        if (mapView != null) {
            mapView.invalidate();
        }
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }
}
