/*
 * Checks the utility classes' rules with plain asserts: validation codes, server date formatting
 * and parsing, the JSON shape of a Location, and which preference survives clearSavedData.
 */
package com.kwad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwad.models.Location;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.PrefsManager;
import com.kwad.utils.ValidationUtils;
import com.kwad.utils.ValidationUtils.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The rules the sign-up, search and session code rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void emailNamesAndPasswordsAreChecked() {
        // Whitespace only counts as empty, and a domain without a dot is not well formed.
        assertEquals(ErrorCode.EMAIL_EMPTY, ValidationUtils.validateEmail("  "));
        assertEquals(ErrorCode.EMAIL_NOT_WELL_FORMED, ValidationUtils.validateEmail("ann@asu"));
        // Leading and trailing spaces do not make an address invalid.
        assertEquals(ErrorCode.VALID, ValidationUtils.validateEmail(" ann@asu.edu "));
        // Spaces and digits pass as alphanumeric; a hyphen does not.
        assertEquals(ErrorCode.VALID, ValidationUtils.isAlphaNumeric("Ann Marie 2"));
        assertEquals(ErrorCode.NOT_ALPHANUMERIC, ValidationUtils.isAlphaNumeric("Ann-Marie"));
        // A digits-only value fails doesContainAlphaNumeric, while letters with a digit pass.
        assertEquals(ErrorCode.VALID, ValidationUtils.doesContainAlphaNumeric("secret1"));
        assertEquals(ErrorCode.DO_NOT_CONTAIN_ALPHANUMERIC, ValidationUtils.doesContainAlphaNumeric("123456"));
    }

    @Test
    public void serverTimesRoundTripAndOffsetsAreHonoured() {
        Date date = new Date(1426876200000L); // 2015-03-20 18:30 UTC
        // Formats in UTC with milliseconds and a Z suffix.
        assertEquals("2015-03-20T18:30:00.000Z", DateTimeUtils.formatDate(date));
        assertEquals(date, DateTimeUtils.parseDateString(DateTimeUtils.formatDate(date)));
        // 19:30 at +01:00 is 18:30 UTC, the same instant as the date.
        assertEquals(date, DateTimeUtils.parseDateString("2015-03-20T19:30:00+01:00"));
        // Text that does not parse gives null rather than an exception.
        assertNull(DateTimeUtils.parseDateString("tomorrow"));
    }

    @Test
    public void locationsTravelAsLatitudeThenLongitude() {
        // Serialised with Gson, a Location is a Point whose coordinates array holds latitude first
        // and longitude second.
        JsonObject json = new Gson().toJsonTree(new Location(new LatLng(33.42, -111.93))).getAsJsonObject();
        assertEquals("Point", json.get("type").getAsString());
        assertEquals(33.42, json.getAsJsonArray("coordinates").get(0).getAsDouble(), 0);
        assertEquals(-111.93, json.getAsJsonArray("coordinates").get(1).getAsDouble(), 0);
    }

    @Test
    public void clearingSavedDataKeepsOnlyTheDeviceToken() {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setValue("token", "abc");
        prefs.setValue("deviceToken", "gcm-id");
        // Afterwards the token reads as the empty string, while deviceToken keeps its value.
        prefs.clearSavedData();
        assertEquals("", prefs.getString("token"));
        assertEquals("gcm-id", prefs.getString("deviceToken"));
    }
}
