/*
 * Posts comments on the event details page and reads them in the full comment list and from
 * notifications, against the test backend. Helpers type into the comment box and click its send
 * view, or attach a photo through the box's menu by answering the ACTION_PICK intent with a
 * GalleryStandIn.photo Uri. Tests then poll with TestApp.waitFor until the posted comment shows in
 * the first comment item or a list adapter reaches the expected count.
 */
package com.kwad.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.kwad.GalleryStandIn;
import com.kwad.TestApp;
import com.kwad.ui.EventDetailsCommentsActivity;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.NotificationActivity;
import com.kwad.ui.PreviewImageActivity;
import com.kwad.ui.widget.MoreCommentsActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Comments on the event page (MessageInputBox) and the full comment list. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Sets the text in the comment box's EditText and clicks the box's textView, which sends it;
     * with empty text a toast is shown instead.
     */
    static void type(Activity screen, String text) {
        View box = screen.findViewById(R.id.messageInputBox);
        ((EditText) box.findViewById(R.id.editText)).setText(text);
        box.findViewById(R.id.textView).performClick();
    }

    @Test
    public void textCommentIsListed() {
        TestApp.backend();
        EventFixture.user("Eve", "eve.comment@asu.edu");
        EventFixture.addPlace("Comment Corner");
        EventDetailsScreen screen = EventDetailsTest.open("Comment Corner");
        type(screen, "See you there");
        View first = screen.findViewById(R.id.commentItem1);
        // commentItem1 turns visible only once the post comes back, so the wait covers the round
        // trip.
        TestApp.waitFor("comment", () -> first.getVisibility() == View.VISIBLE);
        assertEquals("See you there", EventDetailsTest.text(first, R.id.comment));
        // The commenter's name joins first and last name; EventFixture.user always passes Tester
        // as the last name.
        assertEquals("Eve Tester", EventDetailsTest.text(first, R.id.commenterName));
    }

    /** Picks a gallery photo for the next comment through the comment box's photo button. */
    static void pickPhoto(EventDetailsScreen screen, String name) {
        View box = screen.findViewById(R.id.messageInputBox);
        box.findViewById(R.id.imageButton).performClick();
        // The photo button opens an AlertDialog menu; item 0 starts the gallery pick for a result.
        TestApp.waitFor("photo menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo arrives as the activity result, as a gallery would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.photo(name)));
    }

    @Test
    public void photoCommentGoesThroughS3AndNeedsText() throws Exception {
        TestApp.backend();
        EventFixture.user("Fay", "fay.photo@asu.edu");
        EventFixture.addPlace("Photo Pier");
        EventDetailsScreen screen = EventDetailsTest.open("Photo Pier");
        pickPhoto(screen, "pier.jpg");

        // The photo menu (with Remove, as a photo is attached) is open when the screen is made anew:
        // the restored menu can't reach the new comment box, so it is closed.
        ActivityController<EventDetailsScreen> page = Robolectric.buildActivity(EventDetailsScreen.class, screen.getIntent()).setup();
        // A second page built from the same intent gets a photo attached, so pressing the photo
        // button again opens the menu that has Remove.
        pickPhoto(page.get(), "pier.jpg");
        page.get().findViewById(R.id.messageInputBox).findViewById(R.id.imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; idling the looper lets fragment restoring
        // run before the fragment manager is checked for tag_photo.
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("tag_photo"));

        // This is the first screen, which still has its picked photo: empty text is refused with a
        // toast even with a photo attached.
        type(screen, "");
        assertEquals("Please add a comment", ShadowToast.getTextOfLatestToast());
        type(screen, "Sunset");
        View pic = screen.findViewById(R.id.commentItem1).findViewById(R.id.pic1);
        // pic1's tag holds the path of the downloaded photo file; waiting for a non-empty file
        // means the photo went up and came back.
        TestApp.waitFor("photo comment", () -> pic.getVisibility() == View.VISIBLE && pic.getTag() != null
                && new File((String) pic.getTag()).length() > 0);
        // Byte equality with GalleryStandIn.jpeg() shows the shown photo is the one that was
        // picked.
        assertArrayEquals(GalleryStandIn.jpeg(), Files.readAllBytes(new File((String) pic.getTag()).toPath()));
    }

    @Test
    public void moreCommentsOpensTheFullListWhereOneCanPost() {
        TestApp.backend();
        EventFixture.user("Gus", "gus.more@asu.edu");
        EventFixture.addPlace("Chatty Cafe");
        EventDetailsScreen screen = EventDetailsTest.open("Chatty Cafe");
        for (String c : new String[] {"one", "two", "three"}) {
            type(screen, c);
            // Each wait needs the newest comment in commentItem1, so comments show newest first
            // and each post finishes before the next.
            TestApp.waitFor("posted " + c, () -> EventDetailsTest.text(screen.findViewById(R.id.commentItem1), R.id.comment).equals(c));
        }
        View more = screen.findViewById(R.id.moreCommentsButton);
        // After three posts the button's count reads 1, not 3.
        assertEquals("More comments (1)", EventDetailsTest.text(screen, R.id.moreCommentsButton));
        more.performClick();
        Intent all = shadowOf(screen).getNextStartedActivity();
        EventDetailsCommentsActivity list = Robolectric.buildActivity(EventDetailsCommentsActivity.class, all).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.commentsListView);
        // The full list loads all three; a comment typed there uses the same input box ids and
        // grows the list to four.
        TestApp.waitFor("3 comments", () -> rows.getAdapter().getCount() == 3);
        type(list, "four");
        TestApp.waitFor("4 comments", () -> rows.getAdapter().getCount() == 4);
    }

    @Test
    public void commentsOnMyPlaceOpenReadOnlyFromNotifications() {
        TestApp.backend();
        // Ava's token is kept so the test can act as her later; signing up Ben makes his token the
        // app's, so Ben opens her place and comments.
        String ava = EventFixture.user("Ava", "ava.notified@asu.edu");
        EventFixture.addPlace("Quiet Library");
        EventFixture.user("Ben", "ben.notified@asu.edu");
        EventDetailsScreen screen = EventDetailsTest.open("Quiet Library");
        pickPhoto(screen, "crowd.jpg");
        type(screen, "Too loud today");
        TestApp.waitFor("posted", () -> screen.findViewById(R.id.commentItem1).getVisibility() == View.VISIBLE);

        EventFixture.as(ava);
        NotificationActivity notes = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View more = notes.findViewById(R.id.comments_header).findViewById(R.id.tv_more);
        // The more view's tag is set once the comment notification has loaded, so its click has
        // something to open.
        TestApp.waitFor("comment notification", () -> more.getTag() != null);
        more.performClick();
        MoreCommentsActivity all = Robolectric.buildActivity(MoreCommentsActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) all.findViewById(R.id.lv_more_comments);
        assertEquals(1, rows.getAdapter().getCount());
        // getView is called directly to build the first row without laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Too loud today", EventDetailsTest.text(row, R.id.comment));
        // Its picture opens full screen.
        row.findViewById(R.id.pic1).performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        // The preview pager holds one page, the single photo of that comment.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
