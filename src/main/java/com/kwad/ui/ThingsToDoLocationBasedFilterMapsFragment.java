package com.kwad.ui;

/**
 * The map of things to do around a chosen location. Adds nothing; all behaviour comes from
 * ThingsToDoMapsFragment as is. NavigationBar uses its name as the tag of the home feed.
 */
public class ThingsToDoLocationBasedFilterMapsFragment extends ThingsToDoMapsFragment {
}
