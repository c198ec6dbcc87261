/*
 * Drives the game's Java helpers the way the engine would under Robolectric, printing what each
 * returns. One test walks NativeAlert, KeyStoreManager, Movie and TextInput in turn. The static
 * helpers below are shared with the other tests: they set the media player's info, run a call on a
 * separate thread while the main looper is idled, and move the looper's clock. Replies meant for
 * C++ land in the ShadowNativeAlert and ShadowTextInput lists.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.stubs.AndroidKeyStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the engine's part, calling the helpers as the game's C++ side does, and prints
 * what comes back. Run it with mvn -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // setup runs onCreate, which stores the activity as the static context that
        // Cocos2dxActivity.getContext returns, before any helper is called.
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();

        // The null label at index 1 leaves no neutral button, and negative reports index 2. After
        // idle, received therefore holds userdata 42 with 2.
        AlertDialog alert = onGlThread(() -> NativeAlert.show(42L, "Save", "Overwrite the save?", new String[] {"Yes", null, "No"}));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("NativeAlert \"" + shadowOf(alert).getTitle() + "\": onAlertResult(userdata, index) received " + ShadowNativeAlert.received);

        // The provider must be installed before the KeyStoreManager calls. The second manager
        // decrypts because the provider keeps the pair for alias save in a static map, not in the
        // manager.
        Security.addProvider(new AndroidKeyStoreProvider());
        byte[] secret = new KeyStoreManager(activity, "save").encrypt("high score 1200".getBytes(StandardCharsets.UTF_8));
        byte[] plain = new KeyStoreManager(activity, "save").decrypt(secret);
        System.out.println("KeyStoreManager: " + secret.length + " encrypted bytes decrypt to \"" + new String(plain, StandardCharsets.UTF_8) + "\"");

        File file = File.createTempFile("movie", ".bin");
        Files.write(file.toPath(), new byte[1024]);
        // This gives a 2000 ms clip that takes 200 ms to prepare and reports 640x360, set before
        // the Movie exists.
        giveMediaInfo(2000, 200, 640, 360);
        Movie movie = new Movie(1, file.getPath(), 256, 512);
        movie.start();
        System.out.println("Movie asked to start: isPreparing " + movie.isPreparing());
        // The first 200 ms prepare and the next 1000 ms play, so getTime reads 1000 and the size
        // 640x360.
        play(1200);
        int[] size = new int[2];
        movie.getVideoSize(size);
        System.out.println("Movie after 1.2 s: isPreparing " + movie.isPreparing() + ", isPlaying " + movie.isPlaying() + ", getTime " + movie.getTime() + " ms, getVideoSize " + size[0] + "x" + size[1]);
        float[] uv = new float[16];
        movie.onFrameAvailable(null);
        // The first updateTexture takes the frame flag, so this prints true, then false.
        System.out.println("Movie after a frame: updateTexture " + movie.updateTexture(uv) + ", then " + movie.updateTexture(uv));
        // With 1000 ms already played, 2000 more pass the clip's 2000 ms length, so playback has
        // ended.
        play(2000);
        System.out.println("Movie at its end: isPlaying " + movie.isPlaying());
        movie.release();

        // Hero reports Hero, an empty field reports the placeholder Player, and null presses
        // cancel, which reports null.
        for (String typed : new String[] {"Hero", "", null}) {
            AlertDialog input = onGlThread(() -> TextInput.show(7L, "Name", "Your name?", "", "Player", 8));
            if (typed != null) {
                ((EditText) shadowOf(input).getView()).getText().append(typed);
            }
            input.getButton(typed != null ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        System.out.println("TextInput \"Hero\" then 決定, empty then 決定, キャンセル: onAlertResult(userdata, text) received " + ShadowTextInput.received);
    }

    /**
     * Gives Robolectric's media player, which stands for the device's decoder, the media info of
     * every source and the video size of every player.
     */
    static void giveMediaInfo(int durationMillis, int preparationDelayMillis, int width, int height) {
        // Both setters are static, so they hold for every later player. The listener only runs
        // when a player is created, so call this first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, preparationDelayMillis));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
    }

    interface Call<T> {
        T call() throws Exception;
    }

    /** Runs call on a thread that stands for the engine's GL thread, idling the main looper meanwhile. */
    static <T> T onGlThread(Call<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // If call throws, the wrapped exception ends only this thread; the loop below then stops
        // and null is returned.
        Thread gl = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        gl.start();
        // The main looper keeps being idled until the thread ends, so work the call posts there
        // and waits on can run.
        while (gl.isAlive()) {
            idle();
        }
        return result.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, as the media player's playback needs. */
    static void play(long millis) {
        // idleFor moves the looper's clock and runs tasks due in that time; the media player
        // prepares and plays against that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
