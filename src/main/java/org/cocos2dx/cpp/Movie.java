/*
 * Plays a byte range of a file through MediaPlayer into a SurfaceTexture bound to a
 * caller-supplied GL texture, for a renderer that polls state and pulls frames. Preparation is
 * asynchronous. The caller's start, stop, suspend and resume calls and the prepared callback all
 * change flags under the object's lock and then call updateStatus. updateStatus starts or pauses
 * the player only after preparation has finished. onFrameAvailable sets a flag that updateTexture
 * consumes.
 */
package org.cocos2dx.cpp;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.FileInputStream;

public class Movie implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SurfaceTexture.OnFrameAvailableListener {

    private boolean _preparing = true;
    private boolean _playing = false;
    private boolean _updated = false;
    private boolean _suspending = false;
    /**
     * -1 error, 0 paused, 1 playing, 2 completed.
     */
    private int _status = 0;
    private SurfaceTexture _texture;
    private MediaPlayer _player;
    private FileInputStream _stream;

    public Movie(int tex, String path, long offset, long length) {
        _texture = new SurfaceTexture(tex);
        _texture.setOnFrameAvailableListener(this);
        _player = new MediaPlayer();
        try {
            // ストリーム形式で再生準備
            _player.setOnErrorListener(this);
            _player.setOnCompletionListener(this);
            _player.setOnPreparedListener(this);
            _player.setSurface(new Surface(_texture));
            _stream = new FileInputStream(path);
            _player.setDataSource(_stream.getFD(), offset, length);
            _player.prepareAsync();
        } catch(Exception e) {
            // Any setup failure marks the movie as errored, so isPreparing and isPlaying return
            // false from then on.
            _status = -1;
        }
    }

    /**
     * Not synchronized, and it nulls _player and _texture, so it must be the last call; later
     * calls that touch either field fail.
     */
    public void release() {
        _player.release();
        _player = null;
        if (_stream != null) {
            try {
                _stream.close();
            } catch (Exception e) {
            }
            _stream = null;
        }
        _texture.release();
        _texture = null;
    }

    public boolean isPreparing() {
        synchronized (this) {
            // Errored (-1) and completed (2) both report false, so a caller polling this sees the
            // movie as finished.
            return (_status >= 0 && _status != 2) ? _preparing : false;
        }
    }

    public boolean isPlaying() {
        synchronized (this) {
            return (_status >= 0 && _status != 2) ? _playing : false;
        }
    }

    public long getTime() {
        synchronized (this) {
            if (_preparing) {
                return 0;
            }
        }
        // Position in milliseconds, queried outside the lock; it is 0 until preparation is done.
        return _player.getCurrentPosition();
    }

    public void setVolume(float vol) {
        _player.setVolume(vol, vol);
    }

    public void start() {
        synchronized (this) {
            _playing = true;
            updateStatus();
        }
    }

    public void stop() {
        synchronized (this) {
            _playing = false;
            updateStatus();
        }
    }

    /**
     * size needs at least two elements; it receives 0x0 until the player is prepared.
     */
    public void getVideoSize(int[] size) {
        synchronized (this) {
            if (_preparing) {
                size[1] = size[0] = 0;
                return;
            }
        }
        size[0] = _player.getVideoWidth();
        size[1] = _player.getVideoHeight();
    }

    public void suspend() {
        synchronized (this) {
            _suspending = true;
            updateStatus();
        }
    }

    public void resume() {
        synchronized (this) {
            _suspending = false;
            updateStatus();
        }
    }

    /**
     * Callers hold the lock. Suspension overrides _playing, and resume reapplies it. Before
     * preparation nothing happens, and onPrepared calls this again, so a start requested early
     * takes effect then. Status -1 or 2 is neither 0 nor 1, so an errored or completed player is
     * never started or paused.
     */
    private void updateStatus() {
        if (!_preparing) {
            if (_suspending) {
                if (_status == 1) {
                    _player.pause();
                    _status = 0;
                }
            } else if (_playing) {
                if (_status == 0) {
                    _player.start();
                    _status = 1;
                }
            } else {
                if (_status == 1) {
                    _player.pause();
                    _status = 0;
                }
            }
        }
    }

    public boolean updateTexture(float[] uvmatrix) {
        synchronized (this) {
            // If several frames arrive between calls, the flag is set once and updateTexImage
            // latches the newest frame; the matrix is written only when true is returned.
            boolean updated = _updated;
            if (_updated) {
                _texture.updateTexImage();
                _texture.getTransformMatrix(uvmatrix);
                _updated = false;
            }
            return updated;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("Movie", "Prepared(thread=" + Thread.currentThread().getId() + ")");
        synchronized (this) {
            _preparing = false;
            updateStatus();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            _status = 2;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (this) {
            _status = -1;
            // Returning false makes MediaPlayer go on to call onCompletion, so an error ends with
            // _status at 2.
            return false;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        synchronized (this) {
            _updated = true;
        }
    }
}
