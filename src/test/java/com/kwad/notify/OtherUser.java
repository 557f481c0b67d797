/*
 * Builds the notification fixtures against the stub backend by calling DataManager the way the app
 * does, and returns the ids the tests later look for. actsOn signs Ann up and makes her place,
 * then signs Bob up and makes his place and a party two hours ahead. It then fires Bob's three
 * requests together and waits for all three callbacks. alsoAsks adds one more requester and
 * restores Ann's token. Both end with Ann's token stored under the token preference, so the
 * screens opened next see Ann.
 */
package com.kwad.notify;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.kwad.TestApp;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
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

    /**
     * These ids are the values returned by TestApp.place and TestApp.event, and tests look for
     * them inside intent extras.
     */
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
        // Ann's token is kept so she can be signed back in once Bob has acted.
        String annToken = TestApp.signUp("Ann", tag, annEmail, "secret123");
        String annPlace = addPlace("Ann's garden " + tag);

        TestApp.backend();
        TestApp.signUp("Bob", "Baker", tag + ".bob@asu.edu", "secret123");
        String bobPlace = addPlace("Bob's cafe " + tag);
        long now = System.currentTimeMillis();
        // Starts 7200000 ms (2 h) from now and ends 10800000 ms (3 h) from now, so it counts as
        // upcoming.
        String bobEvent = TestApp.event("Bob's party " + tag, "54b83a2be4b06b211e89274e", bobPlace, new Date(now + 7200000L),
                new Date(now + 10800000L), "A party", new ArrayList<String>());
        // Only name and email are set; the invite addresses Ann through this profile.
        KwadProfile ann = new KwadProfile();
        ann.setFirstName("Ann");
        ann.setLastName(tag);
        ann.setEmail(annEmail);
        // A synchronized list, so callbacks and the polling wait can touch it from different
        // threads.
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
        // Three entries are expected, one per request; each success adds a string and each failure
        // an error object.
        TestApp.waitFor("Bob's requests", () -> done.size() == 3);
        // Any non-string entry is a failure and is rethrown with its text.
        for (Object o : done) {
            if (!(o instanceof String)) {
                throw new AssertionError(String.valueOf(o));
            }
        }

        TestApp.backend();
        // Writing Ann's token back signs her in for the screens that follow.
        PrefsManager.getInstance(context).setValue("token", annToken);
        return new OtherUser(annPlace, bobPlace, bobEvent);
    }

    /** Another user (first name given) asks Ann of that tag to be friends too; Ann is signed in again. */
    static void alsoAsks(String tag, String first) {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // Read first so it can be written back after the new user's sign-up.
        String annToken = prefs.getString("token");
        TestApp.signUp(first, "Cole", tag + "." + first.toLowerCase() + "@asu.edu", "secret123");
        final List<Object> done = Collections.synchronizedList(new ArrayList<Object>());
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addFriend(new String[] {tag + ".ann@asu.edu"},
                new DataManager.AddFriendCallbacks() {
                    @Override
                    public void onPostAddFriends(List<String> results) {
                        done.add(results);
                    }

                    @Override
                    public void onErrorAddingFriends(String message) {
                        done.add(message);
                    }
                });
        // Either callback ends the wait; the result is not checked here.
        TestApp.waitFor(first + "'s request", () -> !done.isEmpty());
        prefs.setValue("token", annToken);
    }

    /**
     * Every place gets the same category, description, point in Tempe and address; only the title
     * differs.
     */
    static String addPlace(String title) {
        return TestApp.place(title, "54b83a2be4b06b211e892744", "A place", new LatLng(33.4255, -111.94), new ArrayList<String>(),
                "1 Main St, Tempe");
    }
}
