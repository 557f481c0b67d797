package com.kwad.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kwad.TestApp;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.LoginActivity;
import com.kwad.whatsbumpin.GCMIntentService;
import com.kwad.whatsbumpin.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the sign-in tests share: start the launcher, follow the app's own intents, tap. */
final class Screens {

    private Screens() {
    }

    /** The launcher as the home screen starts it. */
    static LoginActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, main).setup().get();
    }

    /** Starts the screen the previous one asked for, with the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Requests to the system (location settings from the home screen) are not screens of the app.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The user taps the field and types: it takes the focus (Robolectric's activity keeps its own record of it). */
    static void type(Activity activity, int id, String text) {
        EditText edit = editText(activity.findViewById(id));
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** The error a field shows. */
    static String error(Activity activity, int id) {
        CharSequence error = editText(activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The signed-in user's profile as the backend holds it. */
    static KwadProfile savedProfile() {
        KwadProfile[] me = new KwadProfile[1];
        DataManager.getInstance(RuntimeEnvironment.getApplication()).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                me[0] = profile;
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
            }
        });
        TestApp.waitFor("profile", () -> me[0] != null);
        return me[0];
    }

    /** Waits for the backend's reply to start the next screen, then starts it. */
    static <T extends Activity> T await(Activity from, Class<T> expected) {
        TestApp.waitFor(expected.getSimpleName(), () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                intent = shadowOf(from).peekNextStartedActivity();
            }
            return intent != null;
        });
        return next(from, expected);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar's right item ("Next", "Done"). */
    static void next(Activity activity) {
        click(activity, R.id.actionItemRight);
    }

    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GCM's REGISTRATION callback, which the stand-in hands to startService, run as Android would. */
    static void runGcmService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("GCM registration not started", intent);
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }
}
