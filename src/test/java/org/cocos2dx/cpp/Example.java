package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;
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
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();

        AlertDialog alert = onGlThread(() -> NativeAlert.show(42L, "Save", "Overwrite the save?", new String[] {"Yes", null, "No"}));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("NativeAlert \"" + shadowOf(alert).getTitle() + "\": onAlertResult(userdata, index) received " + ShadowNativeAlert.received);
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
