package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    private Movie movie;

    @Before
    public void openMovie() throws Exception {
        File file = File.createTempFile("movie", ".bin");
        Files.write(file.toPath(), new byte[64]);
        Example.giveMediaInfo(3000, 100, 640, 360);
        movie = new Movie(1, file.getPath(), 16, 32);
    }

    @After
    public void releaseMovie() {
        movie.release();
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startAskedWhilePreparingTakesEffectWhenPrepared() {
        int[] size = {-1, -1};
        movie.start();
        movie.getVideoSize(size);
        assertTrue(movie.isPreparing());
        assertArrayEquals(new int[] {0, 0}, size);

        play(100);
        movie.getVideoSize(size);
        assertFalse(movie.isPreparing());
        assertArrayEquals(new int[] {640, 360}, size);
        play(500);
        assertTrue(movie.isPlaying());
        assertEquals(500, movie.getTime());
    }

    @Test
    public void suspendPausesAndResumeGoesOn() {
        movie.start();
        play(600);
        movie.suspend();
        play(500);
        assertEquals(500, movie.getTime());
        movie.resume();
        play(500);
        assertEquals(1000, movie.getTime());
    }

    @Test
    public void updateTextureAnswersTrueOncePerFrame() {
        float[] uv = new float[16];
        assertFalse(movie.updateTexture(uv));
        movie.onFrameAvailable(null);
        assertTrue(movie.updateTexture(uv));
        assertFalse(movie.updateTexture(uv));
    }

    @Test
    public void completionEndsPlaying() {
        movie.start();
        play(3200);
        assertFalse(movie.isPlaying());
    }

    @Test
    public void unopenablePathLeavesMovieStopped() {
        Movie missing = new Movie(2, "/no/such/movie", 0, 10);
        missing.start();
        play(200);
        assertFalse(missing.isPreparing());
        assertFalse(missing.isPlaying());
    }
}
