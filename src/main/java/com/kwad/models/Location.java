/*
 * Carries a map point between the backend, through Gson, and Android screens, through Parcel. The
 * LatLng constructor fills the coordinate list, and the Parcel constructor restores what
 * writeToParcel wrote.
 */
package com.kwad.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A point on the map as the backend sends and receives it: {"type":"Point","coordinates":[lat,lng]}.
 * Every reader takes coordinates[0] as the latitude and coordinates[1] as the longitude.
 */
public class Location implements Parcelable {

    @Expose
    private String type = "Point";
    @Expose
    private List<Double> coordinates = new ArrayList<Double>();

    public Location() {
    }

    /**
     * Latitude must be added before longitude, because every reader takes index 0 as latitude.
     */
    public Location(LatLng latLng) {
        coordinates.add(latLng.latitude);
        coordinates.add(latLng.longitude);
    }

    /**
     * Returns the stored list itself, so a caller that edits it moves this point.
     */
    public List<Double> getCoordinates() {
        return coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeList(coordinates);
    }

    /**
     * Reads type and then the list, the order writeToParcel writes them. readList appends to the
     * list the field initializer already made empty, so only the parcelled values end up in it.
     */
    protected Location(Parcel in) {
        type = in.readString();
        in.readList(coordinates, Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
