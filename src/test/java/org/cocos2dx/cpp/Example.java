package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.stubs.AndroidKeyStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part, calling the helpers as the game's C++ side does, and prints
 * what comes back. Run it with mvn -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();

        AlertDialog alert = onGlThread(() -> NativeAlert.show(42L, "Save", "Overwrite the save?", new String[] {"Yes", null, "No"}));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("NativeAlert \"" + shadowOf(alert).getTitle() + "\": onAlertResult(userdata, index) received " + ShadowNativeAlert.received);

        Security.addProvider(new AndroidKeyStoreProvider());
        byte[] secret = new KeyStoreManager(activity, "save").encrypt("high score 1200".getBytes(StandardCharsets.UTF_8));
        byte[] plain = new KeyStoreManager(activity, "save").decrypt(secret);
        System.out.println("KeyStoreManager: " + secret.length + " encrypted bytes decrypt to \"" + new String(plain, StandardCharsets.UTF_8) + "\"");
    }

    interface Call<T> {
        T call() throws Exception;
    }

    /** Runs call on a thread that stands for the engine's GL thread, idling the main looper meanwhile. */
    static <T> T onGlThread(Call<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        Thread gl = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        gl.start();
        while (gl.isAlive()) {
            idle();
        }
        return result.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
