package com.kwad.ui;

/**
 * The Later tab of the home feed. Adds nothing; all behaviour comes from KwadThingsToDoFragment
 * as is.
 */
public class ThingsToDoLaterFragment extends KwadThingsToDoFragment {
}
