package com.kwad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwad.server.DataManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kwadstub.backend.KwadStubServer;

/**
 * What every test shares: the backend stand-in, started once on 127.0.0.1 with the app's settings
 * pointed at it, and a wait that runs the main looper, where Retrofit delivers its callbacks.
 */
public final class TestApp {

    private static KwadStubServer server;

    private TestApp() {
    }

    /** Starts the stand-in (once) and points the settings at it; call before the app's code runs. */
    public static synchronized KwadStubServer backend() {
        if (server == null) {
            try {
                server = KwadStubServer.start(0).seedCatalogue();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("kwad.endpoint", server.getBaseUrl());
            System.setProperty("kwad.s3Endpoint", server.getS3Endpoint());
            System.setProperty("kwad.instagramEndpoint", server.getInstagramEndpoint());
            for (Map.Entry<String, String> e : server.getTwitter4jProperties().entrySet()) {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        forgetSession();
        return server;
    }

    /** DataManager keeps the signed-in user's profile and role in static fields; a new test starts without. */
    private static void forgetSession() {
        try {
            for (String name : new String[] {"myProfile", "myUniversity", "myAddUniversity"}) {
                Field f = DataManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            Field role = DataManager.class.getDeclaredField("userRole");
            role.setAccessible(true);
            role.set(null, DataManager.UserRole.ANONYMOUS);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
