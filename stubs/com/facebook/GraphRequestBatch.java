/*
 * Stand-in for the Facebook SDK's GraphRequestBatch: the real SDK is not served. It collects
 * Graph requests to be sent together.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {

    private final List<GraphRequest> requests = new ArrayList<>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void executeAsync() {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }
}
