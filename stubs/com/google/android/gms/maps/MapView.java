/*
 * Stand-in for the view that shows a Google map: Play services is not served and no tiles are
 * drawn. A plain view of the map's background colour; dragging it moves the map's camera. As on
 * a real map, the shown info window is drawn as a picture above its marker (its views get no
 * touches of their own).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

final class MapView extends View {

    private final GoogleMap map;
    private View infoWindow;
    private LatLng infoWindowPosition;
    private float lastX;
    private float lastY;

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.mapView = this;
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    void setInfoWindow(View window, LatLng position) {
        infoWindow = window;
        infoWindowPosition = position;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (infoWindow != null && infoWindowPosition != null) {
            // The window's bottom centre is on the marker.
            Point anchor = map.getProjection().toScreenLocation(infoWindowPosition);
            canvas.save();
            canvas.translate(anchor.x - infoWindow.getWidth() / 2f, anchor.y - infoWindow.getHeight());
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // The point under the finger stays under it: the centre moves the other way.
                LatLng target = map.getProjection().fromScreenLocation(
                        new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
                map.moveCamera(new CameraUpdate(target, null));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
