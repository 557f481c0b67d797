package com.kwad.notify;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.SelectRecurrence;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.PrefsManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A user "Ann" (who made a place) and a second user "Bob" who, through DataManager as the app calls
 * it, asks Ann to be friends, invites her to a place of his and comments on hers. Ann is signed in
 * afterwards.
 */
final class OtherUser {

    final String annPlace;
    final String bobPlace;
    final String bobEvent;

    private OtherUser(String annPlace, String bobPlace, String bobEvent) {
        this.annPlace = annPlace;
        this.bobPlace = bobPlace;
        this.bobEvent = bobEvent;
    }

    static OtherUser actsOn(String tag) {
        TestApp.backend();
        Context context = RuntimeEnvironment.getApplication();
        DataManager dm = DataManager.getInstance(context);
        String annEmail = tag + ".ann@asu.edu";
        String annToken = TestApp.signUp("Ann", tag, annEmail, "secret123");
        String annPlace = addPlace(dm, "Ann's garden " + tag);

        TestApp.backend();
        TestApp.signUp("Bob", "Baker", tag + ".bob@asu.edu", "secret123");
        String bobPlace = addPlace(dm, "Bob's cafe " + tag);
        final Object[] event = new Object[1];
        long now = System.currentTimeMillis();
        dm.addEvent("Bob's party " + tag, "54b83a2be4b06b211e89274e", bobPlace,
                DateTimeUtils.formatDate(new Date(now + 7200000L)), DateTimeUtils.formatDate(new Date(now + 10800000L)),
                "A party", "", new ArrayList<String>(), false, SelectRecurrence.RecurrenceOptions.NEVER, null, null,
                new DataManager.CreateEventPlaceCallbacks() {
                    @Override
                    public void onEventPlaceCreateSuccess(EventPlace ep) {
                        event[0] = ep.getEpId();
                    }

                    @Override
                    public void onEventPlaceCreateFailed(String status, EventPlace errorEp) {
                        event[0] = new AssertionError(status);
                    }

                    @Override
                    public void onEventPlaceUpdated(EventPlace ep) {
                    }
                }, error -> event[0] = error);
        TestApp.waitFor("Bob's event", () -> event[0] != null);
        if (!(event[0] instanceof String)) {
            throw new AssertionError(String.valueOf(event[0]));
        }
        KwadProfile ann = new KwadProfile();
        ann.setFirstName("Ann");
        ann.setLastName(tag);
        ann.setEmail(annEmail);
        final List<Object> done = Collections.synchronizedList(new ArrayList<Object>());
        dm.inviteFriends(bobPlace, Collections.singletonList(ann), "Come along", new DataManager.InviteCallbacks() {
            @Override
            public void onInviteSuccess() {
                done.add("invite");
            }

            @Override
            public void onInviteFailed(String message) {
                done.add(new AssertionError(message));
            }
        }, done::add);
        dm.addFriend(new String[] {annEmail}, new DataManager.AddFriendCallbacks() {
            @Override
            public void onPostAddFriends(List<String> results) {
                done.add("friend " + results);
            }

            @Override
            public void onErrorAddingFriends(String message) {
                done.add(new AssertionError(message));
            }
        });
        dm.addComment(annPlace, "Lovely garden", success -> done.add("comment"), done::add);
        TestApp.waitFor("Bob's requests", () -> done.size() == 3);
        for (Object o : done) {
            if (!(o instanceof String)) {
                throw new AssertionError(String.valueOf(o));
            }
        }

        TestApp.backend();
        PrefsManager.getInstance(context).setValue("token", annToken);
        return new OtherUser(annPlace, bobPlace, (String) event[0]);
    }

    static String addPlace(DataManager dm, String title) {
        final Object[] result = new Object[1];
        dm.addPlace(title, "54b83a2be4b06b211e892744", "", "", "A place", null, new LatLng(33.4255, -111.94), false,
                new ArrayList<String>(), new DataManager.CreateEventPlaceCallbacks() {
                    @Override
                    public void onEventPlaceCreateSuccess(EventPlace ep) {
                        result[0] = ep.getEpId();
                    }

                    @Override
                    public void onEventPlaceCreateFailed(String status, EventPlace errorEp) {
                        result[0] = new AssertionError(status);
                    }

                    @Override
                    public void onEventPlaceUpdated(EventPlace ep) {
                    }
                }, error -> result[0] = error, "1 Main St, Tempe");
        TestApp.waitFor("place " + title, () -> result[0] != null);
        if (!(result[0] instanceof String)) {
            throw new AssertionError(String.valueOf(result[0]));
        }
        return (String) result[0];
    }
}
