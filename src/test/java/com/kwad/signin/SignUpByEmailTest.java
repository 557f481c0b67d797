/*
 * Takes one new user from the launcher through the e-mail sign-up form and every profile picker to
 * the home screen, then checks the profile the app saved. Each screen is reached with Screens.next
 * or Screens.await. Each list is waited on until its asynchronous load fills it, and rows are
 * chosen by their text with clickRow. Pickers that My Profile starts for a result do not report
 * back by themselves under Robolectric, so giveResult passes each finished picker's result to the
 * caller. For the photo step the test registers a camera activity, writes a real JPEG to the
 * output URI the app asks for, then reports success.
 */
package com.kwad.signin;

import static com.kwad.signin.Screens.click;
import static com.kwad.signin.Screens.clickRow;
import static com.kwad.signin.Screens.next;
import static com.kwad.signin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.model.KwadProfile;
import com.kwad.ui.AlmostDoneActivity;
import com.kwad.ui.CreateProfileActivity;
import com.kwad.ui.FinalRegistrationActivity;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.MyProfileActivity;
import com.kwad.ui.RegisterActivity;
import com.kwad.ui.SelectGradYearActivity;
import com.kwad.ui.SelectInterestsActivity;
import com.kwad.ui.SelectMajor;
import com.kwad.ui.SelectResidenceActivity;
import com.kwad.ui.SelectUniversityActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;

