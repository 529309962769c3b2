package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.user.message.ChangePasswordRequestVO;
import com.welreto.server.api.mobile.user.message.LoginRequestVO;
import com.welreto.server.api.mobile.user.message.PasswordResetRequestVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestService_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.d.AppDeviceStore;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Log in, language, register, forgotten and changed password, log out and the error screens. */
public class AccountsTest extends AppTestBase {

    @Test
    public void logInWrongPasswordIsRefusedThenSessionSavedHomeOpenedPushTokenBound() {
        // Starts a fresh login screen with its full lifecycle set up.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        logInOnScreen(login, "demo@example.com", "wrong");
        // The refusal arrives asynchronously, so the toast is polled instead of checked right
        // after the click.
        waitUntil(() -> login.getString(R.string.login_activity_incorrent_credentials).equals(toastText()));
        // peek leaves the queue unchanged; no started activity means the wrong password did not
        // open the home screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        logInOnScreen(login, "demo@example.com", "demo1234");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // get consumes the intent that the wait above only peeked at.
        assertEquals(HomeActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPreferences prefs = prefs();
        assertNotNull(prefs.getString("apiAccessToken", null));
        // The default of 0 tells a missing id apart from the demo user's id, which is 1.
        assertEquals(1L, prefs.getLong("userId", 0));
        assertEquals("demo@example.com", prefs.getString("loginName", null));
        assertTrue(prefs.getStringSet("features", null).contains("CLOUD"));
        // The default here is false, so true means the login stored the flag.
        assertTrue(prefs.getBoolean("notification", false));
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // The server copy is polled until it holds the same token Firebase reports for this
        // device.
        waitUntil(() -> pushToken.equals(account("demo@example.com").path("pushToken").asText()));
    }

    @Test
    public void languageChosenOnLoginScreenSwitchesLocaleIsStoredAndAppliedAtNextStart() throws Exception {
        // The default locale is process-wide, so it is saved here and restored in finally.
        Locale initial = Locale.getDefault();
        try {
            ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
            LoginActivity_ login = controller.get();
            Spinner languages = login.findViewById(R.id.languageSelector);
            assertEquals("English", languages.getSelectedItem());
            // Index 1 is the second entry; the wait below shows it selects Czech ("cs").
            languages.setSelection(1);
            waitUntil(() -> "cs".equals(AppSession.getInstance(login).getLanguage()));
            assertEquals("cs", login.getResources().getConfiguration().locale.getLanguage());
            // The controller returns a new activity once the screen is recreated for the new
            // locale, so the identity is polled.
            waitUntil(() -> controller.get() != login);
            assertEquals("Přihlásit se", ((TextView) controller.get().findViewById(R.id.login_submit)).getText().toString());

            // The next start: a new process with the device's language.
            RuntimeEnvironment.setQualifiers("en");
            // Both the resource qualifiers and the JVM default are set to English, so a Czech
            // result below can only come from the stored choice.
            Locale.setDefault(Locale.ENGLISH);
            // Drops the cached singletons so the saved language is read back as on a new process
            // start.
            freshSingletons();
            // Only create() runs on the splash screen; the asserts show that this is enough to
            // apply the saved language to both its resources and the default locale.
            Activity splash = Robolectric.buildActivity(MainActivity_.class).create().get();
            assertEquals("cs", splash.getResources().getConfiguration().locale.getLanguage());
            assertEquals("cs", Locale.getDefault().getLanguage());

            ActivityController<LoginActivity_> again = Robolectric.buildActivity(LoginActivity_.class).setup();
            LoginActivity_ czech = again.get();
            ((Spinner) czech.findViewById(R.id.languageSelector)).setSelection(2);
            waitUntil(() -> again.get() != czech);
            assertEquals("Log in", ((TextView) again.get().findViewById(R.id.login_submit)).getText().toString());
        } finally {
            Locale.setDefault(initial);
        }
    }

    @Test
    public void unlistedDeviceLanguageShowsTheLoginScreenInEnglish() {
        Locale initial = Locale.getDefault();
        try {
            // German is not one of the spinner's languages, so the screen falls back to English
            // and stores "en".
            RuntimeEnvironment.setQualifiers("de");
            ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
            // Runs the pending main-thread tasks so any posted selection or recreation has
            // finished before the asserts.
            ShadowLooper.idleMainLooper();
            assertEquals("English", ((Spinner) controller.get().findViewById(R.id.languageSelector)).getSelectedItem());
            assertEquals("en", AppSession.getInstance(controller.get()).getLanguage());
            assertEquals("Log in", ((TextView) controller.get().findViewById(R.id.login_submit)).getText().toString());
        } finally {
            Locale.setDefault(initial);
        }
    }

    @Test
    public void registerFromLoginScreenCreatesAccountAndCloses() {
        // Reaches the screen from the login button rather than building it directly, so the
        // button's target is checked as well.
        NewAccountActivity_ screen = follow(R.id.new_account_button);
        register(screen, "new.user@example.com", "Secret123", "Secret123");
        waitUntil(() -> "Your account has been created successfully and is ready to use".equals(toastText()));
        assertTrue(screen.isFinishing());
        // The server now holds an account under that email.
        assertEquals("new.user@example.com", account("new.user@example.com").path("email").asText());
    }

    @Test
    public void registerRefusalsOnScreenAndServerCodesShowTheirOwnMessages() {
        NewAccountActivity_ screen = Robolectric.buildActivity(NewAccountActivity_.class).setup().get();
        // A password of one space is refused as an unfilled field, and the mismatch below is
        // refused too; both are checked at once, with no wait.
        register(screen, "someone@example.com", " ", "Secret123");
        assertEquals(screen.getString(R.string.new_account_error_fill_all_fields), toastText());
        register(screen, "someone@example.com", "Secret123", "Secret124");
        assertEquals(screen.getString(R.string.new_account_error_confirm_mismatch), toastText());
        // Neither on-screen refusal reached the server, so no account exists for this address.
        assertTrue(account("someone@example.com").isMissingNode());

        // These two pass the screen's checks and are refused by the server, so their toasts are
        // awaited.
        register(screen, "not-an-email", "Secret123", "Secret123");
        waitUntil(() -> screen.getString(R.string.new_account_error_invalid_email).equals(toastText()));
        register(screen, "demo@example.com", "Secret123", "Secret123");
        waitUntil(() -> screen.getString(R.string.new_account_error_email_already_in_use).equals(toastText()));
        // The screen stays open after every refusal.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordFromLoginScreenRequestsResetAndCloses() {
        ForgottenPasswordActivity_ screen = follow(R.id.forgotten_password_button);
        reset(screen, "neighbour@example.com");
        waitUntil(() -> screen.getString(R.string.forgotten_password_success).equals(toastText()));
        assertTrue(screen.isFinishing());
        // The server account records that a reset was requested.
        assertTrue(account("neighbour@example.com").path("resetRequested").asBoolean());
    }

    @Test
    public void forgottenPasswordServerCodesShowTheirMessages() {
        // Sends one reset request for the demo account straight through the REST client, so the
        // screen's attempts below start with a reset already requested.
        PasswordResetRequestVO earlier = new PasswordResetRequestVO();
        earlier.setEmail("demo@example.com");
        // Puts the session's headers on the request before it is sent directly.
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(earlier);
        new AuthenticationRestService_(RuntimeEnvironment.getApplication()).passwordReset(earlier);

        ForgottenPasswordActivity_ screen = Robolectric.buildActivity(ForgottenPasswordActivity_.class).setup().get();
        reset(screen, "nobody@example.com");
        waitUntil(() -> screen.getString(R.string.forgotten_password_error_email_doesnt_exists).equals(toastText()));
        // Two more requests for the same address get two different codes: first process in
        // progress, then time limit reached.
        reset(screen, "demo@example.com");
        waitUntil(() -> screen.getString(R.string.forgotten_password_error_process_in_progress).equals(toastText()));
        reset(screen, "demo@example.com");
        waitUntil(() -> screen.getString(R.string.forgotten_password_error_timelimit_reached).equals(toastText()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordInProfileThenTheNewPasswordLogsIn() {
        // Keeps the returned session to send the restoring request at the end.
        AppSession session = logIn();
        ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class).setup().get();
        assertEquals("demo@example.com", ((TextView) profile.findViewById(R.id.profile_loginname)).getText().toString());
        changePassword(profile, "demo1234", "Changed987", "Changed987");
        waitUntil(() -> profile.getString(R.string.profile_change_password_success).equals(toastText()));
        assertTrue(profile.isFinishing());
        // serverLogin returns null on success, so the old password now fails and the new one is
        // accepted.
        assertEquals("INVALID_CREDENTIALS", serverLogin("demo1234"));
        assertNull(serverLogin("Changed987"));

        // Puts demo1234 back through the REST client, since the other tests log in with it.
        ChangePasswordRequestVO back = new ChangePasswordRequestVO();
        back.setCurrentPassword("Changed987");
        back.setNewPassword("demo1234");
        session.applyRequestHeaders(back);
        new AuthenticationRestService_(RuntimeEnvironment.getApplication()).changePassword(back);
    }

    @Test
    public void changePasswordRefusalsOnScreenAndServerCodesShowTheirMessages() {
        logIn();
        ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class).setup().get();
        // Empty new passwords and a mismatched repeat are refused on the screen at once; a wrong
        // current password and a weak new one come back from the server and are awaited.
        changePassword(profile, "demo1234", "", "");
        assertEquals(profile.getString(R.string.profile_change_password_error_empty_fields), toastText());
        changePassword(profile, "demo1234", "Changed987", "Changed986");
        assertEquals(profile.getString(R.string.profile_change_password_error_new_passwords_doesnt_match), toastText());
        changePassword(profile, "wrong", "Changed987", "Changed987");
        waitUntil(() -> profile.getString(R.string.profile_change_password_error_current_password_doesnt_match).equals(toastText()));
        changePassword(profile, "demo1234", "weak", "weak");
        waitUntil(() -> profile.getString(R.string.profile_change_password_error_new_password_is_too_weak).equals(toastText()));
        assertFalse(profile.isFinishing());
        // After all four refusals, the demo password still logs in.
        assertNull(serverLogin("demo1234"));
    }

    @Test
    public void logOutFromDrawerEntryOrUserNameClearsSessionAndCachesAndShowsLogin() {
        // Runs the same flow for both drawer entries and logs in again each round, because the
        // previous click logged out.
        for (int entry : new int[] { R.id.left_menu_logout, R.id.left_menu_username }) {
            logIn();
            HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
            AppDeviceStore devices = AppDeviceStore.getInstance(home);
            RoomsRepositoryImpl rooms = RoomsRepositoryImpl.getInstance(home);
            // Waits until the device store and the room lists are filled, so the checks after
            // logout show that they were cleared and not just never loaded.
            waitUntil(() -> !devices.getDevices().isEmpty());
            AtomicBoolean loaded = new AtomicBoolean();
            rooms.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
                @Override public void onSuccess(GetDevicesByRoomsResponseVO response) { loaded.set(true); }
                @Override public void onError(ServiceException e) { }
                @Override public void rollback() { }
            });
            // Polls both the callback flag and the room list, so the check does not depend on
            // which one is set first.
            waitUntil(() -> loaded.get() && !rooms.getRooms().isEmpty());

            home.findViewById(entry).performClick();
            assertEquals(LoginActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
            AppSession session = AppSession.getInstance(home);
            assertNull(session.getAccessToken());
            assertNull(session.getUserId());
            // An empty preferences map means logout removed every stored key, not only the token.
            assertEquals("{}", prefs().getAll().toString());
            assertTrue(devices.getDevices().isEmpty());
            assertTrue(rooms.getRooms().isEmpty() && rooms.getNonAssignedDevices().isEmpty());
        }
    }

    @Test
    public void noNetworkAndOutdatedClientOpenTheirScreensUpdateButtonOpensStore() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored after simulating no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // With no active network, the login click leads to the network-issue screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logInOnScreen(login, "demo@example.com", "demo1234");
        Intent issue = started(login);
        assertEquals(NetworkIssueActivity_.class.getName(), issue.getComponent().getClassName());
        Robolectric.buildActivity(NetworkIssueActivity_.class, issue).setup();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Saves the server's current minimum and restores it in finally, so later logins are not
        // refused as outdated.
        String minimum = serverState().path("minClientVersion").asText();
        // The server then answers the login with the outdated-client case, and the update screen
        // opens.
        server.setMinClientVersion("99.0");
        try {
            logInOnScreen(login, "demo@example.com", "demo1234");
            Intent update = started(login);
            assertEquals(UpdateRequiredActivity_.class.getName(), update.getComponent().getClassName());
            UpdateRequiredActivity_ screen = Robolectric.buildActivity(UpdateRequiredActivity_.class, update).setup().get();
            screen.findViewById(R.id.open_google_play_button).performClick();
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is built from the package name, as in
            // UpdateRequiredActivity.openGooglePlay.
            assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
        } finally {
            server.setMinClientVersion(minimum);
        }
        // Neither attempt saved an access token.
        assertNull(prefs().getString("apiAccessToken", null));
    }

