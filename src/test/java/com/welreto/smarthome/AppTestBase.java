package com.welreto.smarthome;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import com.welreto.server.api.mobile.user.message.LoginRequestVO;
import com.welreto.server.api.mobile.user.message.LoginResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestService_;
import com.welreto.smarthome.cloudfiles.CloudFileRepository;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.d.AppDeviceStore;
import com.welreto.smarthome.d.DeviceSettings;
import com.welreto.smarthome.notifications.NotificationStoreSingleton;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.welreto.stub.server.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test class against its own server stand-in (demo data, free port) through the api.url
 * setting, with the app's singletons made anew for every test, as at a fresh start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0, ApiServer.DEMO_DATA);
        System.setProperty("api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] { AppSession.class, AppDeviceStore.class, DeviceSettings.class,
                RoomsRepositoryImpl.class, NotificationStoreSingleton.class, CloudFileRepository.class,
                LocalBroadcastManager.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Idles the main looper until the condition holds; background work runs on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The server stand-in's whole state, as its GET /stub/state gives it. */
    protected static JsonNode serverState() {
        try {
            return new ObjectMapper().readTree(new URL(server.baseUrl() + "/stub/state"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's state of one device, or a missing node. */
    protected static JsonNode deviceState(long id) {
        for (JsonNode d : serverState().path("devices")) {
            if (d.path("device").path("id").asLong() == id) return d;
        }
        return MissingNode.getInstance();
    }

    /** The text of the latest toast, or null. */
    protected static String toastText() {
        if (ShadowToast.getLatestToast() == null) return null;
        List<String> texts = StartTest.visibleTexts(ShadowToast.getLatestToast().getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** A finger drags the view down from its top and lifts. */
    protected static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Logs the demo account in with the app's own client and keeps the session as the login screen does. */
    protected static AppSession logIn() {
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        LoginRequestVO request = new LoginRequestVO();
        request.setLoginname("demo@example.com");
        request.setPassword("demo1234");
        session.applyRequestHeaders(request);
        LoginResponseVO response = new AuthenticationRestService_(RuntimeEnvironment.getApplication()).login(request);
        session.setAccessToken(response.getAccessToken());
        session.setUserId(response.getUserId());
        session.setLoginName("demo@example.com");
        session.setFeatures(new HashSet<>(response.getFeatures()));
        session.setNotificationEnabled(true);
        session.save();
        return session;
    }
}
