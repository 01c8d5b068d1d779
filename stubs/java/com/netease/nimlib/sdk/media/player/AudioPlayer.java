// Stands in for the NIM SDK.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** 交给 MediaPlayer 播放本地语音 */
public class AudioPlayer {
    private final Context context;
    private OnPlayListener listener;
    private String path;
    private MediaPlayer player;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void start(int streamType) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioStreamType(streamType);
        mp.setOnPreparedListener(p -> {
            listener.onPrepared();
            p.start();
            listener.onPlaying(p.getCurrentPosition());
        });
        mp.setOnCompletionListener(p -> {
            release();
            listener.onCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            release();
            listener.onError("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            mp.setDataSource(context, Uri.parse(path));
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            final String error = e.toString();
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
        }
    }

    /** 停止正在播放的语音，回调 onInterrupt */
    public void stop() {
        if (player != null) {
            boolean playing = player.isPlaying();
            release();
            if (playing) {
                listener.onInterrupt();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