    @Test
    public void invalidAccessTokenLogsOutAndOpensLogin() {
        AppSession session = logIn();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        waitUntil(() -> !AppDeviceStore.getInstance(home).getDevices().isEmpty());
        // Replaces only the token the client sends; the server account is left unchanged.
        session.setAccessToken("expired-token");
        ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class).setup().get();
        changePassword(profile, "demo1234", "Changed987", "Changed987");
        Intent next = started(profile);
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        // Masks the flags so only NEW_TASK and CLEAR_TASK are compared: both must be set, so the
        // login screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull(session.getUserId());
        assertEquals("{}", prefs().getAll().toString());
        // The password change was not applied on the server.
        assertNull(serverLogin("demo1234"));

        // The home screen beneath still switches pages; the page it stores keeps the session logged out.
        home.findViewById(R.id.left_menu_rooms).performClick();
        // restore() returns false, so switching pages did not bring the session back.
        assertFalse(session.restore());
    }

    // ------------------------------------------------------------------ helpers

    /** Types into the login screen as a user does and taps log in (no view holds the focus: Robolectric reports none). */
    private static void logInOnScreen(Activity login, String name, String password) {
        ((TextView) login.findViewById(R.id.login_loginname)).setText(name);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        // Text is set directly, and the click goes to the submit button like a tap.
        login.findViewById(R.id.login_submit).performClick();
    }

    private static void register(Activity screen, String email, String password, String confirm) {
        ((TextView) screen.findViewById(R.id.new_account_email)).setText(email);
        ((TextView) screen.findViewById(R.id.new_account_password)).setText(password);
        ((TextView) screen.findViewById(R.id.new_account_confirm_password)).setText(confirm);
        screen.findViewById(R.id.new_account_submit).performClick();
    }

    private static void reset(Activity screen, String email) {
        ((TextView) screen.findViewById(R.id.forgotten_password_email)).setText(email);
        screen.findViewById(R.id.forgotten_password_submit).performClick();
    }

    private static void changePassword(Activity profile, String current, String password, String repeat) {
        ((TextView) profile.findViewById(R.id.profile_current_password)).setText(current);
        ((TextView) profile.findViewById(R.id.profile_new_password)).setText(password);
        ((TextView) profile.findViewById(R.id.profile_new_password_again)).setText(repeat);
        profile.findViewById(R.id.change_password_submit).performClick();
    }

    /** Opens the login screen, taps the button and shows the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(int button) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // StartTest.classOf maps the intent to the activity class to build. The cast to T is
        // unchecked, so a wrong expected type fails at the caller.
        return (T) Robolectric.buildActivity(StartTest.classOf(next), next).setup().get();
    }

    /** Waits for the screen started from the activity (background callbacks start screens too). */
    private static Intent started(Activity from) {
        // Polls with peek, then consumes the intent with get, so each call returns a newly started
        // screen.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs demo@example.com in with the app's client; null when accepted, else the error code. */
    private static String serverLogin(String password) {
        LoginRequestVO request = new LoginRequestVO();
        request.setLoginname("demo@example.com");
        request.setPassword(password);
        AppSession.getInstance(RuntimeEnvironment.getApplication()).applyRequestHeaders(request);
        // The error code from the response; null means the login was accepted.
        return new AuthenticationRestService_(RuntimeEnvironment.getApplication()).login(request).getErrorCode();
    }

    private static SharedPreferences prefs() {
        // The session's preferences file, read to check which keys were stored and which were
        // cleared.
        return RuntimeEnvironment.getApplication().getSharedPreferences("WelretoClient", Context.MODE_PRIVATE);
    }

    private static JsonNode account(String email) {
        // Searches the server's accounts in order for a matching email. When none matches, it
        // returns a missing node: its path calls give empty values rather than null, and
        // isMissingNode() detects the case.
        for (JsonNode a : serverState().path("accounts")) if (email.equals(a.path("email").asText())) return a;
        return new ObjectMapper().missingNode();
    }
}
