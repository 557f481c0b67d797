/*
 * Fragment for weekend things to do, inheriting everything from KwadThingsToDoFragment.
 */
package com.kwad.ui;

public class ThingsToDoWeekendFragment extends KwadThingsToDoFragment {
}
