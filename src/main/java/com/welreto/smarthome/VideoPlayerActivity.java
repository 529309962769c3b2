/*
 * Plays the video of one cloud file and lets the user seek through it, open it externally or
 * delete it. setupView reads the CloudFileVO from the intent, lays out the video for the current
 * orientation and registers the activity as the surface callback. surfaceCreated then calls
 * playVideo, which builds a fresh IjkMediaPlayer, prepares it asynchronously and starts playback
 * in onPrepared. A one-second Timer, created in onResume and cancelled in onPause, drives
 * progressUpdater, which posts seek bar and time updates to the UI thread. videoSize is shared by
 * the layout math and the player's size callback. A confirmed delete calls the cloud service; on
 * success it drops the file from CloudFileStore and finishes.
 */
package com.welreto.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welreto.server.api.mobile.cloud.message.DeleteFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.DeleteFileResponseVO;
import com.welreto.server.api.mobile.cloud.service.interfaces.CloudRestServiceWrapper;
import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.smarthome.cloudfiles.CloudFileStore;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    SessionState session;
    DeviceRestServiceWrapper deviceService;
    CloudRestServiceWrapper cloudService;

    View backButton;
    TextView titleText;
    TextView currentTimeText;
    TextView totalTimeText;
    ViewGroup rootLayout;

    SeekBar seekBar;

    View bottomBar;
    View videoContainer;

    TextView infoText;


    CloudFileStore cloudFileStore;
    ToastHelper toastHelper;
    VisibilityToggle loadingToggle;

    SurfaceView surfaceView;
    View deleteButton;
    View headerView;


    View topBar;

    ViewGroup controlsContainer;


    IjkMediaPlayer mediaPlayer;
    CloudFileVO cloudFile;

    /**
     * Video width and height in pixels. It is seeded from the file's video details in setupView
     * and overwritten by the player's size callback. It is a final array so the anonymous
     * listeners can write into it.
     */
    final int[] videoSize = {0,0};

    View loadingIndicator;

    /**
     * The seek bar works on a 0 to 1000 scale. Example: a position of 30000 ms in a 120000 ms
     * video gives ceil(250.0) = 250.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer !=null){
                        seekBar.setProgress((int)Math.ceil(mediaPlayer.getCurrentPosition() * 1000.0f / mediaPlayer.getDuration()));
                        // Math.min keeps the elapsed text from ever showing more than the total.
                        currentTimeText.setText(VideoPlayerActivity.this.formatTime(Math.min(mediaPlayer.getCurrentPosition(),mediaPlayer.getDuration())));
                        totalTimeText.setText(VideoPlayerActivity.this.formatTime(mediaPlayer.getDuration()));
                    }
                }
            });

        }
    };
    Timer progressTimer = null;

    /**
     * Whole seconds are split into minutes and seconds, with no hours field. Example: 125000 ms
     * gives 125 s, shown as "02:05", and 3723000 ms gives 3723 s, shown as "62:03".
     */
    public String formatTime(long millis){
        long seconds = millis / 1000;

        long minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format("%02d:%02d",minutes,seconds);

    }


    public void closeScreen() {
        this.finish();
    }
    public void openExternal() {
        Uri location = Uri.parse(fileUrl);
        Intent startPlaybackIntent  = new Intent(Intent.ACTION_VIEW);
        startPlaybackIntent.setDataAndType(location, "*/*");
        startActivity(startPlaybackIntent);
    }

    public void confirmDelete() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.cloud_file_delete_confirm_title)
                .setMessage(R.string.cloud_file_delete_confirm_message)
                .setPositiveButton(R.string.cloud_file_delete_confirm_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        // The loading toggle shown here is hidden again by rollback or onError. On
                        // success the activity finishes instead.
                        loadingToggle.show();
                        deleteCloudFile(cloudFile.getId());
                    }
                })
                .setNegativeButton(R.string.cloud_file_delete_confirm_negative, null);
        builder.show();
    }


    public void deleteCloudFile(Long id) {
        // The id parameter is not read. The request's id is set from cloudFile in an instance
        // initializer of an anonymous DeleteFileRequestVO subclass.
        cloudService.deleteFile(new DeleteFileRequestVO() {{setId(cloudFile.getId());}}, new CloudRestServiceWrapper.DeleteFileCallback() {
            @Override
            public void rollback() {
                loadingToggle.hide();
            }

            @Override
            public void onSuccess(DeleteFileResponseVO deleteFileResponseVO) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastHelper.showInfo(getString(R.string.cloud_file_delete_success));
                        // remove(Object) takes out the first entry equal to cloudFile. This runs
                        // on the UI thread before finish.
                        cloudFileStore.getFiles().remove(cloudFile);
                        finish();

                    }
                });

            }

            @Override
            public void onError(ServiceException e) {
                // The toggle is hidden on the callback's own thread, and only the toast is posted
                // to the UI thread.
                loadingToggle.hide();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastHelper.showError(getString(R.string.error_message_general));
                    }
                });
            }
        });
    }


    public void showLoading(){
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setupView() {
        getSupportActionBar().setTitle(R.string.cloud_file_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "cloudFile" extra must be present, because its video details are read right after to
        // seed videoSize.
        cloudFile = (CloudFileVO) getIntent().getSerializableExtra("cloudFile");

        videoSize[0] = cloudFile.getVideoDetails().getWidth();
        videoSize[1] = cloudFile.getVideoDetails().getHeight();
        // Applies the orientation layout once for the starting configuration. Later calls come
        // from configuration changes.
        onConfigurationChanged(getResources().getConfiguration());
        surfaceView.getHolder().addCallback(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps progressUpdater's own setProgress calls from triggering
                // seeks.
                if (mediaPlayer!=null && fromUser) {
                    // Example: a progress of 500 with a duration of 60000 ms gives a factor of 0.5
                    // and seekTo(30000).
                    float rewindFactor = progress / 1000.0f;
                    float rewindMillis = rewindFactor * mediaPlayer.getDuration();
                    mediaPlayer.seekTo((long)Math.ceil(rewindMillis));
                    // Playback is started again after each user seek, so a paused video resumes.
                    mediaPlayer.start();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hide the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getSupportActionBar().hide();
            headerView.setVisibility(View.GONE);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Example of the landscape fit: a 1920x1080 video has a ratio of about 1.778. On a
            // 1920x1200 screen (ratio 1.6) it is wider, so it fills the width with height
            // round(1920/1.778) = 1080. A 4:3 video on a 1920x1080 screen fills the height with
            // width round(1080*1.333) = 1440.
            float realRatio = videoSize[0]*1.0f/videoSize[1];

            if (realRatio > size.x * 1.0f / size.y) {
                // Fit width
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(size.x / realRatio)));
            } else {
                surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(size.y * realRatio), RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Show the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getSupportActionBar().show();
            headerView.setVisibility(View.VISIBLE);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int screenWidthPixels = size.x;
            int screenHeightPixels = size.y;

            float realRatio = videoSize[0]*1.0f/videoSize[1];

            // In portrait the container's height follows the screen width. Example: a 1280x720
            // video on a 720-pixel-wide screen gives a height of 405, and the surface then fills
            // that container.
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(screenWidthPixels/realRatio)));
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void playVideo() {
        // The indicator shown here is hidden by the info listener, on rendering start or buffering
        // end.
        showLoading();
        preparePlayer();
    }

    private String fileUrl = null;
    public boolean playbackStarted = false;
    public void preparePlayer(){

        fileUrl = cloudFile.getFileUrl();

        // Only one player exists at a time. Any earlier one is stopped, detached from the surface
        // and released before the new one is created.
        if (mediaPlayer!=null){
            Log.d("Lumora","DESTROY PREVIOUS MEDIAPLAYER");
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        Log.d("Lumora","CREATE MEDIAPLAYER");
        mediaPlayer = new IjkMediaPlayer();
        // A failure in setDataSource is only printed, and setup continues with the same URL.
        try {
            mediaPlayer.setDataSource(fileUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
        // RTSP URLs are forced to use TCP transport. Other schemes keep the player's default
        // transport.
        String urlScheme = URI.create(fileUrl).getScheme();
        if (urlScheme.equals("rtsp")) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        }
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Log.i("Lumora","Sizes: "+width+", "+height+", "+sarNum+", "+sarDen);
                videoSize[0] = width;
                videoSize[1] = height;
            }
        });
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Log.i("Lumora","PREPARED !"+videoSize[0]+","+videoSize[1]);
                // The surface buffer is set to the video's pixel size, while its on-screen size
                // comes from the layout params set in onConfigurationChanged. A width or height
                // still at 0 leaves the buffer at the view's size.
                if (videoSize[0] != 0 && videoSize[1] != 0) surfaceView.getHolder().setFixedSize(videoSize[0], videoSize[1]);
                Log.i("Lumora","STATUS: "+mediaPlayer.isPlaying());
                mediaPlayer.start();
                // Called once right away so the seek bar and times appear without waiting for the
                // next timer tick.
                progressUpdater.run();
                Log.i("Lumora","STATUS: "+mediaPlayer.isPlaying());
                playbackStarted = true;
            }
        });


        mediaPlayer.setOnMediaCodecSelectListener(new IjkMediaPlayer.OnMediaCodecSelectListener() {
            @Override
            public String onMediaCodecSelect(IMediaPlayer iMediaPlayer, String mimeType, int profile, int level) {
                Log.i("Lumora","codec: "+mimeType+" , "+profile+", "+level);
                return mimeType;
            }
        });

        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.i("Lumora","completion");
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.i("Lumora","info: "+what+" - "+extra);
                if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                   loadingIndicator.setVisibility(View.GONE);
                }
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) Log.w("Lumora","stucked");
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) hideLoading();
                return false;
            }
        });

        mediaPlayer.setOnControlMessageListener(new IjkMediaPlayer.OnControlMessageListener() {
            @Override
            public String onControlResolveSegmentUrl(int segment) {
                Log.i("Lumora","control: "+segment);
                return null;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                Log.i("Lumora","onseekcomplete");
                // The indicator shown after a seek is hidden again by the info callback, on rendering
                // start or buffering end.
                showLoading();
            }
        });

        // The display is attached before prepareAsync. Because this runs from surfaceCreated, the
        // holder already has a surface.
        mediaPlayer.setDisplay(surfaceView.getHolder());

        Log.i("Lumora","preparing...");
        // Returns at once. Playback is started later from onPrepared.
        mediaPlayer.prepareAsync();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled on every pause and a new one is built in onResume, since a
        // cancelled java.util.Timer cannot schedule tasks again.
        progressTimer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This resumes the player that onStop paused. If the surface was destroyed meanwhile,
        // surfaceReady is false and the player is null, and a new surfaceCreated rebuilds it
        // through playVideo.
        if (surfaceReady) mediaPlayer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressTimer = new Timer();
        // First run at 0 ms, then every 1000 ms on the timer's own thread, which is why
        // progressUpdater posts its work to the UI thread.
        progressTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        progressUpdater.run();
                    }
                },
                0,
                1000
        );
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only pauses, and keeps the player so onRestart can start it again.
        if (mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Set true in surfaceCreated and false in surfaceDestroyed. onRestart reads it to decide
     * whether the player can be started.
     */
    private Boolean surfaceReady = false;
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("Lumora","surfacecreated");
        surfaceReady = true;
        playVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this.surfaceReady){
            Log.i("Lumora","surface destroyed");
            // The same teardown as in preparePlayer. Setting mediaPlayer to null makes
            // progressUpdater, the seek listener and onStop skip it until surfaceCreated builds a
            // new one.
            if (mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.setSurface(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }
            surfaceReady = false;
        }

    }


}
