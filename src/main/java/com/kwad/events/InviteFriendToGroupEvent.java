/*
 * Holds one public, mutable list of KwadConnection objects, with no constructor and no checks.
 */
package com.kwad.events;

import com.kwad.model.KwadConnection;

import java.util.List;

public class InviteFriendToGroupEvent {
    public List<KwadConnection> friends;
}