/** Sign up by e-mail from the launcher, through every profile step, to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpByEmailTest {

    @Test
    public void signUpByEmailThroughEveryStepReachesHome() throws Exception {
        // Called only so the backend is set up before the launch; the returned server is not used
        // in this test.
        TestApp.backend();
        LoginActivity login = Screens.launch();
        // The launcher asked GCM for a registration id; the service stores it as "deviceToken".
        Screens.runGcmService();
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // A non-empty "deviceToken" shows the GCM service stored an id before sign-up starts.
        assertTrue(prefs.getString("deviceToken").length() > 0);

        click(login, R.id.signUpButton);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.signUpWithEmailButton);
        CreateProfileActivity create = next(register, CreateProfileActivity.class);
        type(create, R.id.firstNameField, "Ada");
        type(create, R.id.lastNameField, "Lovelace");
        type(create, R.id.phoneNumberField, "4805550101");
        type(create, R.id.eduAddressField, "ada@asu.edu");
        type(create, R.id.eduPassword, "secret99");
        type(create, R.id.eduARepeatPassword, "secret99");
        // On this form the checkbox id carries the terms text, and the assertion pins which box is
        // being ticked.
        CheckBox terms = (CheckBox) create.findViewById(R.id.alwaysShowAtStartupCheckbox);
        assertEquals("I accept the Terms & Conditions", terms.getText().toString());
        terms.setChecked(true);
        click(create, R.id.createAnAccountButton);
        // await rather than next, because account creation goes through the backend before the
        // next screen starts.
        AlmostDoneActivity almostDone = Screens.await(create, AlmostDoneActivity.class);
        click(almostDone, R.id.nextButton);
        SelectUniversityActivity university = next(almostDone, SelectUniversityActivity.class);
        ListView universities = (ListView) university.findViewById(android.R.id.list);
        // Both conditions are needed: the adapter may be set before any university has loaded, and
        // a count of zero would leave Next with nothing chosen.
        TestApp.waitFor("universities", () -> universities.getAdapter() != null && universities.getAdapter().getCount() > 0);
        // The e-mail's domain (asu.edu) has chosen the university.
        Screens.next(university);
        SelectMajor major = next(university, SelectMajor.class);
        ListView majors = (ListView) major.findViewById(android.R.id.list);
        TestApp.waitFor("majors", () -> majors.getAdapter() != null && majors.getAdapter().getCount() > 0);
        clickRow(majors, "Computer Science");
        Screens.next(major);
        SelectGradYearActivity year = next(major, SelectGradYearActivity.class);
        // The row label is the current calendar year plus two, computed at run time, so a matching
        // row is looked up in the year picker.
        clickRow((ListView) year.findViewById(R.id.gradYearPicker), String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2));
        Screens.next(year);
        MyProfileActivity profile = next(year, MyProfileActivity.class);

        click(profile, R.id.tvInterests);
        SelectInterestsActivity interests = next(profile, SelectInterestsActivity.class);
        ListView interestList = (ListView) interests.findViewById(R.id.interestsList);
        // Only an attached adapter is awaited here; clickRow then looks for the two interests by
        // text.
        TestApp.waitFor("interests", () -> interestList.getAdapter() != null);
        clickRow(interestList, "Hiking");
        clickRow(interestList, "Music");
        Screens.next(interests);
        // The interests picker has already been finished by Screens.next, so its result code and
        // intent are final when handed back to My Profile.
        giveResult(profile, interests);
        click(profile, R.id.tvResidence);
        SelectResidenceActivity residence = next(profile, SelectResidenceActivity.class);
        // The residence list is looked up again on each poll, since the view may be missing until
        // the screen has loaded it.
        TestApp.waitFor("residences", () -> residence.findViewById(R.id.residenceList) != null
                && ((ListView) residence.findViewById(R.id.residenceList)).getAdapter() != null);
        clickRow((ListView) residence.findViewById(R.id.residenceList), "Tooker House");
        Screens.next(residence);
        giveResult(profile, residence);
        // The label counts the chosen interests: two rows clicked give "Interests (2)".
        assertEquals("Interests (2)", ((TextView) profile.findViewById(R.id.tvInterests)).getText().toString());

        // A photo from the camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the app finds a camera when it
        // resolves the capture intent.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(profile, R.id.ibAddPhoto);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView(), 1, 1); // "Take a new photo"
        // The app starts the camera for a result; the EXTRA_OUTPUT URI in that intent names the
        // file the test must fill.
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            // A 64 by 64 ARGB bitmap compressed as JPEG at quality 90 leaves a decodable image at
            // the path the app gave.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The returned Intent is empty, so the photo can only reach the app through the file
        // written above.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());

        click(profile, R.id.startBumpinButton);
        // Start bumpin returns to LoginActivity, which then opens the welcome screen for the new
        // user.
        LoginActivity back = Screens.await(profile, LoginActivity.class);
        // A new user meets the welcome screen, and turns it off there.
        FinalRegistrationActivity welcome = next(back, FinalRegistrationActivity.class);
        CheckBox always = (CheckBox) welcome.findViewById(R.id.alwaysShowAtStartupCheckbox);
        assertTrue(always.isChecked());
        always.setChecked(false);
        click(welcome, R.id.findOutWhatsGoingOnButton);
        next(welcome, MainKwadActivity.class);
        // Unticking the box stops the welcome screen, so a fresh launch now starts
        // MainKwadActivity directly.
        assertEquals(MainKwadActivity.class.getName(),
                shadowOf(Screens.launch()).getNextStartedActivity().getComponent().getClassName());

        KwadProfile saved = Screens.savedProfile();
        assertEquals("Arizona State University", saved.getCollege());
        assertEquals("Computer Science", saved.getMajor());
        assertEquals("Tooker House", saved.getResidence());
        assertEquals(2, saved.getAttributes().size());
        // The photo asset must be present and non-empty, which shows the captured file reached the
        // saved profile.
        assertTrue(saved.getPhotoAsset() != null && !saved.getPhotoAsset().isEmpty());
    }

    /** Hands a finished picker's result back to the screen that started it for a result. */
    static void giveResult(Activity caller, Activity picker) {
        // giveResult takes the caller's next started-for-result intent, so calls must follow the
        // order in which the pickers were opened; the finishing check makes sure the picker's
        // result is final.
        assertTrue(picker.isFinishing());
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
