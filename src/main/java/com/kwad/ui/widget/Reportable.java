package com.kwad.ui.widget;

import java.util.ArrayList;

/**
 * Implemented by views whose items can be selected for reporting.
 * showReportCheckbox() toggles the selection checkboxes and
 * getIdsForReporting() returns the ids of the selected items.
 */

public interface Reportable {
    /**
     * Passing true shows the checkboxes; false hides them.
     */
    public void showReportCheckbox(boolean visible);

    public ArrayList<String> getIdsForReporting();
}
