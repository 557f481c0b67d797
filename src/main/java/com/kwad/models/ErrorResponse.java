package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of an HTTP error reply: the messages to show, or null when the body has none.
 */
public class ErrorResponse {

    @Expose
    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }
}
