package com.bm.kukacar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.UserInfoUtil;
import com.android.providers.media.MediaProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once per run in-process on a
 * free port, on a host that has the device's media store and a mounted SD card. With -Dkukacar.server
 * the app talks to that server instead and no stand-in starts; only tests that never read
 * {@code server} (StartTest, say) can run that way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;
    private static String serverUrl;
    private static HttpServer answering;

    @Before
    public void setUpServer() throws Exception {
        if (serverUrl == null) {
            serverUrl = System.getProperty("kukacar.server");
            if (serverUrl == null) {
                server = BackendServer.start(0);
                serverUrl = server.baseUrl();
            }
        }
        System.setProperty("kukacar.server", serverUrl);
        answerEveryRequestWith(null);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app keeps the user in a static; each test starts logged out with a fresh application.
        Field f = UserInfoUtil.class.getDeclaredField("mUserInfoUtil");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Points the app, for the rest of the test, at a server that answers every request with the JSON
     * (stopping the one an earlier call started); null only stops it.
     */
    protected static void answerEveryRequestWith(String json) throws IOException {
        if (answering != null) {
            answering.stop(0);
            answering = null;
        }
        if (json == null) {
            return;
        }
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answering.start();
        System.setProperty("kukacar.server", "http://127.0.0.1:" + answering.getAddress().getPort() + "/kuka/");
    }

    /** Stores the seed user with the phone as logged in, as LoginActivity stores a login reply. */
    protected static UserBean loginAs(String phone) {
        UserBean user = new Gson().fromJson(server.userByPhone(phone), UserBean.class);
        UserInfoUtil userInfo = UserInfoUtil.getInstance(RuntimeEnvironment.getApplication());
        userInfo.setToken(server.tokenFor(phone));
        userInfo.setCurrentUser(user);
        return user;
    }

    /** Posts the keys and values as a form to the server's path (e.g. "api/login"); answers the JSON reply. */
    protected static JsonObject post(String path, String... keysAndValues) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(postForm(serverUrl + path, form.toString())).getAsJsonObject();
    }

    /** Posts a UTF-8 form to the URL, as a WebView does; answers the reply's body. */
    protected static String postForm(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of the activity's TextView with the id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id inside the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Changes the stored user's car type, as the car-type picker's result does. */
    protected static void setCarType(String carType) {
        UserInfoUtil users = UserInfoUtil.getInstance(RuntimeEnvironment.getApplication());
        UserBean user = users.getCurrentUser();
        user.carType = carType;
        users.setCurrentUser(user);
    }

    /**
     * Runs the main looper, moving the clock on with the real time, until the condition holds
     * (replies arrive on other threads, and Picasso batches its results after a delay).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 10);
    }

    /** As waitFor, moving the clock on by the given step each round (0: the clock stays). */
    protected static void waitFor(String what, BooleanSupplier condition, long stepMillis) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the given one started, waited for. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("an activity start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The simple class name of the screen the Intent starts. */
    protected static String screen(Intent intent) {
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Taps the positive button of the confirm dialog last shown. */
    protected static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
