/*
 * Wraps a list of SearchRes objects, stored by the constructor and returned by getArray.
 */
package com.kwad.models.test;

import java.util.ArrayList;

public class SearchRERE {
    ArrayList<SearchRes> array;

    public SearchRERE(ArrayList<SearchRes> array) {
        this.array = array;
    }

    public ArrayList<SearchRes> getArray() {
        return array;
    }
}
