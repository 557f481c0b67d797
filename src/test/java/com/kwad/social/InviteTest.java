/*
 * Covers inviting people from outside the app from two entry points, the friends tab's invite
 * screen and the home "+" screen. Invitations go by e-mail, SMS, phone contacts and Facebook.
 * Outcomes are checked through the stub backend's sent messages, Social's friend requests and the
 * intents the screens start. Sent messages are strings of the form "address | sender invites you
 * to join | text", which mailTo searches. Contacts.put seeds phone contacts as name, phone and
 * e-mail triples, with null where a value is absent.
 */
package com.kwad.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.server.DataManager;
import com.kwad.ui.AddAFriendActivity;
import com.kwad.ui.AddAFriendV2UiActivity;
import com.kwad.ui.AddActivity;
import com.kwad.ui.ConnectionsActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.SendEmailActivity;
import com.kwad.ui.SocialChannelContactFriendsListActivity;
import com.kwad.ui.SocialChannelFriendsListActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import kwadstub.backend.KwadStubServer;

/** Inviting people from outside, from the friends tab's add button (and the "+" screen). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Stub server from TestApp.backend, read for the messages it has sent.
     */
    private KwadStubServer backend;

    @Before
    public void setUp() {
        backend = TestApp.backend();
    }

    /** Connections, friends tab, then the search field's action item: the invite screen. */
    static AddAFriendV2UiActivity inviteScreen() {
        ConnectionsActivity connections = Social.connections();
        // Tab index 1 is the friends tab; its search field carries the invite action.
        FriendsTest.tab(connections, 1);
        connections.findViewById(R.id.searchField_friends).findViewById(R.id.ibAction).performClick();
        return Social.next(connections, AddAFriendV2UiActivity.class);
    }

    /** Home, "+", then Friends: the first invite screen. */
    static AddAFriendActivity addScreenInvite() {
        MainKwadActivity home = Social.home();
        home.findViewById(R.id.addButton).performClick();
        AddActivity add = Social.next(home, AddActivity.class);
        add.findViewById(R.id.friendsButton).performClick();
        return Social.next(add, AddAFriendActivity.class);
    }

    /** The invitation the backend sent to this address, or null. */
    String mailTo(String address) {
        // Returns the first match only. Requiring " invites you " skips other messages to the same
        // address, such as a recorded address sent without invitation text.
        for (String m : backend.getSentMessages()) {
            if (m.startsWith(address + " | ") && m.contains(" invites you ")) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void inviteByEmailAndOfferAFriendRequestToAUser() {
        String ivy = TestApp.signUp("Ivy", "Already", "ivy.already@asu.edu", "secret12");
        TestApp.signUp("Vic", "Inviter", "vic.inviter@asu.edu", "secret12");
        AddAFriendV2UiActivity invite = inviteScreen();
        // The two comma-separated addresses split the send: the outside address is mailed, while
        // the registered user's address raises a "User Present" question instead.
        invite.findViewById(R.id.imagview_invite_email).performClick();
        ((EditText) invite.findViewById(R.id.emailField)).setText("pal.outside@example.com,ivy.already@asu.edu");
        ((EditText) invite.findViewById(R.id.messageField)).setText("Come bump with us");
        invite.findViewById(R.id.sendInviteButton).performClick();

        // The question arrives asynchronously; its title is read through the shadow because
        // AlertDialog exposes no title getter.
        TestApp.waitFor("the user question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "User Present".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("pal.outside@example.com | Vic Inviter invites you to join | Come bump with us",
                mailTo("pal.outside@example.com"));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the question sends a friend request to the existing user, who gets no e-mail.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("friend request", () -> !Social.requestsOf(ivy).isEmpty());
        assertEquals("vic.inviter@asu.edu", Social.requestsOf(ivy).get(0).getEmail());
        assertEquals(null, mailTo("ivy.already@asu.edu"));
    }

    @Test
    public void aBadEmailAddressIsNotSent() {
        TestApp.signUp("Bea", "Typo", "bea.typo@asu.edu", "secret12");
        AddAFriendV2UiActivity invite = inviteScreen();
        invite.findViewById(R.id.imagview_invite_email).performClick();
        EditText email = (EditText) invite.findViewById(R.id.emailField);
        email.setText("friend.example.com");
        ((EditText) invite.findViewById(R.id.messageField)).setText("Hi");
        // The message count before sending lets the test show that a malformed address adds
        // nothing.
        int sent = backend.getSentMessages().size();
        invite.findViewById(R.id.sendInviteButton).performClick();
        // Idling runs any work posted by the click before the field error is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid e-mail", email.getError().toString());
        assertEquals(sent, backend.getSentMessages().size());
    }

    @Test
    public void inviteBySms() {
        TestApp.signUp("Sid", "Texter", "sid.texter@asu.edu", "secret12");
        AddAFriendV2UiActivity invite = inviteScreen();
        invite.findViewById(R.id.imageview_invite_sms).performClick();
        // The SMS invite starts a VIEW intent on "sms:" whose body names the signed-up sender.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("thats why Sid Texter would like"));
    }

    @Test
    public void invitePhoneContactsWithTheAlreadyInvitedMarks() {
        String me = TestApp.signUp("Connie", "Contacts", "connie.contacts@asu.edu", "secret12");
        // An earlier invite sent directly through DataManager marks one contact as already
        // invited; failure throws.
        Social.as(me, dm -> dm.sendExternalContactRInvite("cara.invited@example.com", null, "earlier",
                new DataManager.ExternalInviteWithCheckCallBack() {
                    @Override
                    public void onSuccess(String status, String userId, String address, String eventId, String message) {
                    }

                    @Override
                    public void onFailure(String error) {
                        throw new AssertionError(error);
                    }
                }));
        TestApp.waitFor("earlier invite", () -> mailTo("cara.invited@example.com") != null);
        // Three contacts: one with only a phone number, one with only an e-mail address, and the
        // already invited address.
        Contacts.put(new String[] {"Alan Phone", "5551234", null}, new String[] {"Beth Mail", null, "beth.mail@example.com"},
                new String[] {"Cara Invited", null, "cara.invited@example.com"});

        AddAFriendV2UiActivity invite = inviteScreen();
        invite.findViewById(R.id.inviteFromContactsButton).performClick();
        SocialChannelFriendsListActivity contacts = Social.next(invite, SocialChannelFriendsListActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.friendsList);
        TestApp.waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View alan = Social.row(list, 0);
        View beth = Social.row(list, 1);
        View cara = Social.row(list, 2);
        // A contact without a phone number is listed by its e-mail address.
        assertEquals("cara.invited@example.com", ((TextView) cara.findViewById(R.id.label)).getText().toString());
        // The already invited contact's invite image has no click listener, so it cannot be
        // invited again.
        assertFalse(cara.findViewById(R.id.inviteFriendImage).hasOnClickListeners());

        alan.findViewById(R.id.inviteFriendImage).performClick();
        // For a phone contact, item 0 of the chooser starts an smsto intent to its number with a
        // body naming the sender.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals("smsto:5551234", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Connie Contacts"));

        beth.findViewById(R.id.inviteFriendImage).performClick();
        // For an e-mail contact, item 0 opens SendEmailActivity with the address filled in.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SendEmailActivity email = Social.next(contacts, SendEmailActivity.class);
        assertEquals("beth.mail@example.com", ((EditText) email.findViewById(R.id.emailField)).getText().toString());
        ((EditText) email.findViewById(R.id.messageField)).setText("Join us on Whats Bumpin");
        email.findViewById(R.id.sendInviteButton).performClick();
        // The e-mail screen finishes once the send completes.
        TestApp.waitFor("e-mail invite", () -> email.isFinishing());
        assertEquals("beth.mail@example.com | Connie Contacts invites you to join | Join us on Whats Bumpin",
                mailTo("beth.mail@example.com"));
    }

    @Test
    public void anEmailContactWhoIsAUserIsAskedAboutWhileTheScreenStays() {
        String bea = TestApp.signUp("Bea", "Member", "bea.member@asu.edu", "secret12");
        TestApp.signUp("Cal", "Contacts", "cal.contacts@asu.edu", "secret12");
        Contacts.put(new String[] {"Bea Member", null, "bea.member@asu.edu"});
        AddAFriendV2UiActivity invite = inviteScreen();
        invite.findViewById(R.id.inviteFromContactsButton).performClick();
        SocialChannelFriendsListActivity contacts = Social.next(invite, SocialChannelFriendsListActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.friendsList);
        TestApp.waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Social.row(list, 0).findViewById(R.id.inviteFriendImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SendEmailActivity email = Social.next(contacts, SendEmailActivity.class);
        ((EditText) email.findViewById(R.id.messageField)).setText("Join us");
        email.findViewById(R.id.sendInviteButton).performClick();

        // A contact who is already a user gets the "User Present" question, and the e-mail screen
        // stays open until it is answered.
        TestApp.waitFor("the user question", () -> "User Present".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(email.isFinishing());
        // Accepting sends the friend request, and only then does the e-mail screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("friend request", () -> !Social.requestsOf(bea).isEmpty());
        assertEquals("cal.contacts@asu.edu", Social.requestsOf(bea).get(0).getEmail());
        assertTrue(email.isFinishing());
    }

    @Test
    public void inviteFacebookFriendsWhereFacebookCannotShowItsDialogs() {
        TestApp.signUp("Fred", "Facebook", "fred.facebook@asu.edu", "secret12");
        AddAFriendV2UiActivity invite = inviteScreen();
        invite.findViewById(R.id.inviteFromFacebookButton).performClick();
        // Under the test runner the invite screen's Facebook path shows an "Error!" dialog, while
        // the "+" screen's path reports the failure as a toast.
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        AddAFriendActivity share = addScreenInvite();
        share.findViewById(R.id.inviteFromFacebookButton).performClick();
        TestApp.waitFor("feed dialog", () -> "Error posting story".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitePhoneContactsFromTheAddScreen() {
        TestApp.signUp("Carlo", "Contacts", "carlo.contacts@asu.edu", "secret12");
        Contacts.put(new String[] {"Dan Phone", "5559876", null}, new String[] {"Eve Mail", null, "eve.mail@example.com"},
                new String[] {"Flo Mail", "5550000", "flo.mail@example.com"});
        AddAFriendActivity invite = addScreenInvite();
        invite.findViewById(R.id.inviteFromContactsButton).performClick();
        SocialChannelContactFriendsListActivity contacts = Social.next(invite, SocialChannelContactFriendsListActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.friendsList);
        // The "+" screen's contact list shows two of the three contacts; the phone-only contact is
        // left out and the e-mail contacts are listed.
        TestApp.waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Eve Mail", FriendsTest.name(list, 0));
        list.performItemClick(Social.row(list, 0), 0, 0);
        contacts.findViewById(R.id.actionItemRight).performClick();
        TestApp.waitFor("invitation", () -> mailTo("eve.mail@example.com") != null);
        // The screen sends the invitation (with its text) and records the address (without), in either order.
        assertTrue(mailTo("eve.mail@example.com").startsWith("eve.mail@example.com | Carlo Contacts invites you to join | "));
        // The contact who was not ticked gets no invitation, although it has an e-mail address.
        assertEquals(null, mailTo("flo.mail@example.com"));
    }

    @Test
    public void inviteByEmailFromTheAddScreen() {
        TestApp.signUp("Ella", "Emailer", "ella.emailer@asu.edu", "secret12");
        AddAFriendActivity invite = addScreenInvite();
        // The "+" screen's e-mail invite sends a single address with the typed message.
        invite.findViewById(R.id.imagview_invite_email).performClick();
        ((EditText) invite.findViewById(R.id.emailField)).setText("gus.outside@example.com");
        ((EditText) invite.findViewById(R.id.messageField)).setText("See you at the game");
        invite.findViewById(R.id.sendInviteButton).performClick();
        TestApp.waitFor("invitation", () -> mailTo("gus.outside@example.com") != null);
        assertEquals("gus.outside@example.com | Ella Emailer invites you to join | See you at the game",
                mailTo("gus.outside@example.com"));
    }
}
