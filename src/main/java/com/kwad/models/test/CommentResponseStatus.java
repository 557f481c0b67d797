package com.kwad.models.test;

import com.kwad.models.GetCommentsResponse;

import java.util.ArrayList;

/**
 * Response type of getComments. The no-argument instance (status and data null) stands for a
 * missing body.
 */
public class CommentResponseStatus {

    String status;
    ArrayList<GetCommentsResponse> data;

    public CommentResponseStatus() {
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<GetCommentsResponse> getData() {
        return data;
    }
}
