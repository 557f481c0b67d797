package com.kwad.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.kwad.TestApp;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.ConnectionsActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

/** Steps the social tests share: the way from the launcher to a screen, and acting as another user. */
final class Social {

    private Social() {
    }

    /** Starts the launcher (a stored token leads home) and returns the home screen. */
    static MainKwadActivity home() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        return next(login, MainKwadActivity.class);
    }

    /** Home, then the bottom bar's friends button. */
    static ConnectionsActivity connections() {
        MainKwadActivity home = home();
        home.findViewById(R.id.friendButton).performClick();
        return next(home, ConnectionsActivity.class);
    }

    /** Builds the activity that the given one started last, with the intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row view the list's adapter gives for a position (with the adapter's own listeners). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs a DataManager call with another user's token, then restores the signed-in user's. */
    static void as(String token, Consumer<DataManager> call) {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        String mine = prefs.getString("token");
        prefs.setValue("token", token);
        try {
            call.accept(DataManager.getInstance(RuntimeEnvironment.getApplication()));
        } finally {
            prefs.setValue("token", mine);
        }
    }

    /** Sends a friend request from the user with this token to an e-mail address, as the app does. */
    static void request(String fromToken, String toEmail) {
        final List<String>[] result = new List[1];
        as(fromToken, dm -> dm.addFriend(new String[] {toEmail}, new DataManager.AddFriendCallbacks() {
            @Override
            public void onPostAddFriends(List<String> r) {
                result[0] = r;
            }

            @Override
            public void onErrorAddingFriends(String message) {
                throw new AssertionError(message);
            }
        }));
        TestApp.waitFor("friend request", () -> result[0] != null);
    }

    /** Makes the two users friends: each asks the other, and asking back accepts. */
    static void befriend(String token, String email, String otherToken, String otherEmail) {
        request(otherToken, email);
        request(token, otherEmail);
    }

    /** The friends of the user with this token. */
    static List<KwadProfile> friendsOf(String token) {
        final List<KwadProfile>[] result = new List[1];
        as(token, dm -> dm.getFriendList(new DataManager.FriendCallbacks() {
            @Override
            public void onFriendsDownloaded(List<KwadProfile> r) {
                result[0] = r;
            }

            @Override
            public void onFriendsDownloadesFailure(String status) {
                throw new AssertionError(status);
            }
        }, null));
        TestApp.waitFor("friends", () -> result[0] != null);
        return result[0];
    }

    /** The groups of the user with this token. */
    static List<KwadGroup> groupsOf(String token) {
        final List<KwadGroup>[] result = new List[1];
        as(token, dm -> dm.getGroupList(new DataManager.GroupCallbacks() {
            @Override
            public void onGroupsDownloaded(List<KwadGroup> r) {
                result[0] = r;
            }

            @Override
            public void onGroupsDownloadedFailure(String status) {
                throw new AssertionError(status);
            }
        }, null));
        TestApp.waitFor("groups", () -> result[0] != null);
        return result[0];
    }

    /** The pending friend requests of the user with this token. */
    static List<KwadProfile> requestsOf(String token) {
        final List<KwadProfile>[] result = new List[1];
        as(token, dm -> dm.getFriendRequests(new DataManager.GetFriendRequestsListCallbacks() {
            @Override
            public void onGetFriendRequestListReceived(List<KwadProfile> r) {
                result[0] = r;
            }

            @Override
            public void onGetFriendRequestListFailed(String message) {
                throw new AssertionError(message);
            }
        }));
        TestApp.waitFor("friend requests", () -> result[0] != null);
        return result[0];
    }
}
