package com.bravonor.learnme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.commons.model.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Runs each test against a freshly seeded backend stand-in on loopback, the port kept so Apis stays pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LearnMeTest {
    protected static StubServer server;

    @Before
    public void startServer() {
        // The first start takes any free port (0). Later starts reuse it, so the server URL read
        // once by the app stays valid.
        int port = server == null ? 0 : server.port();
        // The old server is stopped first so its port is free and its data gone. Each test starts
        // from the seed.
        if (server != null) server.stop();
        server = StubServer.start(port);
        System.setProperty("learnme.server", server.baseUrl());
    }

    /** Posts to the backend stand-in as the app does, to read what the server holds. */
    protected static JSONObject api(String name, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        // Params are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        try {
            return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api/" + name)
                    .post(form.build()).build()).execute().body().string());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper run, as the device would, until the condition holds (answers come from a real server). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 s, checking every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling each pass delivers server answers posted to the main looper before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs the seeded user in the way SigninActivity leaves the session and Commons.thisUser. */
    protected static void signedIn(String id, String type, String firstName, String lastName, String userName) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Both the stored session and Commons.thisUser are set, since screens read one or the
        // other.
        session.createLoginSession(firstName, lastName, userName, userName + "@learnme.test", "", id, "", "", "", "", "", "", "1", "1");
        session.setType(type);
        UserModel user = new UserModel();
        user.setId(id);
        user.setFirst_name(firstName);
        user.setLast_name(lastName);
        user.setUser_name(userName);
        user.setType(type);
        Commons.thisUser = user;
    }
}
