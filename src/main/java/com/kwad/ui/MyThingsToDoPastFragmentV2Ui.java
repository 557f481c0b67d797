package com.kwad.ui;

/**
 * The Past tab of My things to do. Adds nothing; it shows the past rows that
 * MyThingsToDoFragmentV2Ui hands it exactly as the Upcoming tab shows its rows.
 */
public class MyThingsToDoPastFragmentV2Ui extends MyThingsToDoUpcomingFragmentV2Ui {
}
