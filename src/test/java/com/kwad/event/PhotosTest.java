/*
 * Tests adding and editing photos from the page, with the device gallery replaced.
 * `pickFromGallery` picks the first entry of the photo menu, checks that an ACTION_PICK intent was
 * started for a result, and answers it with a Uri from `GalleryStandIn`. The first test follows a
 * new photo from the add row to the thumbnail strip, the photo grid and the full-screen pager. The
 * second edits an event's photos in `EditPhotos` and checks on the page that the new photo became
 * the banner and the old one is gone.
 */
package com.kwad.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.kwad.GalleryStandIn;
import com.kwad.TestApp;
import com.kwad.ui.EditPhotos;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.PhotoGridActivity;
import com.kwad.ui.PreviewImageActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Photos of an event or place: add one, see it in the grid and full screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /** Picks the gallery in the photo menu the tap opened and returns the gallery's photo to the screen. */
    static void pickFromGallery(Activity screen, String name) {
        // The menu may appear after the tap has been handled, so it is polled for instead of read
        // at once.
        TestApp.waitFor("photo menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 0 is taken as the gallery entry. The ACTION_PICK check below fails the test if the
        // menu's first entry starts something else.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result goes back with the original pick intent so the screen matches it to its
        // request, and the photo's Uri is carried as the result intent's data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.photo(name)));
    }

    @Test
    public void addedPhotoShowsInThumbnailsGridAndFullScreen() {
        TestApp.backend();
        EventFixture.user("Hal", "hal.photos@asu.edu");
        EventFixture.addPlace("Gallery Park");
        EventDetailsScreen screen = EventDetailsTest.open("Gallery Park");
        View addPhotos = screen.findViewById(R.id.eventPlaceAddPhotos);
        // A place with no photos shows the add row, and it is hidden once a photo exists, as
        // checked below.
        assertEquals(View.VISIBLE, addPhotos.getVisibility());
        addPhotos.findViewById(R.id.rootView).performClick();
        pickFromGallery(screen, "park.jpg");

        ViewGroup thumbs = (ViewGroup) screen.findViewById(R.id.galleryThumbnailPlaceHolder);
        // One child in the thumbnail holder means the added photo came back from the backend.
        EventFixture.refreshUntil(screen, "thumbnail", () -> thumbs.getChildCount() == 1);
        assertEquals(View.GONE, addPhotos.getVisibility());

        screen.findViewById(R.id.eventPlaceThumbnails).findViewById(R.id.arrow).performClick();
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        GridView photos = (GridView) grid.findViewById(R.id.grid_view);
        assertEquals(1, photos.getAdapter().getCount());
        // The built cell view is clicked directly rather than through performItemClick, which
        // relies on the cell carrying its own click listener.
        photos.getAdapter().getView(0, null, photos).performClick();

        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The wait treats the page's tag as a local file path, so a non-empty file at that path
        // means the full image has been downloaded.
        ImageView page = (ImageView) pager.getChildAt(0);
        TestApp.waitFor("full-screen photo from S3", () -> page.getTag() != null && new File((String) page.getTag()).length() > 0);
    }

    @Test
    public void editPhotosAddsANewBannerAndDeletesTheOldPhoto() {
        TestApp.backend();
        EventFixture.user("Zed", "zed.editphotos@asu.edu");
        String event = EventFixture.addEvent("Photo Shoot", EventFixture.addPlace("Photo Studio"));
        // The old photo is attached before the page opens, and its id is kept for the final check.
        String old = EventFixture.addPhoto(event, "old.jpg");
        EventDetailsScreen screen = EventDetailsTest.open("Photo Shoot");
        TestApp.waitFor("thumbnail", () -> ((ViewGroup) screen.findViewById(R.id.galleryThumbnailPlaceHolder)).getChildCount() == 1);
        screen.findViewById(R.id.editButton).performClick();
        screen.findViewById(R.id.imgCamera).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        EditPhotos edit = Robolectric.buildActivity(EditPhotos.class, asked.intent).setup().get();
        GridView grid = (GridView) edit.findViewById(R.id.gridForEditPhoto);
        // With one photo the grid has two cells; tapping cell 0 opens the photo menu, and adding a
        // photo raises the count to three.
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbnail).performClick();
        pickFromGallery(edit, "new.jpg");
        assertEquals(3, grid.getAdapter().getCount());
        // Long-pressing cell 1 asks to delete it; the final check shows it was the old photo.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbnail).performLongClick();
        assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("old photo off the grid", () -> grid.getAdapter().getCount() == 2);

        edit.findViewById(R.id.actionItemRight).performClick();
        // `EditPhotos` sets result code 1009 only when it is done, hence the wait; that result is
        // then handed to the page.
        TestApp.waitFor("edit photos done", () -> shadowOf(edit).getResultCode() == 1009);
        shadowOf(screen).receiveResult(asked.intent, 1009, shadowOf(edit).getResultIntent());
        // After refreshing, exactly one photo must remain. It must not be the old one, and it must
        // also be the banner asset.
        EventFixture.refreshUntil(screen, "new banner, old photo gone", () -> screen.currentEventPlaceItem.getPhotos().size() == 1 && !screen.currentEventPlaceItem.getPhotos().contains(old)
                    && screen.currentEventPlaceItem.getPhotos().get(0).equals(screen.currentEventPlaceItem.getBannerAsset()));
    }
}
