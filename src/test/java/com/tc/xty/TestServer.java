package com.tc.xty;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jl.jlgtpt.R;
import com.tc.xty.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.Backend;

/** Starts the back-end replacement for a test and points the app's fixed addresses at it. */
public final class TestServer {

    private TestServer() {
    }

    public static Backend start() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    /** Runs the main looper until the check gives a non-null value (10 s at most) and returns it. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = check.call()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /** How many live threads that match were started after the snapshot (Thread.getAllStackTraces().keySet()). */
    public static long threadsSince(Set<Thread> snapshot, Predicate<Thread> match) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !snapshot.contains(t) && match.test(t)).count();
    }

    /** How many live threads have code of the class (or of its inner classes) on their stack. */
    public static long threadsIn(Class<?> owner) {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(owner.getName()))).count();
    }

    /** The next activity started from anywhere in the app, waited for. */
    public static Intent nextStarted() throws Exception {
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Logs in through the login screen, as a user does, and returns the intent it starts. */
    public static Intent login(String userNo, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_no)).setText(userNo);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        Intent main = nextStarted();
        assertNotNull("login did not open the main screen", main);
        return main;
    }
}
