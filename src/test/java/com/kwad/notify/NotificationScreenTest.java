package com.kwad.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.Constants;
import com.kwad.TestApp;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.ui.LoginActivity;
import com.kwad.ui.MainKwadActivity;
import com.kwad.ui.NotificationActivity;
import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {

    /** Launcher (signed in) → home → drawer "Notifications": the screen the user reaches. */
    static NotificationActivity openNotifications() {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainKwadActivity.class.getName(), home.getComponent().getClassName());
        MainKwadActivity main = Robolectric.buildActivity(MainKwadActivity.class, home).setup().get();
        main.findViewById(R.id.notification).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        TestApp.waitFor("notifications", () -> ((TextView) screen.findViewById(R.id.friend_invite_header)
                .findViewById(R.id.headerTitle)).getText().length() > 0);
        return screen;
    }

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
        assertTrue(details.getStringExtra(Constants.KEY_EVENT_PLACE).contains(bob.bobPlace));
    }
}
