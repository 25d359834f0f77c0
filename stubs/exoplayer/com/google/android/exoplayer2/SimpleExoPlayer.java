/*
 * Stand-in for ExoPlayer 2.10's SimpleExoPlayer (com.google.android.exoplayer:exoplayer), which no
 * registry here serves in a version that fits the app's calls. A player is a renderer, so this one
 * neither decodes nor draws; it keeps the playback state honestly instead. prepare() opens the
 * media through its data source on a background thread: when that fails the player reports an
 * ExoPlaybackException, when it succeeds it is READY, with the duration when the stream's header
 * tells it (a WAV or MP4 file). While READY and told to play, the position moves with the clock,
 * and the player ENDS at the duration. Listeners are told on the thread that made the player.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final int HEADER_BYTES = 64 * 1024;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfStream = this::onEndOfStream;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs = -1;
    private long durationMs = C.TIME_UNSET;
    private ExoPlaybackException error;
    private MediaSource mediaSource;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (resetPosition) positionMs = 0;
        holdPosition();
        mediaSource = source;
        error = null;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            long duration = C.TIME_UNSET;
            IOException failure = null;
            DataSource dataSource = source.getDataSourceFactory().createDataSource();
            try {
                dataSource.open(new DataSpec(source.getUri(), 0));
                byte[] header = new byte[HEADER_BYTES];
                int read = 0;
                for (int n; read < header.length && (n = dataSource.read(header, read, header.length - read)) > 0; ) read += n;
                // Only a WAV or MP4 header within the first 64 KiB gives a duration in this stub;
                // ExoPlayer extracts the duration of many more formats, so for any other stream
                // getDuration stays C.TIME_UNSET here.
                duration = durationOf(ByteBuffer.wrap(header, 0, read).slice());
            } catch (IOException | RuntimeException e) {
                failure = e instanceof IOException ? (IOException) e : new IOException(e);
            } finally {
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                }
            }
            long knownDuration = duration;
            IOException sourceError = failure;
            handler.post(() -> onPrepared(source, knownDuration, sourceError));
        }, "ExoPlayer:Loader").start();
    }

    private void onPrepared(MediaSource source, long duration, IOException failure) {
        if (source != mediaSource) return;
        if (failure != null) {
            error = ExoPlaybackException.createForSource(failure);
            setState(STATE_IDLE);
            for (EventListener l : listeners) l.onPlayerError(error);
            return;
        }
        durationMs = duration;
        setState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        holdPosition();
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        holdPosition();
        this.positionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        for (EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playingSinceMs >= 0) position += SystemClock.elapsedRealtime() - playingSinceMs;
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    public ExoPlaybackException getPlaybackError() {
        return error;
    }

    /** Nothing is rendered, so there is no renderer of any type. */
    public int getRendererType(int index) {
        // This stub answers TRACK_TYPE_UNKNOWN for every index, whereas ExoPlayer returns the
        // track type, such as video, audio or text, of the renderer at that index.
        return C.TRACK_TYPE_UNKNOWN;
    }

    @Override
    public void release() {
        holdPosition();
        handler.removeCallbacks(endOfStream);
        mediaSource = null;
        listeners.clear();
        analyticsListeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int state) {
        holdPosition();
        this.state = state;
        notifyState();
        scheduleEnd();
    }

    private void notifyState() {
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        for (AnalyticsListener l : analyticsListeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    /** Folds the time played so far into the position, and starts the clock again if still playing. */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        playingSinceMs = isPlaying() ? SystemClock.elapsedRealtime() : -1;
    }

    private void scheduleEnd() {
        holdPosition();
        handler.removeCallbacks(endOfStream);
        if (isPlaying() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfStream, Math.max(0, durationMs - positionMs));
        }
    }

    private void onEndOfStream() {
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    /** The duration a WAV or MP4 header gives, or C.TIME_UNSET. */
    static long durationOf(ByteBuffer head) {
        if (head.remaining() >= 12 && tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
            head.order(ByteOrder.LITTLE_ENDIAN);
            long byteRate = 0;
            for (int at = 12; at + 8 <= head.remaining(); at += 8 + (head.getInt(at + 4) + 1 & ~1)) {
                String id = tag(head, at);
                if (id.equals("fmt ") && at + 20 <= head.remaining()) byteRate = head.getInt(at + 16) & 0xffffffffL;
                if (id.equals("data") && byteRate > 0) return (head.getInt(at + 4) & 0xffffffffL) * 1000 / byteRate;
            }
            return C.TIME_UNSET;
        }
        head.order(ByteOrder.BIG_ENDIAN);
        return mp4Duration(head, 0, head.remaining());
    }

    private static long mp4Duration(ByteBuffer head, int from, int to) {
        for (int at = from; at + 8 <= to; ) {
            long size = head.getInt(at) & 0xffffffffL;
            String type = tag(head, at + 4);
            if (size < 8) return C.TIME_UNSET;
            if (type.equals("moov")) return mp4Duration(head, at + 8, (int) Math.min(to, at + size));
            if (type.equals("mvhd") && at + 40 <= to) {
                boolean v1 = head.get(at + 8) == 1;
                long timescale = head.getInt(at + (v1 ? 28 : 20)) & 0xffffffffL;
                long duration = v1 ? head.getLong(at + 32) : head.getInt(at + 24) & 0xffffffffL;
                return timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
            }
            at += size;
        }
        return C.TIME_UNSET;
    }

    private static String tag(ByteBuffer head, int at) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) b[i] = head.get(at + i);
        return new String(b, java.nio.charset.StandardCharsets.US_ASCII);
    }
}
