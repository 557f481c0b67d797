/*
 * Tests the notification screen and its neighbours, viewed as Ann, with data made by OtherUser:
 * Bob's friend request, his place invite and his comment on Ann's place. openNotifications walks
 * the real start-up path, from launcher login to home to the drawer's notification item, building
 * each activity from the intent the previous one started. texts flattens a view tree into its
 * strings so sections can be checked with contains. Tests then follow clicks to the started
 * intents, accept and decline requests, watch the drawer badge, toggle notification settings and
 * open the More lists.
 */
package com.kwad.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.kwad.Constants;
import com.kwad.TestApp;
import com.kwad.model.KwadProfile;
import com.kwad.models.RespondToInviteRequest;
import com.kwad.models.SearchResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.FriendRequestsActivity;
import com.kwad.ui.MoreEventPlaceActivity;
import com.kwad.ui.NotificationSettingsActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.NotificationActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {

    /** Launcher (signed in) → home → drawer "Notifications": the screen the user reaches. */
    static NotificationActivity openNotifications() {
        // Login is started as the launcher would start it; with a stored token it moves on to
        // home, which the assertion below checks.
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainKwadActivity.class.getName(), home.getComponent().getClassName());
        MainKwadActivity main = Robolectric.buildActivity(MainKwadActivity.class, home).setup().get();
        main.findViewById(R.id.notification).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The notification screen is built from the exact intent home started.
        final NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The wait ends when the friend header's title has text, which is taken as the sign that
        // the sections are filled.
        TestApp.waitFor("notifications", () -> ((TextView) screen.findViewById(R.id.friend_invite_header)
                .findViewById(R.id.headerTitle)).getText().length() > 0);
        return screen;
    }

    /**
     * Collects text depth first: a TextView gives its text plus a | separator, a ViewGroup gives
     * its children's results joined, and any other view gives an empty string. Example: TextViews
     * A and B inside a layout give A|B|, so splitting on | and taking index 0 yields A.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void anotherUsersRequestInviteAndCommentShowAndOpenTheirScreens() {
        OtherUser bob = OtherUser.actsOn("nlist");
        NotificationActivity screen = openNotifications();

        String friends = texts(screen.findViewById(R.id.linear_friend_invite_view_parent));
        String places = texts(screen.findViewById(R.id.linear_place_invite_view_parent));
        String comments = texts(screen.findViewById(R.id.linear_comments_view_parent));
        assertTrue(friends, friends.contains("Bob Baker"));
        assertTrue(places, places.contains("Bob's cafe nlist"));
        assertTrue(comments, comments.contains("Lovely garden"));

        screen.findViewById(R.id.place_invite).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailsScreen.class.getName(), details.getComponent().getClassName());
        // The extra must include the id returned when Bob's place was created.
        assertTrue(details.getStringExtra(Constants.KEY_EVENT_PLACE).contains(bob.bobPlace));

        screen.findViewById(R.id.comment).performClick();
        // Unlike the invite, the commented place does not open at once, so the test polls with
        // peek before taking the intent.
        TestApp.waitFor("the commented place", () -> shadowOf(screen).peekNextStartedActivity() != null);
        details = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailsScreen.class.getName(), details.getComponent().getClassName());
        // The comment was on Ann's place, so that place is what opens.
        assertTrue(details.getStringExtra(Constants.KEY_EVENT_PLACE).contains(bob.annPlace));

        // The More link in the friend header leads to the full request list.
        screen.findViewById(R.id.friend_invite_header).findViewById(R.id.tv_more).performClick();
        assertEquals(FriendRequestsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingAFriendRequestThereMakesThemFriends() {
        OtherUser.actsOn("naccept");
        // A second request, from Cy, means two rows exist before either is answered.
        OtherUser.alsoAsks("naccept", "Cy");
        NotificationActivity screen = openNotifications();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_friend_invite_view_parent);
        // The first text of the first row is taken as the requester's full name and is compared
        // with the friend list at the end.
        String accepted = texts(rows.getChildAt(0)).split("\\|")[0];
        // Accept the first request, then decline the one that moved up into its place.
        rows.getChildAt(0).findViewById(R.id.iv_tick).performClick();
        // The wait needs the first row to have text again and no longer hold the accepted name,
        // meaning the other request has moved up.
        TestApp.waitFor("the first row to go", () -> texts(rows).split("\\|")[0].length() > 0
                && !texts(rows).contains(accepted));
        rows.getChildAt(0).findViewById(R.id.iv_cross).performClick();
        // Done when no friend_request view is left under the container.
        TestApp.waitFor("the second row to go", () -> rows.findViewById(R.id.friend_request) == null);

        final List<String> friends = new ArrayList<>();
        // Each failure path puts its message into the same list, so a failure shows up in the
        // final assertion's output.
        DataManager.getInstance(screen).getFriendList(new DataManager.FriendCallbacks() {
            @Override
            public void onFriendsDownloaded(List<KwadProfile> list) {
                for (KwadProfile p : list) {
                    friends.add(p.getFirstName() + " " + p.getLastName());
                }
                // done marks a finished success callback; the wait ends on any entry.
                friends.add("done");
            }

            @Override
            public void onFriendsDownloadesFailure(String status) {
                friends.add(status);
            }
        }, error -> friends.add(error.toString()));
        TestApp.waitFor("friends", () -> !friends.isEmpty());
        // Exactly the accepted user and the marker are expected: the declined requester must not
        // be a friend.
        assertEquals(Arrays.asList(accepted, "done"), friends);
    }

    @Test
    public void drawerBadgeCountsWhatAnotherUserDidUntilSeen() {
        OtherUser.actsOn("nbadge");
        // Login is built without an intent this time; home is then built from what login started.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityController<MainKwadActivity> home = Robolectric.buildActivity(MainKwadActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        TextView badge = (TextView) home.get().findViewById(R.id.notification).findViewById(R.id.navDrawerNotifCount);
        TestApp.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // The count matches Bob's three actions: the friend request, the place invite and the
        // comment.
        assertEquals("3", badge.getText().toString());

        home.get().findViewById(R.id.notification).performClick();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        TestApp.waitFor("notifications", () -> screen.findViewById(R.id.friend_request) != null);
        // Home is paused and resumed after the notification screen has loaded; on resume the badge
        // must be hidden.
        home.pause().resume();
        TestApp.waitFor("the badge cleared", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aSwitchedOffSettingIsKept() {
        OtherUser.actsOn("nsettings");
        NotificationActivity notifications = openNotifications();
        // The right action item on the notification screen opens its settings.
        notifications.findViewById(R.id.actionItemRight).performClick();
        Intent intent = shadowOf(notifications).getNextStartedActivity();
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class, intent)
                .setup().get();
        Switch all = (Switch) settings.findViewById(R.id.notification_all).findViewById(R.id.switch_notification);
        Switch comments = (Switch) settings.findViewById(R.id.notification_comments)
                .findViewById(R.id.switch_notification);
        // All starts checked, and the wait also covers loading the settings.
        TestApp.waitFor("settings", () -> all.isChecked());
        comments.performClick();
        // Switching off one category unchecks the all switch.
        assertFalse(all.isChecked());
        settings.findViewById(R.id.actionItemRight).performClick();
        // Saving finishes the activity; the wait covers the save request.
        TestApp.waitFor("saved", settings::isFinishing);

        // Reopened with the same intent, so the values shown must come from what was saved.
        NotificationSettingsActivity again = Robolectric.buildActivity(NotificationSettingsActivity.class, intent)
                .setup().get();
        Switch friends = (Switch) again.findViewById(R.id.notification_friends_invitaion)
                .findViewById(R.id.switch_notification);
        // Friends stays on, and its checked state also signals that settings have loaded.
        TestApp.waitFor("settings again", friends::isChecked);
        assertFalse(((Switch) again.findViewById(R.id.notification_comments).findViewById(R.id.switch_notification))
                .isChecked());
        assertFalse(((Switch) again.findViewById(R.id.notification_all).findViewById(R.id.switch_notification))
                .isChecked());
        NotificationActivity list = openNotifications();
        String comments2 = texts(list.findViewById(R.id.linear_comments_view_parent));
        // Bob's comment is hidden once the comments setting is off.
        assertFalse(comments2, comments2.contains("Lovely garden"));
        // Only comments are off: requests and invites still show, and a new request counts in the badge.
        assertTrue(texts(list.findViewById(R.id.linear_friend_invite_view_parent)).contains("Bob Baker"));
        assertTrue(texts(list.findViewById(R.id.linear_place_invite_view_parent)).contains("Bob's cafe nsettings"));
        // Cy's request arrives after the list above was opened, so the badge counts only that one:
        // 1.
        OtherUser.alsoAsks("nsettings", "Cy");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainKwadActivity home = Robolectric.buildActivity(MainKwadActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        TextView badge = (TextView) home.findViewById(R.id.notification).findViewById(R.id.navDrawerNotifCount);
        TestApp.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void moreScreensListUpcomingEventsAndPlaceInvites() {
        OtherUser bob = OtherUser.actsOn("nmore");
        // One slot holds whichever callback fires: a Boolean on success, or a status string or
        // error object on failure; the equality check below passes only for success with ok true.
        final Object[] answer = new Object[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).attend(bob.bobEvent,
                RespondToInviteRequest.Attending.YES, new DataManager.AttendEventCallbacks() {
                    @Override
                    public void onPostAttendEventRequest(boolean ok, RespondToInviteRequest.Attending status,
                            RespondToInviteRequest.AttendingError error) {
                        answer[0] = ok;
                    }

                    @Override
                    public void onPostAttendEventRequestFailure(String status) {
                        answer[0] = status;
                    }
                }, e -> answer[0] = e);
        TestApp.waitFor("attend", () -> answer[0] != null);
        assertEquals(true, answer[0]);
        // Ann now attends Bob's party, so it should be the one upcoming event.
        NotificationActivity screen = openNotifications();

        screen.findViewById(R.id.upcoming_header).findViewById(R.id.tv_more).performClick();
        MoreEventPlaceActivity upcoming = Robolectric.buildActivity(MoreEventPlaceActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = (ListView) upcoming.findViewById(R.id.lv_more_event_place);
        TestApp.waitFor("upcoming events", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Adapter items are SearchResponse objects, and their title is compared directly.
        assertEquals("Bob's party nmore", ((SearchResponse) list.getAdapter().getItem(0)).getTitle());

        screen.findViewById(R.id.place_invite_header).findViewById(R.id.tv_more).performClick();
        MoreEventPlaceActivity places = Robolectric.buildActivity(MoreEventPlaceActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView placeList = (ListView) places.findViewById(R.id.lv_more_event_place);
        TestApp.waitFor("place invites", () -> placeList.getAdapter() != null);
        // Exactly one place invite is expected: Bob's cafe.
        assertEquals(1, placeList.getAdapter().getCount());
        shadowOf(placeList).performItemClick(0);
        Intent details = shadowOf(places).getNextStartedActivity();
        assertEquals(EventDetailsScreen.class.getName(), details.getComponent().getClassName());
        // Clicking that row opens details carrying Bob's place id.
        assertTrue(details.getStringExtra(Constants.KEY_EVENT_PLACE).contains(bob.bobPlace));
    }
}
