/*
 * Plays recorded video from a device while a horizontal timeline of hour cells lets the user pick
 * the moment to watch. Once the surface exists and the fragment is resumed, recorded intervals are
 * fetched, the timeline is redrawn with bars for the recorded spans, and a playback session is
 * requested. A background thread then reads framed messages from a raw TCP socket into two queues,
 * which are handed with the surface to a StreamDecoder. Time-marker messages scroll the timeline
 * to the moment being played unless the user scrolled recently; a user scroll instead waits 300 ms
 * and sends a seek request. The paused flag, set in onPause, is shared with the socket thread and
 * the service callbacks, and it stops them from continuing or touching the views.
 */
package com.welreto.smarthome.device;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.message.GetPlaybackRequestVO;
import com.welreto.server.api.mobile.device.message.GetPlaybackResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DevicePlaybackRestServiceWrapper;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceStreamQuality;
import com.welreto.server.api.mobile.device.shared.DeviceStreamVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.RecordedIntervalVO;

import com.welreto.smarthome.cloudfiles.CloudFileStore;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.DividerDecoration;
import com.welreto.smarthome.common.ItemViewHolder;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.device.playback.HourLabelItem;
import com.welreto.smarthome.device.playback.HourLabelView;
import com.zigberg.smarthome.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Fragment that owns the playback surface, the hour timeline and the socket reader thread; it
 * registers itself as the surface callback so that surface creation can start loading.
 */
public class DevicePlaybackFragment extends android.support.v4.app.Fragment implements SurfaceHolder.Callback {
    public FrameLayout videoContainer;
    RelativeLayout rootLayout;
    SurfaceView surfaceView;
    CloudFileStore cloudFileStore;
    RecyclerView timelineView;
    View emptyView;
    View errorView;
    View loadingView;
    TextView timeLabel;
    ToastHelper toastHelper;
    SessionState session;
    DeviceRestServiceWrapper deviceService;
    DevicePlaybackRestServiceWrapper playbackService;
    private DeviceVO device;
    /**
     * Set in onPause and cleared when loading restarts; the socket thread checks it between reads
     * and the service callbacks check it before changing views.
     */
    private boolean paused = false;
    /**
     * Mirrors the loading view's visibility; the timeline's touch listener returns it, so drags
     * are consumed and ignored while a request is in flight.
     */
    private boolean loading;
    private SurfaceHolder surfaceHolder;
    /**
     * Guards against loading twice, because both onResume and surfaceCreated can start playback;
     * onPause clears it so the next resume or surface creation reloads.
     */
    private boolean playbackStarted = false;
    DeviceStreamVO mediumStream;
    DeviceStreamVO highStream;
    /**
     * Stays -1 when the device has no streams, and requestStream treats that as an error;
     * otherwise 0 or 1 depending on the chosen stream's quality.
     */
    private int streamIndex = -1;
    /**
     * Session identifier from the getPlayback response; it is sent in the socket handshake and in
     * every seek request.
     */
    private int playbackIdentifier = -1;
    /**
     * True while the finger drags the timeline; while it is set, time markers from the server do
     * not move the timeline.
     */
    private boolean userScrolling = false;
    /**
     * Time the last fling began settling; time markers are ignored for 3000 ms after it so they do
     * not pull the timeline back.
     */
    private Date lastScrollTime = null;
    private List<RecordedIntervalVO> recordedIntervals = new ArrayList<>();
    /**
     * Raised only around scrollBy calls made by code, so onScrolled can tell them apart from user
     * scrolls and does not start a seek.
     */
    public boolean programmaticScroll = false;
    public String streamUrl;
    StreamDecoder player = null;
    /**
     * Filled by the socket thread and passed to each new StreamDecoder; seekPlayback clears both
     * queues so frames from before the seek are dropped.
     */
    private BlockingQueue<ByteBuffer> videoFrames = new LinkedBlockingQueue<>();
    private BlockingQueue<ByteBuffer> audioFrames = new LinkedBlockingQueue<>();
    private Date timelineStart = null;
    private Date timelineEnd = null;

