package com.kwad.ui;

/**
 * Base of the older screens (EventTimeActivity, MyFriendsActivity): the toolbar activity with its
 * title and left and right action items, as is. Their layouts therefore need @id/toolbar.
 */
public class KwadActivity extends KwadToolbarActivity {
}
