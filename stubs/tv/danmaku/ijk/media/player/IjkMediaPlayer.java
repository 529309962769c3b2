// Stand-in for ijkplayer's native player (a renderer, the host's part). prepareAsync reaches the
// data source on a worker thread; when it answers, the player reports prepared and the video size,
// start() reports rendering start, a seek reports the end of its buffering, and the position
// follows the clock while playing. The duration is what an HTTP source gives in its
// X-Content-Duration header (seconds), else 0 (live).
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private volatile boolean prepared;
    private volatile boolean released;
    private boolean playing;
    private long durationMs;
    private long positionMs;
    private long playingSince;

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    /**
     * Options are ignored here, where ijkplayer hands them to its native player.
     */
    public void setOption(int category, String name, String value) {
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    /**
     * Codec-selection and control-message listeners are dropped and never called.
     */
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener l) { }
    public void setOnControlMessageListener(OnControlMessageListener l) { }

    /**
     * Nothing is drawn to the holder or surface, since this stub renders no frames, unlike
     * ijkplayer.
     */
    public void setDisplay(SurfaceHolder holder) { }
    public void setSurface(Surface surface) { }

    public void prepareAsync() {
        new Thread(() -> {
            try {
                long duration = open(URI.create(dataSource));
                main.post(() -> {
                    if (released) return;
                    durationMs = duration;
                    prepared = true;
                    if (onPrepared != null) onPrepared.onPrepared(this);
                    // The video size is fixed at 640 by 360 with square pixels whatever the source
                    // holds, where ijkplayer reports the decoded stream's size.
                    if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(this, 640, 360, 1, 1);
                });
            } catch (IOException | RuntimeException e) {
                // The source did not answer: the player stays unprepared, as a stalled stream does.
            }
        }, "ijk-prepare").start();
    }

    /**
     * Preparing succeeds once an HTTP(S) source answers or a TCP connection to another source's
     * host opens (port 554 if none is given), and no media is read or checked, unlike ijkplayer.
     */
    private static long open(URI uri) throws IOException {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                String seconds = c.getHeaderField("X-Content-Duration");
                return seconds == null ? 0 : (long) (Double.parseDouble(seconds) * 1000);
            }
        }
        int port = uri.getPort() > 0 ? uri.getPort() : 554;
        new Socket(uri.getHost(), port).close();
        return 0;
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        main.post(() -> {
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        if (durationMs <= 0) return;
        main.removeCallbacksAndMessages(this);
        main.postAtTime(() -> {
            if (playing && getCurrentPosition() >= durationMs) {
                pause();
                if (onCompletion != null) onCompletion.onCompletion(this);
            }
        }, this, SystemClock.uptimeMillis() + Math.max(0, durationMs - getCurrentPosition()));
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        main.removeCallbacksAndMessages(this);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        long position = playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    public void seekTo(long msec) {
        positionMs = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
        playingSince = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
        main.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
        });
    }
}
