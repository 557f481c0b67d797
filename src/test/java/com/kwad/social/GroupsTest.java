/*
 * Exercises creating, editing, deleting and validating groups by driving the real screens under
 * Robolectric against the backend that TestApp.backend prepares before each test. The static
 * helpers do the navigation. newGroup opens the groups tab and its action item, friends finds the
 * picker's list and waits for its single row, and field unwraps a LabelEditText. Each test signs
 * users up, links them through Social, clicks through the screens, then checks both the views and
 * the groups Social reports for the acting user. Activity results are routed back by hand with
 * receiveResult, so each launching intent is peeked and kept before Social.next takes the started
 * screen.
 */
package com.kwad.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.GalleryStandIn;
import com.kwad.TestApp;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.server.DataManager;
import com.kwad.ui.AddGroupActivity;
import com.kwad.ui.ConnectionsActivity;
import com.kwad.ui.FriendsFragment;
import com.kwad.ui.GroupDetailActivity;
import com.kwad.ui.KwadFriendsFragment;
import com.kwad.ui.KwadFriendsListActivity;
import com.kwad.ui.widget.LabelEditText;
import com.kwad.whatsbumpin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Groups, from the groups tab of the Connections screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        // The returned stub server is not kept, since these tests read backend state only through
        // Social.
        TestApp.backend();
    }

    /** Connections, groups tab, then the search field's action item: the new-group screen. */
    static AddGroupActivity newGroup(ConnectionsActivity connections) {
        // Tab index 2 is the groups tab; InviteTest uses index 1 for the friends tab.
        FriendsTest.tab(connections, 2);
        // The action button is looked up inside the search field's view, which scopes the ibAction
        // id to that field.
        connections.findViewById(R.id.searchField_friends).findViewById(R.id.ibAction).performClick();
        return Social.next(connections, AddGroupActivity.class);
    }

    /** The friend picker's list, once the friend list has arrived. */
    static ListView friends(KwadFriendsListActivity picker) {
        // The picker hosts a FriendsFragment whose child fragments include a KwadFriendsFragment;
        // that child's root view is the list.
        FriendsFragment friendsFragment = (FriendsFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.multipleInviteFriendsFragment);
        ListView friends = null;
        // Only a KwadFriendsFragment replaces the value, so other child fragments leave it
        // unchanged and the last match wins; with no match it stays null.
        for (Fragment f : friendsFragment.getChildFragmentManager().getFragments()) {
            friends = f instanceof KwadFriendsFragment ? (ListView) f.getView() : friends;
        }
        // Copied into a local that is never reassigned so the lambda can capture it; the loop
        // variable is reassigned and cannot be captured.
        ListView list = friends;
        // Waits for exactly one row, which fits callers that befriend a single user; with more
        // friends the condition never holds.
        TestApp.waitFor("friends", () -> list.getAdapter().getCount() == 1);
        return list;
    }

    static EditText field(Activity screen, int id) {
        // Errors and text are read and set on the EditText inside the LabelEditText wrapper, not
        // on the wrapper.
        return ((LabelEditText) screen.findViewById(id)).getEditText();
    }

    @Test
    public void createAGroupWithMembersAndAPhoto() {
        String gina = TestApp.signUp("Gina", "Member", "gina.member@asu.edu", "secret12");
        String me = TestApp.signUp("Greg", "Grouper", "greg.grouper@asu.edu", "secret12");
        Social.befriend(me, "greg.grouper@asu.edu", gina, "gina.member@asu.edu");
        AddGroupActivity add = newGroup(Social.connections());
        field(add, R.id.groupNameField).setText("Study Buddies");
        field(add, R.id.groupDescriptionField).setText("Library on Tuesdays");

        // The photo button opens a chooser dialog, and idling the main looper lets it show before
        // it is read. Item 0 leads to an ACTION_PICK intent, which is answered with the URI from
        // GalleryStandIn.photo.
        add.findViewById(R.id.addGroupPhotoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.photo("photo.jpg")));

        add.findViewById(R.id.addFriendsToGroupButton).performClick();
        // peek leaves the intent queued for Social.next; the kept copy is needed below to deliver
        // the picker's result to the new-group screen.
        Intent pickFriends = shadowOf(add).peekNextStartedActivity();
        KwadFriendsListActivity picker = Social.next(add, KwadFriendsListActivity.class);
        ListView list = friends(picker);
        // Row 0 is the only friend; clicking it ticks that friend for the group.
        list.performItemClick(Social.row(list, 0), 0, 0);
        picker.findViewById(R.id.actionItemRight).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not forward the finished picker's result on its own, so its code and
        // intent are handed to the new-group screen here.
        shadowOf(add).receiveResult(pickFriends, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        add.findViewById(R.id.actionItemRight).performClick();
        // Saving goes to the backend asynchronously, so the test waits for the screen to finish
        // before looking for the detail screen.
        TestApp.waitFor("group saved", () -> add.isFinishing());
        GroupDetailActivity detail = Social.next(add, GroupDetailActivity.class);
        assertEquals("Study Buddies", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Library on Tuesdays", ((TextView) detail.findViewById(R.id.descriptionView)).getText().toString());
        // One avatar view for the single member picked above.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.contAvatar)).getChildCount());

        // The stored group is checked as well: it has a photo URI and its first member is the
        // picked friend.
        List<KwadGroup> groups = Social.groupsOf(me);
        assertEquals(1, groups.size());
        assertNotNull(groups.get(0).getPhotoUri());
        assertEquals("gina.member@asu.edu", groups.get(0).getMembers().get(0).getEmail());
    }

    @Test
    public void editAndDeleteAGroup() {
        String ola = TestApp.signUp("Ola", "Member", "ola.member@asu.edu", "secret12");
        String me = TestApp.signUp("Edna", "Editor", "edna.editor@asu.edu", "secret12");
        Social.befriend(me, "edna.editor@asu.edu", ola, "ola.member@asu.edu");
        // A one-element array lets the anonymous callback hand the created group out to the test.
        final KwadGroup[] made = new KwadGroup[1];
        // The group is made through DataManager rather than the UI, with the user's current
        // friends as members; the error callback fails the test at once.
        Social.as(me, dm -> dm.addOrUpdateEditGroup(null, "Chess Club", null, new ArrayList<KwadConnection>(Social.friendsOf(me)), null,
                new DataManager.GroupAddOrEditCallbacks() {
                    @Override
                    public void onPostAddOrUpdateGroup(KwadGroup group) {
                        made[0] = group;
                    }

                    @Override
                    public void onErrorAddingOrUpdatingGroup(String message) {
                        throw new AssertionError(message);
                    }
                }));
        TestApp.waitFor("group made", () -> made[0] != null);
        ConnectionsActivity connections = Social.connections();
        // The adapter fills asynchronously, hence the wait before clicking row 0.
        ListView groups = FriendsTest.tab(connections, 2);
        TestApp.waitFor("groups", () -> groups.getAdapter().getCount() == 1);
        groups.performItemClick(Social.row(groups, 0), 0, 0);
        GroupDetailActivity detail = Social.next(connections, GroupDetailActivity.class);
        assertEquals("Chess Club", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());

        detail.findViewById(R.id.actionItemRight).performClick();
        // The edit intent is peeked and kept so the edit screen's result can later be delivered to
        // this detail screen.
        Intent editIntent = shadowOf(detail).peekNextStartedActivity();
        AddGroupActivity edit = Social.next(detail, AddGroupActivity.class);
        assertEquals("Chess Club", field(edit, R.id.groupNameField).getText().toString());
        edit.findViewById(R.id.addFriendsToGroupButton).performClick();
        // The picker opened from the edit screen must show the existing member already ticked; it
        // is left open and its result is not used.
        ListView members = friends(Social.next(edit, KwadFriendsListActivity.class));
        Social.row(members, 0);
        assertTrue("the member is already ticked", members.isItemChecked(0));
        field(edit, R.id.groupNameField).setText("Chess and Go Club");
        edit.findViewById(R.id.actionItemRight).performClick();
        TestApp.waitFor("group updated", () -> edit.isFinishing());
        // Delivering the edit result makes the detail screen show the new title without reopening
        // it.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Chess and Go Club", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Chess and Go Club", Social.groupsOf(me).get(0).getTitle());
        assertEquals("ola.member@asu.edu", Social.groupsOf(me).get(0).getMembers().get(0).getEmail());

        // Delete asks for confirmation in a dialog shown after the looper idles. The positive
        // button confirms, and success is seen through the toast, since deletion completes
        // asynchronously.
        detail.findViewById(R.id.deleteGroupButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("deleted", () -> "Group deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After deletion the detail screen finishes and the user has no groups left.
        assertTrue(detail.isFinishing());
        assertTrue(Social.groupsOf(me).isEmpty());
    }

    @Test
    public void aGroupNeedsANameOfThreeLetters() {
        String me = TestApp.signUp("Nina", "Nameless", "nina.nameless@asu.edu", "secret12");
        AddGroupActivity add = newGroup(Social.connections());
        // Saving with an empty name sets the required-name error from resources. Two letters gives
        // the length message, so three is the minimum accepted.
        add.findViewById(R.id.actionItemRight).performClick();
        assertEquals(add.getString(R.string.error_group_title_required), field(add, R.id.groupNameField).getError().toString());
        field(add, R.id.groupNameField).setText("ab");
        add.findViewById(R.id.actionItemRight).performClick();
        assertEquals("Group name must be 3 characters or more", field(add, R.id.groupNameField).getError().toString());
        // Neither failed save closes the screen or stores a group.
        assertTrue(!add.isFinishing() && Social.groupsOf(me).isEmpty());
    }
}
