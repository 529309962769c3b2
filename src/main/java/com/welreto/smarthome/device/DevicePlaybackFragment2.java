package com.welreto.smarthome.device;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DevicePlaybackRestServiceWrapper_;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.zigberg.smarthome.R;

import java.util.Date;

import org.a.a.b_2;

/**
 * Generated subclass that injects dependencies, binds views and dispatches
 * calls of the base fragment to the UI thread or to a background thread.
 */
public final class DevicePlaybackFragment2 extends DevicePlaybackFragment
        implements org.a.a.b.a_2, org.a.a.b.b {
    /**
     * Root view from onCreateView. While it is null, b(int) returns null, so every view field
     * bound from it is null too; o() clears it along with the other view fields.
     */
    private View contentView;
    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    /**
     * The builder always creates this subclass, so the wrapped overrides below apply to fragments
     * made through it.
     */
    public static DevicePlaybackFragmentBuilder initTimeline() {
        return new DevicePlaybackFragmentBuilder();
    }

    /**
     * Sets the collaborator fields the base class uses. d() calls it before the base d(), so they
     * are set when base creation code runs.
     */
    private void init_(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
        sessionHelper = com.welreto.smarthome.common.ContextToastHelper_.getInstance_(d());
        session = com.welreto.smarthome.common.AppSession_.getInstance_(d());
        controller = com.welreto.smarthome.cloud.CloudFileRepository_.getInstance_(d());
        deviceService = DeviceRestServiceWrapper_.getInstance_(d());
        playbackService = DevicePlaybackRestServiceWrapper_.getInstance_(d());
    }

    @Override
    public void showEmptyState() {
        // The base method runs inside this Runnable rather than directly in the caller.
        // scrollTimelineTo, refreshTimeline and the show and hide methods follow the same pattern.
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.showEmptyState();
            }
        }, 0);
    }

    @Override
    public void requestStream() {
        // The base requestStream runs inside the task's a(), not on the calling path.
        // loadIntervals and seekPlayback are wrapped the same way.
        class StreamRequestBackgroundExecutor extends org.a.a.a_2.a_3 {
            StreamRequestBackgroundExecutor() {
                super("", 0L, "");
            }

            @Override
            public void a() {
                try {
                    DevicePlaybackFragment2.super.requestStream();
                } catch (Throwable e) {
                    // Every Throwable, errors included, goes to the process-wide default handler
                    // for the current thread instead of propagating out of a().
                    Thread.UncaughtExceptionHandler errorHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    errorHandler_.uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        org.a.a.a_2.a(new StreamRequestBackgroundExecutor());

    }

    @Override
    public void loadIntervals() {
        class IntervalThread extends org.a.a.a_2.a_3 {
            IntervalThread() {
                super("", 0L, "");
            }

            @Override
            public void a() {
                try {
                    DevicePlaybackFragment2.super.loadIntervals();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler errorHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    errorHandler_.uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        org.a.a.a_2.a(new IntervalThread());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class wins, and the layout is inflated only when the base
        // returns null. attachToRoot is false because the fragment's container attaches the view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_device_playback, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void scrollTimelineTo(final Date date) {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.scrollTimelineTo(date);
            }
        }, 0);
    }

    /**
     * Binds all view fields from the content view. A missing view leaves its field null and gets
     * no click listener.
     */
    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        videoSurface = (SurfaceView) hasViews.b(R.id.videoSurface);
        rootLayout = (RelativeLayout) hasViews.b(R.id.deviceCameraVideoContainer);
        loadingView = hasViews.b(R.id.videoLoadingProgressBar);
        errorView = hasViews.b(R.id.errorIndicator);
        timelineView = (RecyclerView) hasViews.b(R.id.devicePlaybackTimeline);
        emptyView = hasViews.b(R.id.noFilesToPlayback);
        timeLabel = (TextView) hasViews.b(R.id.selectedDateLabel);
        videoContainer = (FrameLayout) hasViews.b(R.id.videoSurfaceContainer);
        View playbackSpeed = hasViews.b(R.id.playbackSpeedUpButton);
        if (playbackSpeed != null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    seekToInitialTime();
                }
            });
        }
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    resumeLoading();
                }
            });
        }
        // Runs last, so setUpViews sees every field above already assigned.
        setUpViews();
    }

    @Override
    public void refreshTimeline() {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.refreshTimeline();
            }
        }, 0);
    }

    @Override
    public void showError() {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.showError();
            }
        }, 0);
    }

    @Override
    public void hideError() {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.hideError();
            }
        }, 0);
    }

    @Override
    public void showLoading() {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.showLoading();
            }
        }, 0);
    }

    @Override
    public void hideLoading() {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment2.super.hideLoading();
            }
        }, 0);
    }

    /**
     * Returns null rather than throwing when there is no content view, either before onCreateView
     * or after o(). The cast is unchecked, so a wrong target type fails at the caller's
     * assignment.
     */
    @Override
    public <T extends View> T b(int id) {
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    @Override
    public void seekPlayback(final Date date) {
        class PlaybackSeekTask extends org.a.a.a_2.a_3 {
            PlaybackSeekTask() {
                super("", 0L, "");
            }

            @Override
            public void a() {
                try {
                    DevicePlaybackFragment2.super.seekPlayback(date);
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler errorHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    errorHandler_.uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        org.a.a.a_2.a(new PlaybackSeekTask());

    }

    @Override
    public void d(Bundle savedInstanceState) {
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the base creation code sees the collaborator fields set.
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void o() {
        super.o();
        // After the base o(), all view references are dropped, and later b(int) calls return null.
        contentView = null;
        rootLayout = null;
        loadingView = null;
        errorView = null;
        timelineView = null;
        emptyView = null;
        timeLabel = null;
        videoContainer = null;
        videoSurface = null;
    }

    public static class DevicePlaybackFragmentBuilder extends org.a.a.a.c<DevicePlaybackFragmentBuilder,
            DevicePlaybackFragment> {
        @Override
        public DevicePlaybackFragment a() {
            // Always this subclass, never the plain base class.
            DevicePlaybackFragment2 fragment_ = new DevicePlaybackFragment2();
            fragment_.b(a);
            return fragment_;
        }
    }
}
