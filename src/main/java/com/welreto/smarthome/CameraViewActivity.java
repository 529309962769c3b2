/*
 * Plays a camera's live video in a SurfaceView through IjkMediaPlayer and adds pan/tilt buttons,
 * recording buttons and a side panel around it. setupView reads the device from the "device"
 * intent extra, registers this activity as the surface callback, applies the first layout and
 * wires the direction buttons. Once the surface exists, loadStream either shows the offline text
 * or asks the server for a stream URL, and startPlayer builds a new player that starts itself when
 * prepared. surfaceDestroyed releases the player, onStop stops it and onRestart reloads the stream
 * if the surface is still there. The videoSize array holds the first stream's width and height for
 * the layout code and the prepare callback.
 */
package com.welreto.smarthome;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.message.GetStreamRequestVO;
import com.welreto.server.api.mobile.device.message.GetStreamResponseVO;
import com.welreto.server.api.mobile.device.message.PtzRequestVO;
import com.welreto.server.api.mobile.device.message.PtzResponseVO;
import com.welreto.server.api.mobile.device.message.StartRecordingRequestVO;
import com.welreto.server.api.mobile.device.message.StartRecordingResponseVO;
import com.welreto.server.api.mobile.device.message.StopRecordingRequestVO;
import com.welreto.server.api.mobile.device.message.StopRecordingResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceFeature;
import com.welreto.server.api.mobile.device.shared.DeviceStreamVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.MotionDetectionConfigurationVO;
import com.welreto.server.api.mobile.device.shared.NetworkConnectionStatus;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.zigberg.smarthome.R;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CameraViewActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    DeviceRestServiceWrapper deviceService;

    /**
     * Shown by showSidePanel and hidden by hideSidePanel or by the back button.
     */
    ViewGroup sidePanel;

    SurfaceView surfaceView;

    View controlsView;

    View panTiltView;

    View upButton;
    View downButton;
    View rightButton;
    View leftButton;

    View videoContainer;

    TextView errorText;

    View progressView;

    TextView serialNumberText;

    ViewGroup recordContainer;
    ViewGroup stopContainer;

    DeviceVO device;

    /**
     * Width then height of the device's first stream, filled by setupView and again by loadStream,
     * and read by onConfigurationChanged and onPrepared.
     */
    final int[] videoSize = {0, 0};

    private String streamUrl = null;

    enum Direction {
        UP, DOWN, RIGHT, LEFT
    }

    /**
     * Directions whose buttons are held down right now, kept in step by the touch listeners set up
     * in setupView.
     */
    Set<CameraViewActivity.Direction> pressedDirections = new HashSet<>();

    SessionState preferences;

    // Local reachability check is disabled, so the remote stream URL is always requested
    public static boolean isReachable(final String destAddr, final int destPort, final int timeout) {

        return false;
    }

    /**
     * Every axis starts at 0 and each held direction sets one axis to +1 or -1, so an empty set
     * sends 0,0,0, which is what the release of the last button sends. UP with RIGHT gives x=1,
     * y=1. Z is always 0. If both directions of one axis are held, the one iterated last wins, and
     * HashSet order is not fixed.
     */
    public void sendPtz(Set<CameraViewActivity.Direction> directions) {
        PtzRequestVO request = new PtzRequestVO();
        request.setId(device.getId());
        request.setY(0F);
        request.setX(0F);
        request.setZ(0F);
        for (CameraViewActivity.Direction direction : directions) {
            switch (direction) {
                case UP:
                    request.setY(1F);
                    break;
                case DOWN:
                    request.setY(-1F);
                    break;
                case LEFT:
                    request.setX(-1F);
                    break;
                case RIGHT:
                    request.setX(1F);
                    break;
            }
        }

        // The outcome of the request is ignored in every callback.
        deviceService.ptz(request, new DeviceRestServiceWrapper.PtzCallback() {
            @Override
            public void onSuccess(PtzResponseVO responseVO) {

            }

            @Override
            public void onError(ServiceException e) {

            }

            @Override
            public void rollback() {

            }
        });
    }

    /**
     * Both containers must hold a child at index 0. While recording, that child's background must
     * be an AnimationDrawable for the cast and start() to work, and the stop button takes its
     * active look. Otherwise the record button goes back to its still look and the stop button to
     * its inactive one.
     */
    public void updateRecordingButtons(boolean recording) {
        if (recording) {
            recordContainer.getChildAt(0).setBackgroundResource(R.drawable.circle_button_record_recording_background);
            ((AnimationDrawable) recordContainer.getChildAt(0).getBackground()).start();

            stopContainer.setBackgroundResource(R.drawable.circle_button_background);
            stopContainer.getChildAt(0).setBackgroundResource(R.drawable.circle_button_stop_recording_background);
        } else {
            recordContainer.getChildAt(0).setBackgroundResource(R.drawable.circle_button_record_background);

            stopContainer.setBackgroundResource(R.drawable.circle_button_inactive_background);
            stopContainer.getChildAt(0).setBackgroundResource(R.drawable.circle_button_stop_recording_inactive_background);
        }
    }

    /**
     * The player never starts for an offline device; only the error text shows. Otherwise the
     * spinner shows and the size of the first stream is read again before any URL is chosen.
     */
    public void loadStream() {
        if (device.getStatus() == NetworkConnectionStatus.OFFLINE) {
            showOffline();
        } else {
            showVideo();
            Log.d("DemoHub", "INITIALIZE VIDEO STREAM " + device.getId());
            DeviceStreamVO stream = getFirstStream(device);

            videoSize[0] = stream.getW();
            videoSize[1] = stream.getH();

            URI streamUri = URI.create(stream.getUrl());
            // A URI with no explicit port gives -1, which is replaced by 554, the standard RTSP
            // port.
            if (isReachable(streamUri.getHost(), (streamUri.getPort() == -1 ? 554 : streamUri.getPort()), 500)) {
                streamUrl = stream.getUrl();
                Log.i("DemoHub", "LOCAL STREAM URL: " + streamUrl);
                startPlayer();
            } else {
                GetStreamRequestVO request = new GetStreamRequestVO();
                request.setDeviceId(device.getId());
                // The player starts only after the server returns a URL. On error the stack trace is
                // printed and the offline text replaces the spinner.
                deviceService.getStream(request, new DeviceRestServiceWrapper.GetStreamCallback() {
                    @Override
                    public void onSuccess(GetStreamResponseVO responseVO) {

                        streamUrl = responseVO.getStreamUrl();
                        URI streamUri = URI.create(streamUrl);
                        Log.i("DemoHub", "REMOTE STREAM URL: " + streamUrl);

                        startPlayer();
                    }

                    @Override
                    public void onError(ServiceException e) {
                        e.printStackTrace();
                        showOffline();
                    }

                    @Override
                    public void rollback() {

                    }
                });
            }
        }
    }

    /**
     * Finishes the activity; the surface callback then releases the player.
     */
    public void close() {
        finish();
    }

    public void openDeviceDetails() {
        // Request code 2 matches the branches in onActivityResult that finish this screen or copy
        // a new name.
        DeviceDetailsActivity_.intent(this).extra("device", device).startForResult(2);
    }

    public void openMotionConfig() {
        // Request code 1 matches the branch in onActivityResult that stores the returned motion
        // configuration.
        MotionDetectionConfigurationActivity_.builder(this).extra("device", device).startForResult(1);
    }

    /**
     * Only the spinner is made visible; the error text keeps whatever visibility it had before.
     */
    public void showVideo() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void showOffline() {
        errorText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Motion settings are copied onto the local device only when the other screen returned
        // them.
        if (requestCode == 1 && data != null && data.hasExtra("motionDetectionConfig")) {
            MotionDetectionConfigurationVO config = (MotionDetectionConfigurationVO) data.getSerializableExtra("motionDetectionConfig");
            device.setMotionConfig(config);
        } else if (requestCode == 2 && resultCode == 1) {
            finish();
        } else if (requestCode == 2 && data != null && data.hasExtra("device")) {
            DeviceVO changed = (DeviceVO) data.getSerializableExtra("device");
            device.setName(changed.getName());
            getSupportActionBar().setTitle(device.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // An open side panel takes the back press and closes itself, so back leaves the screen
        // only once the panel is hidden.
        if (sidePanel.getVisibility() == View.VISIBLE) {
            sidePanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the video fills the screen without the action bar or controls, and the
        // surface is letterboxed to the stream's aspect ratio. With a 2000x1000 stream (ratio 2.0)
        // on a 1920x1080 screen (about 1.78), the ratio is wider, so the surface keeps the full
        // width and gets a height of 1920/2 = 960. A 1280x720 stream on a 2160x1080 screen (2.0)
        // takes the else branch and gets a width of round(1.78*1080) = 1920.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
            controlsView.setVisibility(View.GONE);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float ratio = videoSize[0] * 1f / videoSize[1];
            float screenRatio = size.x * 1f / size.y;

            if (ratio > screenRatio) {
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(size.x / ratio)));
            } else {
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(ratio * size.y), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            controlsView.setVisibility(View.VISIBLE);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = size.y;
            float ratio = videoSize[0] * 1f / videoSize[1];

            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(width / ratio)));
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload only while the surface still exists; if it was destroyed, surfaceCreated loads
        // the stream once it comes back.
        if (surfaceReady) {
            loadStream();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped here but not released; release happens in surfaceDestroyed or in
        // the next startPlayer.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Needs the view fields to be bound before it runs, since each one is used here. The intent
     * must carry a "device" extra with at least one stream.
     */
    public void setupView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        device = (DeviceVO) getIntent().getSerializableExtra("device");

        getSupportActionBar().setTitle(device.getName());

        // Surface events from here on drive loading the stream and releasing the player.
        surfaceView.getHolder().addCallback(this);

        showVideo();

        // The direction controls show only for devices that list the PAN_TILT feature.
        panTiltView.setVisibility(device.getDeviceFeatures().contains(DeviceFeature.PAN_TILT) ? View.VISIBLE : View.GONE);

        serialNumberText.setText(device.getSerialNumber());

        DeviceStreamVO stream = getFirstStream(device);
        videoSize[0] = stream.getW();
        videoSize[1] = stream.getH();

        // Calls the layout code once with the current orientation. It has to follow the videoSize
        // assignment above, because the ratios are worked out from those values.
        onConfigurationChanged(getResources().getConfiguration());

        View[] panTiltButtons = {upButton, downButton, rightButton, leftButton};
        // One listener per button; the listener finds its direction by comparing the captured
        // button against each field.
        for (final View button : panTiltButtons) {
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    CameraViewActivity.Direction direction = null;

                    if (button == upButton)
                        direction = CameraViewActivity.Direction.UP;
                    if (button == downButton)
                        direction = CameraViewActivity.Direction.DOWN;
                    if (button == rightButton)
                        direction = CameraViewActivity.Direction.RIGHT;
                    if (button == leftButton)
                        direction = CameraViewActivity.Direction.LEFT;

                    // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the held set and send a
                    // request. Every other action returns false and sends nothing.
                    if (direction == null) {
                        return false;
                    } else {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressedDirections.add(direction);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                pressedDirections.remove(direction);
                                break;
                            default:
                                return false;
                        }

                        // A copy of the full current set goes out on every change, so holding two
                        // buttons moves on both axes.
                        sendPtz(new HashSet<>(pressedDirections));

                        return true;
                    }
                }
            });
        }
    }

    /**
     * Any earlier player is stopped, detached from the surface and released first, so only one
     * player uses the surface at a time. Options must be set before prepareAsync. The player then
     * starts itself in onPrepared, so callers need only call this once streamUrl is set.
     */
    public void startPlayer() {
        if (mediaPlayer != null) {
            Log.d("DemoHub", "DESTROY PREVIOUS MEDIAPLAYER");
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        Log.d("DemoHub", "CREATE MEDIAPLAYER");
        mediaPlayer = new IjkMediaPlayer();

        // A bad data source is only printed, and setup goes on with the same player.
        try {
            mediaPlayer.setDataSource(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        URI streamURI = URI.create(streamUrl);

        // These options turn off input buffering, ask for hardware decoding and give the frame
        // rate. The stream's own fps is used, or "10" when the device reports none.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", "1");
        if (getFirstStream(device).getFps() != null) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "framerate", getFirstStream(device).getFps().toString());
        } else {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "framerate", "10");
        }

        // RTSP streams are pulled over TCP; any other scheme gets a short analyze duration
        // instead.
        if (streamURI.getScheme().equals("rtsp")) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        } else {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "10000");
        }
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Log.i("DemoHub", "Sizes: " + width + ", " + height + ", " + sarNum + ", " + sarDen);
            }
        });
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The prepare callback starts playback and marks the video ready. The spinner
                // stays until the first frame renders, in onInfo.
                Log.i("DemoHub", "PREPARED !" + videoSize[0] + "," + videoSize[1]);
                // The surface buffer is fixed to the stream's reported size, not to the decoded
                // size logged by onVideoSizeChanged. A zero width or height from the stream
                // metadata leaves the buffer at the view's size.
                if (videoSize[0] != 0 && videoSize[1] != 0) {
                    surfaceView.getHolder().setFixedSize(videoSize[0], videoSize[1]);
                }
                Log.i("DemoHub", "STATUS: " + mediaPlayer.isPlaying());
                mediaPlayer.start();
                Log.i("DemoHub", "STATUS: " + mediaPlayer.isPlaying());
                videoReady = true;
            }
        });
        mediaPlayer.setOnMediaCodecSelectListener(new IjkMediaPlayer.OnMediaCodecSelectListener() {
            @Override
            public String onMediaCodecSelect(IMediaPlayer iMediaPlayer, String mimeType, int profile, int level) {
                Log.i("DemoHub", "codec: " + mimeType + " , " + profile + ", " + level);
                // The decoder for the reported MIME type is taken as proposed.
                return mimeType;
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.i("DemoHub", "completion");
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.i("DemoHub", "info: " + what + " - " + extra);
                // The spinner is hidden only when the first video frame is drawn, not when the
                // player is prepared.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    progressView.setVisibility(View.GONE);
                }
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.i("DemoHub", "stucked");
                }
                // False is returned for every info event.
                return false;
            }
        });
        mediaPlayer.setOnControlMessageListener(new IjkMediaPlayer.OnControlMessageListener() {
            @Override
            public String onControlResolveSegmentUrl(int segment) {
                Log.i("DemoHub", "control: " + segment);
                // No segment URL is supplied for any segment.
                return null;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                Log.i("DemoHub", "onseekcomplete");
            }
        });
        // Ties output to the current surface holder; this is why the player is only built after
        // surfaceCreated.
        mediaPlayer.setDisplay(surfaceView.getHolder());
        Log.i("DemoHub", "preparing...");
        mediaPlayer.prepareAsync();
    }

    /**
     * The button look changes only once the server confirms; a failure leaves it unchanged. The
     * request is built as an anonymous subclass whose initializer sets the id.
     */
    public void startRecording() {
            deviceService.startRecording(new StartRecordingRequestVO() {{
                setId(device.getId());
            }}, new DeviceRestServiceWrapper.StartRecordingCallback() {
                @Override
                public void onSuccess(StartRecordingResponseVO responseVO) {
                    updateRecordingButtons(true);
                }

                @Override
                public void onError(ServiceException e) {

                }

                @Override
                public void rollback() {

                }
            });

    }

    /**
     * Same pattern as startRecording: the buttons go inactive only on a confirmed stop.
     */
    public void stopRecording() {
            deviceService.stopRecording(new StopRecordingRequestVO() {{
                setId(device.getId());
            }}, new DeviceRestServiceWrapper.StopRecordingCallback() {
                @Override
                public void onSuccess(StopRecordingResponseVO responseVO) {
                    updateRecordingButtons(false);
                }

                @Override
                public void onError(ServiceException e) {

                }

                @Override
                public void rollback() {

                }
            });
    }

    /**
     * Null when no player exists; set by startPlayer and cleared by surfaceDestroyed.
     */
    IjkMediaPlayer mediaPlayer;

    /**
     * Set to true once the player is prepared; nothing in this class sets it back to false.
     */
    public boolean videoReady = false;

    /**
     * True between surfaceCreated and surfaceDestroyed; onRestart reads it to decide whether to
     * reload.
     */
    private Boolean surfaceReady = false;

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.i("DemoHub", "surfacechanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("DemoHub", "surfacecreated");
        // The flag is set before loadStream so that a later onRestart sees the surface as usable.
        surfaceReady = true;
        loadStream();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        synchronized (surfaceReady) {
            // make sure nothing is playing
            Log.i("DemoHub", "surface destroyed");
            // Stop, detach the surface, release, then null the field, so onStop and startPlayer
            // find no player to touch afterwards.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.setSurface(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
            surfaceReady = false;

        }
    }

    public void showSidePanel() {
        sidePanel.setVisibility(View.VISIBLE);
    }

    public void hideSidePanel() {
        sidePanel.setVisibility(View.GONE);
    }


    /**
     * Always the stream at index 0. An empty stream list makes List.get throw.
     */
    private DeviceStreamVO getFirstStream(DeviceVO device) {
        return device.getStreams().get(0);
    }
}
