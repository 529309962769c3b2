/*
 * Decodes an H.264 stream from a queue of frame buffers onto a Surface with MediaCodec, and plays
 * mu-law audio packets from a second queue through an AudioTrack. start() configures the codec,
 * sets the volatile running flag and launches two threads. The audio thread turns each packet into
 * 16-bit PCM and writes it to the track. The video thread paces frames by queue length and speed,
 * feeds them to the codec and renders whatever output is ready. Both loops check running, and
 * stopDecoder clears it, empties both queues and releases the codec and the track.
 */
package com.welreto.smarthome.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.welreto.smarthome.MuLawCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class StreamDecoder {
    private MediaCodec codec;
        /**
         * Indexed by the slot numbers that dequeueInputBuffer returns; filled by startDecoder
         * before the video thread runs.
         */
        ByteBuffer[] inputBuffers = null;
    private Surface surface;
    private BlockingQueue<ByteBuffer> frameQueue;
    private BlockingQueue<ByteBuffer> audioQueue;
    private Runnable firstFrameCallback = null;
    private volatile boolean running = false;
    private float frameIntervalMs = 0;
    private int fps = 0;
    private float speed = 1.0f;
    private boolean dropPending = false;
    private AudioTrack audioTrack;
    private float volume = 1.0f;

    private int sampleRate = 8000;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Field initialisers run in declaration order, so the sample rate, channel and encoding above
     * are already set when the minimum buffer size is computed.
     */
    int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    private int height;
    private int width;

    public StreamDecoder(Surface surface, BlockingQueue<ByteBuffer> frameQueue, BlockingQueue<ByteBuffer> audioQueue, int currentWidth, int currentHeight, int fps) {
        this.surface = surface;
        width = currentWidth;
        height = currentHeight;
        this.fps = fps;
        // The interval is a whole number of milliseconds, e.g. fps 15 gives 1000/15 = 66.67,
        // rounded to 67.
        frameIntervalMs = Math.round(1000f/fps);
        this.frameQueue = frameQueue;
        this.audioQueue = audioQueue;
    }

    public void startDecoder() {
        try {
            // A missing decoder surfaces as a RuntimeException, so start() fails before running is
            // set.
            codec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // Passing the surface means released output buffers are drawn straight to it rather than
        // handed back as bytes.
        codec.configure(format, surface, null, 0);

        codec.start();
        inputBuffers = codec.getInputBuffers();

    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFirstFrameCallback(Runnable firstFrameCallback) {
        this.firstFrameCallback = firstFrameCallback;
    }

    /**
     * Volume of the audio track, 0 mutes it. Called before start: the audio thread builds the
     * track and applies the value kept here.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void stopDecoder() {
        Log.d("WelreTo", "Stop decoder.");
        // Pending frames and packets are dropped, and the cleared flag ends each loop at its next
        // check.
        this.frameQueue.clear();
        audioQueue.clear();
        this.running = false;

        // Called before start(), codec is still null; that exception and any from an already
        // released codec are swallowed.
        try {
            codec.stop();
            codec.release();
        } catch (Exception ignored) {}

        // The track is built on the audio thread, so it can still be null here and fail silently.
        try {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();
        } catch (Exception ignored) {}
    }

    public void startAudioThread(){
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // The track is created here, so the volume kept by setVolume is read once at this
                // point.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);

                try{
                    audioTrack.setVolume(volume);
                    audioTrack.play();
                }catch (Exception e){
                    e.printStackTrace();
                }

            while(running){
                ByteBuffer packet = null;
                try{
                    // Keeps latency bounded by dropping the oldest packets, e.g. 14 queued: four
                    // are discarded, one is taken and nine remain.
                    while(audioQueue.size() > 10){
                        audioQueue.take();
                    }
                    packet = audioQueue.take();
                } catch (InterruptedException e){
                    e.printStackTrace();
                    continue;
                }
                byte[] byteArray = packet.array();
                // Each mu-law byte becomes one 16-bit sample, so the output needs twice as many
                // bytes; the whole backing array is decoded regardless of position and limit.
                byte[] L16 = new byte[byteArray.length * 2];
                MuLawCodec.decode(false, byteArray, 0, byteArray.length, L16);
                audioTrack.write(L16, 0, L16.length);
                try{
                    audioTrack.play();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            }
        });
        thread.start();
    }

    public void start(){
        // A second call while running does nothing, so only one codec and one pair of threads
        // exist per running period.
        if(!running) {
            startDecoder();
            running = true;
            startAudioThread();
            Thread vidThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean first = true;
                        while (running) {
                            if(dropPending) {
                                frameQueue.clear();
                            }
                            ByteBuffer frame = null;
                            try {
                                frame = frameQueue.take();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                continue;
                            }
                            // skip frames until one passes the header check, then notify once
                            if(first){
                                // Only a frame whose byte at index 4 has every bit of the 0x64
                                // mask set ends the wait; a frame shorter than five bytes throws
                                // and ends the thread through the outer catch.
                                if(!((frame.array()[4] & 0x64) == 100)) {
                                    continue;
                                }
                                if(firstFrameCallback != null){
                                    firstFrameCallback.run();
                                }
                                first = false;
                            }

                            if(speed > 0) {
                                // The sleep is the frame interval scaled by
                                // round(fps*speed)/queued frames, so a backlog shortens it. At fps
                                // 15 and speed 1 with five queued, k = 5/15 and the sleep is
                                // round(67/0.333) = 201 ms; with 30 queued, k = 2 and it is 34 ms.
                                // A speed of zero or less skips pacing.
                                int regularTime = Math.round(fps * speed);
                                int queueLength = frameQueue.size() + 1;
                                float k = queueLength * 1f / regularTime;
                                try {
                                    Thread.sleep(Math.round(frameIntervalMs / k));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            int inputBufIndex = 0;
                            // A zero timeout does not wait, so if no input slot is free the frame
                            // is dropped.
                            inputBufIndex = codec.dequeueInputBuffer(0);
                            if (inputBufIndex >= 0) {
                                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                                inputBuf.clear();
                                inputBuf.put(frame.array());
                                // Every frame is queued with presentation time 0 and no flags.
                                codec.queueInputBuffer(inputBufIndex, 0, frame.array().length, 0, 0);
                                frame.clear();
                            }

                            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                            // Renders ready output buffers back to back. The trailing break ends
                            // the loop after one pass unless another buffer index was fetched, so
                            // any info code, or no buffer after a release, ends the drain until
                            // the next frame.
                            while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                                switch (outputBufferIndex) {
                                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                                        break;
                                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                        break;
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                        codec.getOutputFormat();
                                        break;
                                    default:
                                        if (outputBufferIndex >= 0) {
                                            // Passing true draws the buffer to the configured
                                            // surface as it is released.
                                            codec.releaseOutputBuffer(outputBufferIndex, true);
                                            if (!running) {
                                                // Checked between output buffers so a stop ends the
                                                // thread during a drain.
                                                return;
                                            }
                                            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                                            if (outputBufferIndex >= 0) {
                                                continue;
                                            }
                                        }
                                        break;
                                }
                                break;
                            }
                        }
                    } catch (Exception ignored) {}
                }
            });
            vidThread.start();
        }
    }

}
