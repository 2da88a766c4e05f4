/*
 * The singleton holds at most one MediaPlayer. play stops and releases the current player before
 * creating the next one from the raw resource and starting it. release does the same as stop.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.lz.localgamefylxl.R;

/**
 * Plays one raw sound at a time; a new sound stops the one playing.
 */
public class SoundManager {
    private static final SoundManager instance = new SoundManager();
    private MediaPlayer player;

    public static SoundManager getInstance() {
        return instance;
    }

    public void play(Context context, int rawRes) {
        play(context, rawRes, null);
    }

    public synchronized void play(Context context, final int rawRes, final OnPlayCompleteListener listener) {
        stop();
        player = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create returns null when the resource cannot be prepared. Nothing then
        // plays, and the previous player has already been released.
        if (player == null) {
            return;
        }
        // The listener gets the resource id. The player is not released on completion and stays
        // until the next play or stop.
        player.setOnCompletionListener(mp -> {
            if (listener != null) listener.onPlayComplete(rawRes);
        });
        player.start();
    }

    public void playSuccess(Activity activity) {
        play(activity, R.raw.answer_right);
    }

    public synchronized void stop() {
        if (player != null) {
            // release frees the native player, and nulling the field keeps a later stop from
            // touching it again.
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete(int soundId);
    }
}
