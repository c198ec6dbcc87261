/*
 * Checks Movie's preparation, playback clock, suspend and resume, frame flag and end of playback
 * against Robolectric's media player. The clip lasts 3000 ms, takes 100 ms to prepare and reports
 * 640x360. Each test gets a fresh Movie on a 64-byte temp file and releases it afterwards; time
 * moves only through Example.play.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
        // This must come before the Movie is built, because the size is put on players when they
        // are created.
        Example.giveMediaInfo(3000, 100, 640, 360);
        movie = new Movie(1, file.getPath(), 16, 32);
    }

    @After
    public void releaseMovie() {
        movie.release();
    }

    @Test
    public void startAskedWhilePreparingTakesEffectWhenPrepared() {
        int[] size = {-1, -1};
        movie.start();
        movie.getVideoSize(size);
        assertTrue(movie.isPreparing());
        // While preparing, the size reads 0x0, overwriting the -1 seeds.
        assertArrayEquals(new int[] {0, 0}, size);

        Example.play(100);
        movie.getVideoSize(size);
        assertFalse(movie.isPreparing());
        assertArrayEquals(new int[] {640, 360}, size);
        Example.play(500);
        assertTrue(movie.isPlaying());
        // Preparation took the first 100 ms, so 500 ms of playback reads 500.
        assertEquals(500, movie.getTime());
    }

    @Test
    public void suspendPausesAndResumeGoesOn() {
        movie.start();
        Example.play(600);
        movie.suspend();
        Example.play(500);
        // 600 ms less 100 of preparation gives 500, and the 500 ms while suspended add nothing.
        assertEquals(500, movie.getTime());
        movie.resume();
        Example.play(500);
        // Another 500 ms after resume bring the time to 1000.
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
        // 3200 ms covers the 100 ms of preparation and the whole 3000 ms clip.
        Example.play(3200);
        assertFalse(movie.isPlaying());
    }

    @Test
    public void unopenablePathLeavesMovieStopped() {
        Movie missing = new Movie(2, "/no/such/movie", 0, 10);
        missing.start();
        Example.play(200);
        // Once the open has had 200 ms to fail, the Movie is neither preparing nor playing.
        assertFalse(missing.isPreparing());
        assertFalse(missing.isPlaying());
    }
}
