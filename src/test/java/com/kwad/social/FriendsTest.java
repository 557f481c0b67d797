/*
 * Exercises friend search, friend requests, accepting and declining, the suggestion and friend
 * lists, profile screens and unfriending, against the backend started in setUp. Users are created
 * with TestApp.signUp. In each test the user signed up last is the one whose requests and
 * friendships the assertions follow. The Social helpers open screens and read friend and request
 * lists straight from the backend, so each test checks both what the screens show and what was
 * stored. tab() and name() read a Connections tab's list and a row's title, and every asynchronous
 * load is awaited with TestApp.waitFor before a row is read.
 */
package com.kwad.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.model.KwadProfile;
import com.kwad.ui.AddAFriendActivity;
import com.kwad.ui.ConnectionsActivity;
import com.kwad.ui.FriendRequestsActivity;
import com.kwad.ui.FriendsFragmentV2Ui;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.NotificationActivity;
import com.kwad.ui.SearchFriendActivity;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Friends, suggestions, requests and profiles, from the launcher's friends button. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Before
    public void setUp() {
        // Each test gets the backend ready before signing anyone up; the server object itself is
        // not kept.
        TestApp.backend();
    }

    /** The list of a Connections tab (0 suggested, 1 friends, 2 groups), after clicking its tab. */
    static ListView tab(ConnectionsActivity connections, int index) {
        // The Connections screen keeps its tabs inside the fragment in fragment_container.
        FriendsFragmentV2Ui friends = (FriendsFragmentV2Ui) connections.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        RadioGroup tabs = (RadioGroup) friends.getView().findViewById(R.id.tabs);
        tabs.getChildAt(index).performClick();
        // Idling lets the fragment transaction from the tab click run, so the chosen tab's child
        // fragment is attached before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 maps to suggestions, 1 to friends and any other value to groups.
        Class<?> type = index == 0 ? com.kwad.ui.KwadSuggestedFriendsFragment.class
                : index == 1 ? com.kwad.ui.KwadFriendsFragment.class : com.kwad.ui.KwadGroupsFragment.class;
        for (Fragment f : friends.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // The fragment's root view is cast to ListView, so the list is the fragment's
                // whole view.
                return (ListView) f.getView();
            }
        }
        // Fails when no attached child fragment matches the tab's class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String name(ListView list, int position) {
        // Takes the row view from Social.row and reads its android.R.id.text1 title.
        return ((TextView) Social.row(list, position).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void searchAUserAndSendAFriendRequest() {
        String bella = TestApp.signUp("Bella", "Searchable", "bella.search@asu.edu", "secret12");
        TestApp.signUp("Sam", "Seeker", "sam.seeker@asu.edu", "secret12");
        ConnectionsActivity connections = Social.connections();
        ListView suggested = tab(connections, 0);

        ((EditText) connections.findViewById(R.id.searchField_friends).findViewById(R.id.etInput)).setText("Searchable");
        // Typing into the search field starts the search; the wait holds until the suggestions
        // list shows exactly one match.
        TestApp.waitFor("search results", () -> suggested.getAdapter().getCount() == 1);
        assertEquals("Bella Searchable", name(suggested, 0));

        Social.row(suggested, 0).findViewById(R.id.img_invite_user).performClick();
        TestApp.waitFor("request sent", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Request Sent!\nIt's better to Bump with friends.", ShadowToast.getTextOfLatestToast());
        // Asking again, once the list has reloaded and is searched again: the request is still pending.
        int toasts = ShadowToast.shownToastCount();
        // The toast count is saved before the list reloads, so the wait below notices a new toast
        // even if its text matches an earlier one.
        TestApp.settle();
        ((EditText) connections.findViewById(R.id.searchField_friends).findViewById(R.id.etInput)).setText("Searchable");
        TestApp.waitFor("the search again", () -> suggested.getAdapter().getCount() == 1
                && "Bella Searchable".equals(name(suggested, 0)));
        Social.row(suggested, 0).findViewById(R.id.img_invite_user).performClick();
        TestApp.waitFor("the second answer", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Pending friend request.", ShadowToast.getTextOfLatestToast());
        // Two clicks still leave a single stored request, and it comes from the user signed up
        // last.
        List<KwadProfile> requests = Social.requestsOf(bella);
        assertEquals(1, requests.size());
        assertEquals("sam.seeker@asu.edu", requests.get(0).getEmail());
    }

    @Test
    public void acceptAndRejectFriendRequests() {
        String carl = TestApp.signUp("Carl", "Asker", "carl.asker@asu.edu", "secret12");
        String dora = TestApp.signUp("Dora", "Asker", "dora.asker@asu.edu", "secret12");
        String me = TestApp.signUp("Rita", "Receiver", "rita.receiver@asu.edu", "secret12");
        // Both requests are created through the backend, so only the answers go through the
        // screens.
        Social.request(carl, "rita.receiver@asu.edu");
        Social.request(dora, "rita.receiver@asu.edu");

        MainKwadActivity home = Social.home();
        home.findViewById(R.id.notification).performClick();
        NotificationActivity notifications = Social.next(home, NotificationActivity.class);
        TestApp.waitFor("notifications", () -> notifications.findViewById(R.id.friend_request) != null);
        // The tv_more view inside the friend-invite header opens the full requests screen.
        notifications.findViewById(R.id.friend_invite_header).findViewById(R.id.tv_more).performClick();
        FriendRequestsActivity requests = Social.next(notifications, FriendRequestsActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.friendRequestsListView);
        TestApp.waitFor("requests", () -> list.getAdapter().getCount() == 2);

        // The row order is not fixed, so each row is picked by the first letters of its name.
        View carlRow = Social.row(list, name(list, 0).startsWith("Carl") ? 0 : 1);
        View doraRow = Social.row(list, name(list, 0).startsWith("Carl") ? 1 : 0);
        carlRow.findViewById(R.id.acceptButton).performClick();
        doraRow.findViewById(R.id.declineButton).performClick();
        // Each status text is checked right after its click, before the backend has processed the
        // answers.
        assertEquals("Accepted", ((TextView) carlRow.findViewById(R.id.status)).getText().toString());
        assertEquals("Decline", ((TextView) doraRow.findViewById(R.id.status)).getText().toString());
        // The stored requests must be gone before friendships are read, since the answers reach
        // the backend asynchronously.
        TestApp.waitFor("answers", () -> Social.requestsOf(me).isEmpty());
        List<KwadProfile> friends = Social.friendsOf(me);
        assertEquals(1, friends.size());
        assertEquals("carl.asker@asu.edu", friends.get(0).getEmail());
        // Declining creates no friendship on the sender's side either.
        assertTrue(Social.friendsOf(dora).isEmpty());
    }

    @Test
    public void seeFriendsAndSuggestionsOpenAProfileAndUnfriend() {
        String erin = TestApp.signUp("Erin", "Friendly", "erin.friendly@asu.edu", "secret12");
        TestApp.signUp("Fay", "Suggested", "fay.suggested@asu.edu", "secret12");
        String me = TestApp.signUp("Uma", "Unfriender", "uma.unfriender@asu.edu", "secret12");
        // The friendship is made directly through the backend, in both directions, before the
        // screen opens.
        Social.befriend(me, "uma.unfriender@asu.edu", erin, "erin.friendly@asu.edu");
        ConnectionsActivity connections = Social.connections();

        ListView suggested = tab(connections, 0);
        TestApp.waitFor("suggestions", () -> suggested.getAdapter().getCount() > 0);
        // -1 marks not found; the loop also checks that the existing friend never appears among
        // the suggestions.
        int fay = -1;
        for (int i = 0; i < suggested.getAdapter().getCount(); i++) {
            assertFalse(name(suggested, i).equals("Erin Friendly"));
            fay = name(suggested, i).equals("Fay Suggested") ? i : fay;
        }
        assertTrue(fay >= 0);
        // The row's position is also passed as its id.
        suggested.performItemClick(Social.row(suggested, fay), fay, fay);
        ViewProfileActivity suggestion = Social.next(connections, ViewProfileActivity.class);
        assertEquals("Fay Suggested", ((TextView) suggestion.findViewById(R.id.nameText)).getText().toString());

        ListView friends = tab(connections, 1);
        TestApp.waitFor("friends", () -> friends.getAdapter().getCount() == 1);
        assertEquals("Erin Friendly", name(friends, 0));
        friends.performItemClick(Social.row(friends, 0), 0, 0);
        ViewProfileActivity profile = Social.next(connections, ViewProfileActivity.class);
        assertEquals("erin.friendly@asu.edu", ((TextView) profile.findViewById(R.id.emailText)).getText().toString());
        View delete = profile.findViewById(R.id.deleteButton);
        // The delete button shows on a friend's profile; on the user's own profile the last test
        // expects GONE.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unfriending asks for confirmation; the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("unfriended", () -> "Contact deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Social.friendsOf(me).isEmpty());
        // The friendship is removed on both sides, not only for the signed-in user.
        assertTrue(Social.friendsOf(erin).isEmpty());
    }

    @Test
    public void searchAUserFromTheAddScreenAndRequestOnTheirProfile() {
        String nora = TestApp.signUp("Nora", "Nonfriend", "nora.nonfriend@asu.edu", "secret12");
        TestApp.signUp("Paul", "Profiler", "paul.profiler@asu.edu", "secret12");
        AddAFriendActivity add = InviteTest.addScreenInvite();
        EditText search = (EditText) add.findViewById(R.id.searchWidget).findViewById(R.id.searchField);
        search.setText("Nonfriend");
        // The IME search action on the field opens SearchFriendActivity with the results.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFriendActivity results = Social.next(add, SearchFriendActivity.class);
        ListView list = (ListView) results.findViewById(R.id.userSearchResultList);
        TestApp.waitFor("results", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(Social.row(list, 0), 0, 0);

        ViewProfileActivity profile = Social.next(results, ViewProfileActivity.class);
        assertEquals("Nora Nonfriend", ((TextView) profile.findViewById(R.id.nameText)).getText().toString());
        profile.findViewById(R.id.invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends the request asynchronously; it is stored on the other user's
        // side with the signed-in user as sender.
        TestApp.waitFor("request", () -> !Social.requestsOf(nora).isEmpty());
        assertEquals("paul.profiler@asu.edu", Social.requestsOf(nora).get(0).getEmail());
    }

    @Test
    public void openMyOwnProfile() {
        TestApp.signUp("Molly", "Myself", "molly.myself@asu.edu", "secret12");
        MainKwadActivity home = Social.home();
        home.findViewById(R.id.userProfileItem).performClick();
        // The profile screen starts asynchronously, so the test polls for the start before taking
        // it with Social.next.
        TestApp.waitFor("profile screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        ViewProfileActivity mine = Social.next(home, ViewProfileActivity.class);
        TextView name = (TextView) mine.findViewById(R.id.nameText);
        // The name is filled in after the screen loads the profile, so the test waits for
        // non-empty text.
        TestApp.waitFor("my profile", () -> name.getText().length() > 0);
        assertEquals("Molly Myself", name.getText().toString());
        assertEquals("molly.myself@asu.edu", ((TextView) mine.findViewById(R.id.emailText)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.deleteButton).getVisibility());
    }
}
