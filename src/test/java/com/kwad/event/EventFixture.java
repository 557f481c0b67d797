package com.kwad.event;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.kwad.GalleryStandIn;
import com.kwad.Constants;
import com.kwad.TestApp;
import com.kwad.models.SearchRequest;
import com.kwad.models.SearchResponse;
import com.kwad.models.test.SearchRes;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.utils.PrefsManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

/** Creates a place and an event through DataManager as the add screens do, and builds the feed's intent. */
final class EventFixture {

    static final LatLng TEMPE = new LatLng(33.4242, -111.9281);

    private EventFixture() {
    }

    /** Signs up a user and returns the session token (the token is now the app's). */
    static String user(String first, String email) {
        return TestApp.signUp(first, "Tester", email, "secret12");
    }

    /** Makes the app act as the user of this token, as after a login. */
    static void as(String token) {
        TestApp.backend();
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setValue("token", token);
    }

    /** Two users ask each other to be friends (the second request accepts); leaves the app as b. */
    static void befriend(String tokenA, String emailA, String tokenB, String emailB) {
        for (String[] ask : new String[][] {{tokenA, emailB}, {tokenB, emailA}}) {
            as(ask[0]);
            final boolean[] done = new boolean[1];
            dm().addFriend(new String[] {ask[1]}, new DataManager.AddFriendCallbacks() {
                @Override
                public void onPostAddFriends(java.util.List<String> results) {
                    done[0] = true;
                }

                @Override
                public void onErrorAddingFriends(String string) {
                    throw new AssertionError(string);
                }
            });
            TestApp.waitFor("friend request", () -> done[0]);
        }
    }

    /** Creates a group of the signed-in user with the friend of this e-mail. */
    static void addGroup(String title, String memberEmail) {
        final java.util.List<com.kwad.model.KwadProfile>[] friends = new java.util.List[1];
        dm().getFriendList(new DataManager.FriendCallbacks() {
            @Override
            public void onFriendsDownloaded(java.util.List<com.kwad.model.KwadProfile> list) {
                friends[0] = list;
            }

            @Override
            public void onFriendsDownloadesFailure(String status) {
                throw new AssertionError(status);
            }
        }, null);
        TestApp.waitFor("friends", () -> friends[0] != null);
        java.util.List<com.kwad.model.KwadConnection> members = new java.util.ArrayList<>();
        for (com.kwad.model.KwadProfile p : friends[0]) {
            if (memberEmail.equals(p.getEmail())) {
                members.add(p);
            }
        }
        final boolean[] done = new boolean[1];
        dm().addOrUpdateEditGroup(null, title, "", members, null, new DataManager.GroupAddOrEditCallbacks() {
            @Override
            public void onPostAddOrUpdateGroup(com.kwad.model.KwadGroup group) {
                done[0] = true;
            }

            @Override
            public void onErrorAddingOrUpdatingGroup(String message) {
                throw new AssertionError(message);
            }
        });
        TestApp.waitFor("group", () -> done[0]);
    }

    /** Pulls the page to refresh (at most every 300 ms) until the condition holds. */
    static void refreshUntil(com.kwad.ui.EventDetailsScreen screen, String what, java.util.function.BooleanSupplier condition) {
        final long[] last = new long[1];
        TestApp.waitFor(what, () -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() - last[0] > 300) {
                last[0] = System.currentTimeMillis();
                screen.onRefresh();
            }
            return false;
        });
    }

    static DataManager dm() {
        return DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Creates a place of the signed-in user; returns its id. */
    static String addPlace(String name) {
        return TestApp.place(name, "54b83a2be4b06b211e892745", "A place to be", TEMPE, Arrays.asList("coffee"), "1 Main St, Tempe");
    }

    /** Creates an event of the signed-in user at the place, starting in an hour; returns its id. */
    static String addEvent(String name, String placeId) {
        long now = System.currentTimeMillis();
        return TestApp.event(name, "54b83a2be4b06b211e892754", placeId, new Date(now + 3600000L),
                new Date(now + 3 * 3600000L), "Bring a friend", Arrays.asList("music", "free"));
    }

    /** Adds a gallery photo to the event or place through DataManager; returns the asset id. */
    static String addPhoto(String epId, String name) {
        final String[] id = new String[1];
        dm().addAsset(com.kwad.models.AddAssetRequest.AssetType.IMAGE_JPEG, epId, name, GalleryStandIn.photo(name), null,
                new DataManager.AddAssetCallback() {
                    @Override
                    public void onFetchAssetId(String assetId) {
                        id[0] = assetId;
                    }

                    @Override
                    public void onAddAssetFailed(String string) {
                        throw new AssertionError(string);
                    }
                });
        TestApp.waitFor("asset", () -> id[0] != null);
        return id[0];
    }

    /** The feed's search for a keyword, with the given limit. */
    private static SearchRes search(String keyword, int limit) {
        final SearchRes[] found = new SearchRes[1];
        dm().getThingsToDo(SearchRequest.TimeFrame.ANY, SearchRequest.Type.DEFAULT, TEMPE, SearchRequest.InviteStatus.ANY,
                keyword, null, limit, false, new DataManager.EventPlaceCallbacks() {
                    @Override
                    public void onEventsPlacesDownloaded(SearchRequest.TimeFrame t, SearchRes r, boolean aff) {
                        found[0] = r;
                    }

                    @Override
                    public void onEventsPlacesDownloadFailed() {
                    }
                }, null);
        TestApp.waitFor("feed", () -> found[0] != null);
        return found[0];
    }

    /** Titles the feed's keyword search finds now. */
    static String feedTitles(String keyword) {
        SearchRes found = search(keyword, 0);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (SearchResponse r : found.getData()) {
            titles.add(r.getTitle());
        }
        return titles.toString();
    }

    /** The feed's item for the title (a keyword search of the feed), as the intent the feed builds on a tap. */
    static Intent feedIntent(String title) {
        SearchRes found = search(title, 5);
        SearchResponse item = null;
        for (SearchResponse r : found.getData()) {
            if (title.equals(r.getTitle())) {
                item = r;
            }
        }
        assertNotNull(title, item);
        Context c = RuntimeEnvironment.getApplication();
        return new Intent(c, EventDetailsScreen.class).putExtra(Constants.KEY_EVENT_PLACE, new Gson().toJson(item));
    }
}