    /**
     * Sets the hour range the timeline can show: the last seven whole days up to the current hour,
     * widened on both sides. The padding is half the screen width divided by the 100 dp hour cell,
     * which gives hours, then divided by 24 and rounded up to whole days. Example: a 1080 px wide
     * screen at density 3 gives 540 / 300 = 1.8 hours, 1.8 / 24 = 0.075, ceil 1, so each end moves
     * one day and the range covers nine days.
     */
    private void initTimeline() {
        timelineStart = org.apache.commons.lang3.time.DateUtils.addDays(org.apache.commons.lang3.time.DateUtils.truncate(new Date(), Calendar.HOUR_OF_DAY), -7);
        timelineEnd = org.apache.commons.lang3.time.DateUtils.truncate(new Date(), Calendar.HOUR_OF_DAY);

        // Pad both ends of the range by enough days to cover half a screen of hours
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float screenWidthInDIP = ((float) size.x / (float) 2) / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());
        timelineEnd = org.apache.commons.lang3.time.DateUtils.addDays(timelineEnd, (int) Math.ceil(screenWidthInDIP / 24));
        timelineStart = org.apache.commons.lang3.time.DateUtils.addDays(timelineStart, -(int) Math.ceil(screenWidthInDIP / 24));
    }

    /**
     * Casts the host activity; the action bar calls in onConfigurationChanged depend on the host
     * being an AppCompatActivity.
     */
    public android.support.v7.app.AppCompatActivity getAppCompatActivity() {
        return (android.support.v7.app.AppCompatActivity) getActivity();
    }

    /**
     * Only shows the empty view; callers hide the loading view themselves.
     */
    public void showEmptyState() {
        this.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for a playback session and, on success, starts the socket reader and the
     * decoder. Errors are shown only while not paused, so a request that finishes after onPause
     * leaves the views untouched.
     */
    public void requestStream() {
        Log.d("WelreTo", "Request stream " + streamIndex);
        // -1 means setUpViews found no stream, so no request is made.
        if (streamIndex == -1) {
            hideLoading();
            showError();
            return;
        } else if (!paused) {
            hideError();
            showLoading();

            GetPlaybackRequestVO request = new GetPlaybackRequestVO();
            request.setDeviceId(device.getId());

            DevicePlaybackFragment.this.playbackService.getPlayback(request, new DevicePlaybackRestServiceWrapper.GetPlaybackCallback() {
                @Override
                public void onError(ServiceException exception) {
                    if (!paused) {
                        exception.printStackTrace();
                        hideLoading();
                        showError();
                    }
                }

                @Override
                public void onNetworkIssue() {
                    if (!paused) {
                        hideLoading();
                        showError();
                    }
                }

                @Override
                public void onSuccess(GetPlaybackResponseVO response) {
                    streamUrl = response.getStreamUrl();
                    playbackIdentifier = response.getIdentifier();
                    URI streamUri = URI.create(streamUrl);
                    streamUrl = "tcp://" + streamUri.getHost() + ":" + streamUri.getPort();

                    Log.i("WelreTo", "REMOTE STREAM URL: " + streamUrl);
                    // The URL and identifier are stored even when paused, but the socket is opened
                    // only while resumed.
                    if (!paused) {
                        startPlayback(surfaceHolder);
                    }
                }

                @Override
                public void rollback() {
                }
            });
        }
    }

    /**
     * Moves the timeline so its centre shows three hours before now and updates the label.
     * scrollTimelineTo marks the scroll as programmatic, so no seek is sent.
     */
    public void seekToInitialTime() {
        scrollTimelineTo(org.apache.commons.lang3.time.DateUtils.addHours(new Date(), -3));
    }

    /**
     * First step of the load chain: fetch recorded intervals, redraw the hour cells, then request
     * the stream. With no intervals it stops at the empty state and never opens a stream.
     */
    public void loadIntervals() {
        showLoading();

        PlaybackGetIntervalsRequestVO request = new PlaybackGetIntervalsRequestVO();
        request.setDeviceId(device.getId());

        playbackService.playbackGetIntervals(request, new DevicePlaybackRestServiceWrapper.PlaybackGetIntervalsCallback() {
            @Override
            public void onError(ServiceException exception) {
                Log.e("WelreTo", "error", exception);
                hideLoading();
                showError();
            }

            @Override
            public void onSuccess(PlaybackGetIntervalsResponseVO result) {
                // Replaces the list in place, because the timeline adapter reads this same list
                // object when it binds each hour.
                recordedIntervals.clear();
                recordedIntervals.addAll(result.getIntervals());
                if (recordedIntervals.isEmpty()) {
                    hideLoading();
                    showEmptyState();
                } else {
                    refreshTimeline();
                    requestStream();
                }
            }

            @Override
            public void rollback() {
            }
        });
    }

    /**
     * Opens the playback socket on a new thread and replaces the decoder on the calling thread.
     * The reader thread and the decoder share only the two frame queues.
     */
    public void startPlayback(final SurfaceHolder surfaceHolder) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Socket socket = null;
                // Raises the reader thread's priority so frame reading keeps pace with display.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

                URI streamUrlUri = URI.create(streamUrl);
                try {
                    InetAddress address = InetAddress.getByName(streamUrlUri.getHost());
                    socket = new Socket(address,
                            streamUrlUri.getPort());
                    socket.setTcpNoDelay(true);

                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();

                    Log.i("WelreTo", "Connected to the playback server");
                    byte[] readBuffer = new byte[1024 * 1024];
                    DataOutputStream outputToServer = new DataOutputStream(new BufferedOutputStream(out));

                    // Handshake, in DataOutputStream big-endian order: client id byte 2, playback
                    // type byte 1, the device id as a long, the session identifier as an int, then
                    // the access token in writeUTF form (two-byte length plus modified UTF-8). It
                    // is buffered and sent by the flush below.
                    int clientId = 2;
                    int playbackType = 1;
                    outputToServer.writeByte(clientId);
                    outputToServer.writeByte(playbackType);
                    outputToServer.writeLong(device.getId());
                    outputToServer.writeInt(playbackIdentifier);
                    outputToServer.writeUTF(session.getAccessToken());
                    outputToServer.flush();

                    // Message types: 16 video, 17 audio, 32 time marker
                    while (true) {
                        // Each message header is 6 bytes: a frame-type byte, a message-type byte
                        // and a big-endian int payload length; the frame-type byte is read so that
                        // the stream stays aligned.
                        final int frameType = in.readByte();
                        byte messageType = in.readByte();
                        int messageLength = in.readInt();

                        ByteArrayOutputStream messageOutputStream = new ByteArrayOutputStream();

                        // The payload is read in chunks of at most 1 MiB until its length is used
                        // up. Bytes of unknown types are still consumed but discarded, so the next
                        // header starts in the right place. The paused check between chunks closes
                        // the socket and ends the thread soon after onPause.
                        while (messageLength > 0) {
                            if (paused) {
                                socket.close();
                                return;
                            }

                            int count = in.read(readBuffer, 0, Math.min(messageLength, readBuffer.length));
                            messageLength -= count;
                            if (messageType == 16) {
                                messageOutputStream.write(readBuffer, 0, count);
                            } else if (messageType == 17) {
                                messageOutputStream.write(readBuffer, 0, count);
                            } else if (messageType == 32) {
                                messageOutputStream.write(readBuffer, 0, count);
                            } else {
                                Log.w("WelreTo", "Unknown type: " + messageType);
                            }
                        }

                        // A time marker carries epoch milliseconds in its first 8 bytes; it moves
                        // the timeline only when the user is not dragging and at least 3000 ms
                        // have passed since the last fling.
                        if (messageType == 32) {
                            if (!userScrolling) {
                                if (lastScrollTime == null || (new Date().getTime() - lastScrollTime.getTime()) > 3000) {
                                    ByteArrayInputStream bais = new ByteArrayInputStream(messageOutputStream.toByteArray());
                                    DataInputStream dis = new DataInputStream(bais);
                                    long frameMillis = dis.readLong();
                                    Date currentDate = new Date(frameMillis);
                                    scrollTimelineTo(currentDate);
                                    // Skips the frame log below for markers that were applied.
                                    continue;
                                }
                            }
                        } else if (messageType == 16) {
                            videoFrames.add(ByteBuffer.wrap(messageOutputStream.toByteArray()));
                        } else if (messageType == 17) {
                            audioFrames.add(ByteBuffer.wrap(messageOutputStream.toByteArray()));
                        } else {
                            Log.w("WelreTo", "Unknown type: " + messageType);
                        }

                        Log.w("WelreTo", "frame received" + videoFrames.size());
                    }
                } catch (Exception e) {
                    // Any failure, including a dropped connection or a malformed marker, ends the
                    // thread here; the error view appears only if the fragment is still active.
                    if (!paused) {
                        hideLoading();
                        showError();
                    }
                    e.printStackTrace();
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });

        t.start();

        // Stops the previous decoder before a new one is created on the same queues and surface,
        // so only one decoder reads them at a time.
        if (player != null) {
            player.stopDecoder();
        }
        // Frame size and rate always come from the medium stream chosen in setUpViews.
        player = new StreamDecoder(surfaceHolder.getSurface(), videoFrames, audioFrames, mediumStream.getW(), mediumStream.getH(), mediumStream.getFps());
        player.start();

        hideLoading();
    }

    /**
     * Scrolls the timeline so its centre lands on the given time, treating one hour as 100 dp.
     * Example at density 3: a target 30 minutes after the current centre gives 0.5 * 300 = 150 px,
     * so scrollBy(150). Shifts under 2 px are skipped to avoid jitter, but the label is still
     * updated.
     */
    public void scrollTimelineTo(Date currentDate) {
        Date centerDate = getCenterTime();
        float timeDiffSeconds = (currentDate.getTime() - centerDate.getTime()) / 1000f;
        float timeDiffHours = timeDiffSeconds / 60f / 60f;
        float timeDiffDIPs = timeDiffHours * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        if (Math.abs(timeDiffDIPs) >= 2) {
            // Set only for the duration of scrollBy so that onScrolled, which checks the flag,
            // does not treat this scroll as a user seek.
            programmaticScroll = true;
            timelineView.scrollBy(Math.round(timeDiffDIPs), 0);
            programmaticScroll = false;
        }
        setTimeLabel(currentDate);
    }

    /**
     * Rebinds every hour cell so the recorded bars reflect the new intervals.
     */
    public void refreshTimeline() {
        timelineView.getAdapter().notifyDataSetChanged();
    }

    public void showError() {
        this.errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        this.errorView.setVisibility(View.GONE);
    }

    public void showLoading() {
        this.loading = true;
        this.loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        this.loading = false;
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Restarts the load chain without the surface check that onResume and surfaceCreated make, so
     * the surface holder must already be set.
     */
    public void resumeLoading() {
        this.paused = false;

        playbackStarted = true;
        loadIntervals();
    }

    /**
     * Reads the device argument, chooses streams, applies the orientation layout, and builds the
     * timeline adapter and scroll handling. initTimeline must run before the adapter is created,
     * because the adapter's initializer reads the timeline range.
     */
    public void setUpViews() {
        this.device = (DeviceVO) getArguments().getSerializable("device");

        // MEDIUM is preferred for decoding and HIGH for the aspect ratio. If there is no MEDIUM
        // stream the first stream is used, and if there is no HIGH stream the medium one is used;
        // with no streams both stay null.
        if (device.getStreams() != null && device.getStreams().size() > 0) {
            for (DeviceStreamVO s : device.getStreams()) {
                if (s.getQuality() == DeviceStreamQuality.MEDIUM) {
                    mediumStream = s;
                }
                if (s.getQuality() == DeviceStreamQuality.HIGH) {
                    highStream = s;
                }
            }
            if (mediumStream == null) {
                mediumStream = device.getStreams().get(0);
            }
            if (highStream == null) {
                highStream = mediumStream;
            }
        }

        if (mediumStream == null) {
            showError();
        } else {
            // A stream counts as HIGH here only when the device had no MEDIUM stream and its first
            // stream was HIGH.
            streamIndex = mediumStream.getQuality() == DeviceStreamQuality.HIGH ? 0 : 1;
        }

        // Applies the fullscreen or portrait layout for the orientation in effect at setup, not
        // only on later changes.
        onConfigurationChanged(getResources().getConfiguration());

        // Registering the callback is what leads to surfaceCreated, which starts the first load.
        surfaceView.getHolder().addCallback(this);

        // Falls back to a square ratio when the device has no stream.
        float aspectRatio = highStream == null ? 1f :
                (highStream.getW() * 1f) / highStream.getH();

        surfaceView.setOnTouchListener(new ZoomPanTouchHandler(videoContainer, surfaceView, aspectRatio));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        timelineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the timeline cannot be dragged while
                // something is loading.
                return loading;
            }
        });
        timelineView.setLayoutManager(layoutManager);
        timelineView.addItemDecoration(new DividerDecoration(getActivity()));
        timelineView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }
        });

        initTimeline();
        final BaseListAdapter<Date, HourLabelView> hoursAdapter = new BaseListAdapter<Date, HourLabelView>() {
            private List<Date> items = new ArrayList<>();

            {
                Date currentHour = timelineStart;
                while (!currentHour.after(timelineEnd)) {
                    getItems().add(currentHour);
                    currentHour = org.apache.commons.lang3.time.DateUtils.addHours(currentHour, 1);
                }
            }

            protected HourLabelView createLabelView(ViewGroup parent, int viewType) {
                return HourLabelItem.create(DevicePlaybackFragment.this.getActivity());
            }

            @Override
            protected HourLabelView createView(ViewGroup parent, int viewType) {
                return createLabelView(parent, viewType);
            }

            @Override
            protected List<Date> getItems() {
                return items;
            }

            @Override
            public void onBindViewHolder(ItemViewHolder<HourLabelView> holder, int position) {
                HourLabelView labelView = holder.getView();
                Date currentDate = getItems().get(position);
                labelView.showTime(currentDate);

                Date startOfHour = org.apache.commons.lang3.time.DateUtils.truncate(currentDate, Calendar.HOUR_OF_DAY);
                // The hour ends 1 ms before the next hour starts, so hourMillis is 3,599,999 and a
                // span that reaches the next hour gets an end fraction of exactly 1.
                Date endOfHour = org.apache.commons.lang3.time.DateUtils.addMilliseconds(org.apache.commons.lang3.time.DateUtils.addHours(startOfHour, 1), -1);
                long hourMillis = endOfHour.getTime() - startOfHour.getTime();

                List<RecordedIntervalVO> intervals = new ArrayList<>();

                for (RecordedIntervalVO intervalVO : recordedIntervals) {
                    Date intersectionStart = intervalVO.getStart();
                    Date intersectionEnd = intervalVO.getEnd();

                    if (intersectionStart.before(startOfHour)) {
                        intersectionStart = startOfHour;
                    }
                    if (intersectionEnd.after(endOfHour)) {
                        intersectionEnd = endOfHour;
                    }

                    if (!intersectionStart.after(intersectionEnd)) {
                        intervals.add(new RecordedIntervalVO(intersectionStart, intersectionEnd));
                    }
                }

                List<IntervalBounds> intervalBounds = new ArrayList<>();

                for (RecordedIntervalVO interval : intervals) {
                    IntervalBounds bounds = new IntervalBounds();
                    // Example: a span from 10:15 to 10:45 in the 10:00 cell gives fractions of
                    // about 0.25 and 0.75; at 300 px per hour the layer insets become 75 px on the
                    // left and 75 px on the right.
                    bounds.startFraction = ((interval.getStart().getTime() - startOfHour.getTime()) * 1f) / hourMillis;
                    bounds.endFraction = ((interval.getEnd().getTime() - startOfHour.getTime()) * 1f) / hourMillis;
                    intervalBounds.add(bounds);
                }

                List<Drawable> drawables = new ArrayList<>();

                for (IntervalBounds bounds : intervalBounds) {
                    GradientDrawable background = new GradientDrawable();
                    background.setShape(GradientDrawable.RECTANGLE);
                    background.setColor(DevicePlaybackFragment.this.getResources().getColor(R.color.timelineRecordedFileBackground));
                    drawables.add(background);
                }

                // Layer 0 of this group is the hour line; layers 1 to 5 mark 10, 20, 30, 40 and 50
                // minutes. They are added after the bars, and LayerDrawable draws layers in order,
                // so the lines paint over the bars.
                for (int i = 0; i < 6; i++) {
                    GradientDrawable gray = new GradientDrawable();
                    gray.setShape(GradientDrawable.RECTANGLE);
                    if (i == 0) {
                        gray.setColor(DevicePlaybackFragment.this.getResources().getColor(R.color.timelineSeparatorLine));
                    } else {
                        gray.setColor(DevicePlaybackFragment.this.getResources().getColor(R.color.timelineSeparatorSubLine));
                    }
                    drawables.add(gray);
                }

                LayerDrawable layerDrawable = new LayerDrawable(drawables.toArray(new GradientDrawable[0]));

                float timelineWidthDIPs = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        DevicePlaybackFragment.this.getResources().getDisplayMetrics());
                float timelineTopPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                        DevicePlaybackFragment.this.getResources().getDisplayMetrics());


                // Layer indexes match the order in which drawables were added, so bar i is inset
                // at index i and separators start at intervalBounds.size().
                for (int i = 0; i < intervalBounds.size(); i++) {
                    IntervalBounds bounds = intervalBounds.get(i);
                    layerDrawable.setLayerInset(i, (int) Math.floor(bounds.startFraction * timelineWidthDIPs), 0, (int) Math.floor(timelineWidthDIPs - bounds.endFraction * timelineWidthDIPs), 0);
                }

                for (int i = 0; i < 6; i++) {
                    // Each line is 1 dp wide: its right inset is the cell width minus its left
                    // offset minus 1 dp. The hour line is full height; the 30-minute line starts
                    // 0.7 of 80 dp (56 dp) from the top, and the others start at 72 dp. Example at
                    // density 3 for the 20-minute line: left inset 100 px, right inset 300 - 100 -
                    // 3 = 197 px.
                    if (i == 0) {
                        layerDrawable.setLayerInset(intervalBounds.size() + i,
                                0,
                                0,
                                Math.round(timelineWidthDIPs - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                        DevicePlaybackFragment.this.getResources().getDisplayMetrics())), 0);
                    } else if (i == 3) {
                        layerDrawable.setLayerInset(intervalBounds.size() + i,
                                Math.round(timelineWidthDIPs / 60f * 10 * i),
                                Math.round(timelineTopPadding * 0.7F),
                                Math.round(timelineWidthDIPs - (timelineWidthDIPs / 60f * 10) * i - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                        DevicePlaybackFragment.this.getResources().getDisplayMetrics())), 0);
                    } else {
                        layerDrawable.setLayerInset(intervalBounds.size() + i,
                                Math.round(timelineWidthDIPs / 60f * 10 * i),
                                Math.round(timelineTopPadding * 0.9F),
                                Math.round(timelineWidthDIPs - timelineWidthDIPs / 60f * 10 * i - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                        DevicePlaybackFragment.this.getResources().getDisplayMetrics())), 0);
                    }
                }

                labelView.getChildAt(0).setBackground(layerDrawable);
            }
        };

        timelineView.setAdapter(hoursAdapter);

        // Created on the thread running setUpViews; it delays seeks until scrolling stops.
        final Handler handler = new Handler();
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING means the finger lifted with a fling, which starts the 3 s window in
                // which time markers are ignored. A drag released without a fling goes straight to
                // idle, so userScrolling stays true until the delayed seek below clears it.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    userScrolling = false;
                    lastScrollTime = new Date();
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolls flagged as programmatic are skipped, so the server's own time markers
                // never cause a seek.
                if ((dx != 0 || dy != 0) && !programmaticScroll) {
                    // The centre time is taken now, at this scroll event, not when the delayed
                    // seek runs.
                    final Date newDate = getCenterTime();

                    updateTimeLabel();
                    // Posted runnables carry the message code 0, so this removes any pending seek
                    // and restarts the 300 ms delay on each scroll event; only the last position
                    // is sought.
                    handler.removeMessages(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // play from this place again
                            seekPlayback(newDate);
                            userScrolling = false;
                        }
                    }, 300);
                }
            }
        };

        timelineView.addOnScrollListener(onScrollListener);
    }

    public void updateTimeLabel() {
        setTimeLabel(getCenterTime());
    }

    /**
     * Turns the scroll position into a time. Scroll offset plus half the screen width in pixels,
     * divided by the pixel width of a 100 dp hour, gives hours since timelineStart, rounded to
     * whole minutes. Example: offset 3000 px, half width 540 px, hour 300 px gives 11.8 hours, or
     * 708 minutes after timelineStart.
     */
    public Date getCenterTime() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float halfScreenWidthDIPs = ((float) size.x / (float) 2);
        float hourWidthDIPs = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());
        float timeInHoursSinceStart = (timelineView.computeHorizontalScrollOffset() + halfScreenWidthDIPs) / hourWidthDIPs;
        Date newDate = org.apache.commons.lang3.time.DateUtils.addMinutes(timelineStart, Math.round(timeInHoursSinceStart * 60));

        return newDate;
    }

    /**
     * Stops decoding at once, asks the server to move the session to the new time, and on success
     * builds a fresh decoder on the emptied queues. The socket thread keeps running and fills the
     * queues with frames from the new position.
     */
    public void seekPlayback(final Date newDate) {
        showLoading();
        if (player != null) {
            player.stopDecoder();
        }

        PlaybackSeekRequestVO request = new PlaybackSeekRequestVO();
        request.setIdentifier(playbackIdentifier);
        request.setDeviceId(device.getId());
        request.setTime(newDate);

        playbackService.playbackSeek(request, new DevicePlaybackRestServiceWrapper.PlaybackSeekCallback() {
            @Override
            public void onError(ServiceException exception) {
                hideLoading();
                showError();
            }

            @Override
            public void onSuccess(PlaybackSeekResponseVO result) {
                audioFrames.clear();
                videoFrames.clear();

                player = new StreamDecoder(surfaceHolder.getSurface(), videoFrames, audioFrames, mediumStream.getW(), mediumStream.getH(), mediumStream.getFps());
                // When paused, the new decoder is built but not started and the loading view stays
                // visible; the next load replaces the decoder.
                if (!paused) {
                    player.start();
                    hideLoading();
                }
            }

            @Override
            public void rollback() {
            }
        });
    }

    public void setTimeLabel(Date currentDate) {
        // Uses the device's locale date and time formats, with the date first.
        timeLabel.setText(DateFormat.getDateFormat(getContext()).format(currentDate) + " " + DateFormat.getTimeFormat(getContext()).format(currentDate));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback can start here only if the surface already exists; otherwise surfaceCreated
        // starts it.
        if (surfaceHolder != null) {
            if (!playbackStarted) {
                this.paused = false;

                playbackStarted = true;
                loadIntervals();
            }
        }
    }

    @Override
    public void onPause() {
        // Set before the decoder stops so the socket thread and any callbacks still in flight see
        // it and stop.
        this.paused = true;

        if (player != null) {
            player.stopDecoder();
        }

        playbackStarted = false;
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getAppCompatActivity().getSupportActionBar().hide();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(params);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float videoAspectRatio = highStream == null ? 1f : (highStream.getW() * 1f) / highStream.getH();
            float screenAspectRatio = (1f * size.x) / size.y;

            RelativeLayout.LayoutParams paramsVideo;
            if (videoAspectRatio > screenAspectRatio) {
                paramsVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(size.x / videoAspectRatio));
            } else {
                paramsVideo = new RelativeLayout.LayoutParams(Math.round(size.y * videoAspectRatio), RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            videoContainer.setLayoutParams(paramsVideo);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getAppCompatActivity().getSupportActionBar().show();

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = size.y;

            float videoAspectRatio = highStream == null ? 1f : (1f * highStream.getW()) / highStream.getH();

            // In portrait the root is sized to the video's ratio at full screen width; for example
            // 1080 px wide at 16:9 gives a root 608 px tall.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(width / videoAspectRatio));
            rootLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.setLayoutParams(paramsContainer);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept across pauses; onResume relies on it to restart playback.
        this.surfaceHolder = holder;
        if (!playbackStarted) {
            this.paused = false;

            playbackStarted = true;
            loadIntervals();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Start and end of a recorded span as fractions of one hour, from 0 to 1, used to inset its
     * bar within the hour cell.
     */
    private class IntervalBounds {
        public float startFraction;
        public float endFraction;
    }

}
