/*
 * Drives the event page's invite flow under Robolectric against the test backend. `invite` opens
 * the friend and group picker from the Invite button, ticks rows by name prefix, and hands the
 * picker's result back to the page. `grid` and `names` read the invitee tabs, which the tests then
 * poll. Each test calls `TestApp.backend()` first, builds users, friendships and events through
 * `EventFixture`, and picks the signed-in user with `EventFixture.as` before opening a page, so
 * the page loads as that user. Waiting is done by polling (`TestApp.waitFor`,
 * `EventFixture.refreshUntil`) because backend replies arrive on background threads.
 */
package com.kwad.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.models.GetNotificationResponse;
import com.kwad.models.NotificationBadgeResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.KwadFriendsListActivity;
import com.kwad.ui.widget.InviteesListing;
import com.kwad.model.KwadConnection;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/** Inviting friends and groups from the event page, and the invitees' answers. */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest {

    /**
     * Depth-first walk of the view tree that appends each ListView in child order and does not
     * look inside a ListView's own children. The same `out` list is returned, so the recursive
     * calls can share it. The picker's tabs are told apart only by this order: index 0 is read as
     * the friends list and index 1 as the groups list.
     */
    static List<ListView> lists(View v, List<ListView> out) {
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens the picker from the Invite button, ticks the rows named on tab 0 (friends) or 1 (groups), taps Invite. */
    static void invite(EventDetailsScreen screen, int tab, String... names) {
        screen.findViewById(R.id.inviteButton).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(KwadFriendsListActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The picker is built from the very intent the page asked for, so it gets the page's
        // extras; `setup()` takes it through create, start and resume.
        KwadFriendsListActivity picker = Robolectric.buildActivity(KwadFriendsListActivity.class, asked.intent).setup().get();
        View root = picker.getWindow().getDecorView();
        // The groups tab is chosen by clicking the second child of the tabs container; the friends
        // tab is taken to be the one shown by default.
        if (tab == 1) {
            ((ViewGroup) picker.findViewById(R.id.tabs)).getChildAt(1).performClick();
        }
        // Rows load from the backend asynchronously, so this polls until enough lists exist and
        // the wanted one has rows. With tab 1, the tree must hold at least two ListViews and the
        // second must be non-empty.
        TestApp.waitFor("picker list", () -> {
            List<ListView> shown = lists(root, new ArrayList<ListView>());
            return shown.size() > tab && shown.get(tab).getAdapter().getCount() > 0;
        });
        // The tree is walked again because the polling lambda cannot hand its list out.
        ListView rows = lists(root, new ArrayList<ListView>()).get(tab);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String shown = ((KwadConnection) rows.getAdapter().getItem(i)).getDisplayName();
            for (String name : names) {
                // Matching is by prefix, so "Ned" ticks a row shown as "Ned Tester". Each name is
                // checked against every row, so a name that prefixes two rows ticks both.
                if (shown.startsWith(name)) {
                    // A freshly built row view, with position and id both `i`, is passed so the
                    // list's item click listener runs as it would on a real tap.
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                }
            }
        }
        picker.findViewById(R.id.actionItemRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not route the picker's result back by itself. It is delivered by hand
        // with the original request intent, and the page then sends the invite.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The invite counts as sent only once the latest toast reads exactly this text.
        TestApp.waitFor("invite sent", () -> "Invite successfully sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    static GridView grid(EventDetailsScreen screen, int tab) {
        InviteesListing listing = (InviteesListing) screen.findViewById(R.id.inviteeListing);
        // The listing's fragment adapter holds one fragment per invitee tab, and each fragment's
        // view has its own grid. The tests read tab 0 as going, tab 1 as no response and tab 2 as
        // declined.
        return (GridView) listing.getFragmentAdapter().getItem(tab).getView().findViewById(R.id.grid_accepted_people);
    }

    static String names(EventDetailsScreen screen, int tab) {
        GridView grid = grid(screen, tab);
        StringBuilder sb = new StringBuilder();
        // The null check makes a grid with no adapter yet read as an empty string, so polling
        // callers just retry. Each name ends in ';': two people read as "A;B;".
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            sb.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvName)).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * Taps Going or Maybe and waits for the backend's reply (the follow-up dialog): each answer travels on
     * its own Retrofit thread, so a second tap before the reply may reach the backend first.
     */
    static void answer(EventDetailsScreen screen, int button) {
        // The dialog shown before the tap is kept, so the wait needs a new dialog and is not
        // satisfied by one still open from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        TestApp.waitFor("answer sent", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteAFriendAndAGroup() {
        // The backend is started before any fixture call, since every fixture call below goes to
        // it.
        TestApp.backend();
        String max = EventFixture.user("Max", "max.invite@asu.edu");
        String ned = EventFixture.user("Ned", "ned.invite@asu.edu");
        String ola = EventFixture.user("Ola", "ola.invite@asu.edu");
        EventFixture.befriend(max, "max.invite@asu.edu", ned, "ned.invite@asu.edu");
        EventFixture.befriend(max, "max.invite@asu.edu", ola, "ola.invite@asu.edu");
        // The group and the event below are created while `max` is signed in, and both friends are
        // already linked to `max`.
        EventFixture.as(max);
        // The group holds only the second friend, so inviting it reaches a different person from
        // the direct invite.
        EventFixture.addGroup("Study Group", "ola.invite@asu.edu");
        EventFixture.addEvent("Invite Night", EventFixture.addPlace("Invite Inn"));
        EventDetailsScreen screen = EventDetailsTest.open("Invite Night");

        invite(screen, 0, "Ned");
        invite(screen, 1, "Study Group");
        // The direct invite and the group invite together should put both friends in the
        // no-response tab, in this order; `refreshUntil` re-polls the page until it matches.
        EventFixture.refreshUntil(screen, "no response tab", () -> names(screen, 1).equals("Ned Tester;Ola Tester;"));
    }

    @Test
    public void answersShowInTheTabsAndTheSilentAreInvitedAgain() {
        TestApp.backend();
        String[] who = {"Pam", "Quin", "Rae", "Sol"};
        String[] tokens = new String[4];
        for (int i = 0; i < 4; i++) {
            // tokens[0] is the host. The loop below starts at 1 and befriends each other user with
            // the host, so all three appear in the host's picker.
            tokens[i] = EventFixture.user(who[i], who[i].toLowerCase() + ".answers@asu.edu");
        }
        for (int i = 1; i < 4; i++) {
            EventFixture.befriend(tokens[0], "pam.answers@asu.edu", tokens[i], who[i].toLowerCase() + ".answers@asu.edu");
        }
        EventFixture.as(tokens[0]);
        EventFixture.addEvent("Answer Ball", EventFixture.addPlace("Answer Hall"));
        invite(EventDetailsTest.open("Answer Ball"), 0, "Quin", "Rae", "Sol");

        EventFixture.as(tokens[1]);
        // Each invitee answers on a page opened under their own session: tokens[1] taps the going
        // button.
        answer(EventDetailsTest.open("Answer Ball"), R.id.imInButton);
        EventFixture.as(tokens[2]);
        EventDetailsScreen rae = EventDetailsTest.open("Answer Ball");
        // tokens[2] answers Maybe, waits for the reply, and then taps Maybe a second time. The
        // test then expects that user's invite status to end as "NO", which places them in the
        // declined tab.
        answer(rae, R.id.maybeButton);
        rae.findViewById(R.id.maybeButton).performClick();
        EventFixture.refreshUntil(rae, "declined", () -> "NO".equals(String.valueOf(rae.currentEventPlaceItem.getInviteStatus())));

        // tokens[3] never answers and so stays in the no-response tab.
        EventFixture.as(tokens[3]);
        assertEquals(1, unreadAfterSeeing()); // Sol's invite, which Sol now sees

        EventFixture.as(tokens[0]);
        EventDetailsScreen screen = EventDetailsTest.open("Answer Ball");
        ((ViewGroup) screen.findViewById(R.id.invitee_tabs)).getChildAt(2).performClick();
        // Expected layout: the host and the one who went in tab 0, the silent invitee in tab 1,
        // and the decliner in tab 2.
        EventFixture.refreshUntil(screen, "tabs " + names(screen, 0) + names(screen, 1) + names(screen, 2),
                () -> names(screen, 0).equals("Pam Tester;Quin Tester;") && names(screen, 1).equals("Sol Tester;")
                        && names(screen, 2).equals("Rae Tester;"));

        // Ticking the checkbox in the first row of the silent tab selects that invitee to be
        // invited again.
        GridView silent = grid(screen, 1);
        ((android.widget.CheckBox) silent.getAdapter().getView(0, null, silent).findViewById(R.id.checkBoxNextToInvite)).setChecked(true);
        // The toast count is taken first, so the wait needs a new toast and does not pass on the
        // one left by the first invite.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.txt_invite_again).performClick();
        TestApp.waitFor("invited again", () -> ShadowToast.shownToastCount() > toasts
                && "Invite successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        // Back as the silent user, the count is 1 again only if a fresh notification arrived after
        // the earlier fetch.
        EventFixture.as(tokens[3]);
        assertEquals(1, unreadAfterSeeing()); // the new invite reached Sol
    }

    /** The signed-in user's unread notification count; then the notifications are fetched (seen). */
    private static int unreadAfterSeeing() {
        // One-element arrays let the anonymous callbacks write their results back. -1 means that
        // no reply has come yet, and the wait accepts any count of 0 or more.
        int[] unread = {-1};
        boolean[] seen = {false};
        EventFixture.dm().getNotificationBadgeCount(new DataManager.NotificationBadgeCallBacks() {
            @Override
            public void onSuccess(NotificationBadgeResponse status) {
                unread[0] = status.getUserNotificationNotificationCount();
            }

            // Both failure callbacks leave -1 in place, so a failed call shows up as the badge
            // wait not finishing rather than as an exception here.
            @Override
            public void onFailure(RetrofitError status) {
            }

            @Override
            public void onFailureStatus(String status) {
            }
        });
        TestApp.waitFor("badge", () -> unread[0] >= 0);
        // The fetch starts only after the count has arrived, so the returned count covers
        // notifications from before this fetch. The test relies on the fetch marking them seen.
        EventFixture.dm().fetchNotifications(new DataManager.FetchNotificationCallBack() {
            @Override
            public void onFetchNotificationSuccess(GetNotificationResponse result) {
                seen[0] = true;
            }

            @Override
            public void onFetchNotificationFailure(String error) {
            }

            @Override
            public void onFetchNotificationError() {
            }
        });
        TestApp.waitFor("notifications", () -> seen[0]);
        return unread[0];
    }
}
