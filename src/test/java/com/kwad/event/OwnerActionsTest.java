/*
 * Tests the event page's owner actions (edit and delete) and visitor actions (report and suggest
 * an edit) against the test backend. Flows that open another screen share one pattern: tap on the
 * page, take the intent the page started from its Robolectric shadow, build that activity from it
 * and act there. Edit forms also have their result fed back with `receiveResult` so the page
 * updates. Success is observed through toasts, log lines, whether an activity is finishing, feed
 * titles, and the messages the backend records.
 */
package com.kwad.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.kwad.TestApp;
import com.kwad.ui.AddEventActivity;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.SuggestAnEditActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Edit, delete, report and suggest an edit from the event page. */
@RunWith(RobolectricTestRunner.class)
public class OwnerActionsTest {

    @Test
    public void editTheTitleOfAnOwnEvent() {
        TestApp.backend();
        // `EventFixture.user` also signs the new user in, so the event is created by the user who
        // then opens the page. The report and suggest tests rely on this to switch to a second
        // user.
        EventFixture.user("Tia", "tia.edit@asu.edu");
        EventFixture.addEvent("Edit Me", EventFixture.addPlace("Edit Hall"));
        EventDetailsScreen screen = EventDetailsTest.open("Edit Me");
        // Edit mode must be on before the header row is tapped; that tap then starts the edit form
        // for a result.
        screen.findViewById(R.id.editButton).performClick();
        screen.findViewById(R.id.eventPlaceHeader).findViewById(R.id.rootView).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // For the title row the page sends request code 1008 and the "EDIT" extra "TITLE". The tag
        // row below starts the same activity with "TAGS".
        assertEquals(1008, asked.requestCode);
        assertEquals("TITLE", asked.intent.getStringExtra("EDIT"));

        AddEventActivity edit = Robolectric.buildActivity(AddEventActivity.class, asked.intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.labelEditTextEventName);
        assertEquals("Edit Me", name.getText().toString());
        name.setText("Edited Me");
        edit.findViewById(R.id.actionItemRight).performClick();
        // The form answers with result code 1009 rather than RESULT_OK, and the page is given that
        // same code.
        assertEquals(1009, shadowOf(edit).getResultCode());
        shadowOf(screen).receiveResult(asked.intent, 1009, shadowOf(edit).getResultIntent());
        // The page shows the new title at once. The backend gets it only when the page's own save
        // action is tapped below, which is why the feed is polled after that.
        assertEquals("Edited Me", EventDetailsTest.text(screen, R.id.eventPlaceTitle));
        // Tags are edited from the page too; their form shows the tag editor.
        screen.findViewById(R.id.eventPlaceTag).findViewById(R.id.rootView).performClick();
        Intent tags = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("TAGS", tags.getStringExtra("EDIT"));
        AddEventActivity tagForm = Robolectric.buildActivity(AddEventActivity.class, tags).setup().get();
        // Of the two forms, only the tags form is checked for the tag editor; it is left open
        // without returning a result.
        assertEquals(View.VISIBLE, tagForm.findViewById(R.id.eventPlaceTags).getVisibility());

        screen.findViewById(R.id.actionItemRight).performClick();
        // Polls until the feed lookup for "Edited" includes the new title.
        EventFixture.refreshUntil(screen, "saved", () -> EventFixture.feedTitles("Edited").contains("Edited Me"));
    }

    @Test
    public void deleteAnOwnEvent() {
        TestApp.backend();
        EventFixture.user("Uma", "uma.delete@asu.edu");
        EventFixture.addEvent("Delete Me", EventFixture.addPlace("Delete Hall"));
        EventDetailsScreen screen = EventDetailsTest.open("Delete Me");
        screen.findViewById(R.id.editButton).performClick();
        // The delete button is reached in edit mode and asks for confirmation in an alert dialog.
        // The dialog is awaited before its positive button is pressed.
        screen.findViewById(R.id.deletePostmButton).performClick();
        TestApp.waitFor("confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("deleted", () -> "Delete success".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the page starts the home activity and finishes itself.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainKwadActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Only the place should remain in the feed lookup. The comparison relies on the list's
        // bracketed toString form with one title.
        assertTrue(EventFixture.feedTitles("Delete").equals("[Delete Hall]"));
    }

    @Test
    public void reportAnEvent() {
        TestApp.backend();
        String vic = EventFixture.user("Vic", "vic.report@asu.edu");
        // The value `addEvent` returns is what the report log line must name.
        String sale = EventFixture.addEvent("Shady Sale", EventFixture.addPlace("Shady Shed"));
        // A second user signs in, so the page is seen by someone other than its creator.
        EventFixture.user("Wes", "wes.report@asu.edu");
        EventDetailsScreen screen = EventDetailsTest.open("Shady Sale");
        screen.findViewById(R.id.reportAProblemButton).performClick();
        assertTrue(screen.isInReportMode());
        screen.findViewById(R.id.actionItemRight).performClick();
        TestApp.waitFor("report filed", () -> "Report has been filed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isInReportMode());
        // The page's parts that report one item name it: the event.
        List<String> reported = ShadowLog.getLogsForTag("report").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(reported.toString(), reported.contains("report: [" + sale + "]") && !reported.contains("report: [null]"));
    }

    @Test
    public void suggestAnEditReachesTheCreator() {
        TestApp.backend();
        EventFixture.user("Xan", "xan.suggest@asu.edu");
        EventFixture.addEvent("Typo Fest", EventFixture.addPlace("Typo Tent"));
        EventFixture.user("Yul", "yul.suggest@asu.edu");
        EventDetailsScreen screen = EventDetailsTest.open("Typo Fest");
        screen.findViewById(R.id.suggestAnEditButton).performClick();
        SuggestAnEditActivity suggest = Robolectric.buildActivity(SuggestAnEditActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Typo Fest", EventDetailsTest.text(suggest, R.id.eventPlaceTitle));
        suggest.findViewById(R.id.actionItemRight).performClick();
        // Submitting an empty suggestion sends nothing and puts this error on the field instead.
        assertEquals("Please tell us what should change", ((EditText) suggest.findViewById(R.id.suggestionField)).getError().toString());
        ((EditText) suggest.findViewById(R.id.suggestionField)).setText("It starts at 8");
        suggest.findViewById(R.id.actionItemRight).performClick();
        // The suggest screen finishes itself once sending is done, so its finishing state marks
        // the reply.
        TestApp.waitFor("sent", () -> suggest.isFinishing());
        // The backend records each sent message as "recipient | subject | body", and the recipient
        // is the event creator's address, not the address of the user who made the suggestion.
        assertTrue(TestApp.backend().getSentMessages().contains(
                "xan.suggest@asu.edu | Yul Tester suggests an edit of Typo Fest | It starts at 8"));
    }
}
