/*
 * Wraps the base playback fragment. It sets its collaborators, binds its views by id, and routes
 * calls to the right thread. The view-related calls (the empty state, timeline scrolling and
 * refresh, error and loading indicators) are queued to the main thread, while requestStream,
 * loadIntervals and seekPlayback run as background tasks. In onCreate, init_ registers the
 * fragment with its own notifier. onCreateView supplies the root view, and onViewCreated fires the
 * notifier so that onViewChanged binds the fields, attaches the click listeners and calls
 * setUpViews. onDestroyView clears every bound field.
 */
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

import org.androidannotations.api.UiThreadExecutor;

/**
 * Generated subclass that injects dependencies, binds views and dispatches
 * calls of the base fragment to the UI thread or to a background thread.
 */
public final class DevicePlaybackFragment_ extends DevicePlaybackFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Root view from onCreateView. While it is null, internalFindViewById(int) returns null, so every view field
     * bound from it is null too; onDestroyView() clears it along with the other view fields.
     */
    private View contentView;
    /**
     * Holds this fragment as its only listener, registered while onCreate has it installed;
     * onViewCreated fires it to bind the views.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * The builder's build() creates this subclass rather than the base, so fragments it makes get
     * the wiring below.
     */
    public static DevicePlaybackFragmentBuilder builder() {
        return new DevicePlaybackFragmentBuilder();
    }

    /**
     * Sets the collaborator fields the base class uses. onCreate() calls it before the base onCreate(), so they
     * are set when base creation code runs.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current. onCreate installs onViewChangedNotifier_
        // before calling this, so that is the one the fragment joins.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        toastHelper = com.welreto.smarthome.common.ContextToastHelper.create(getActivity());
        session = com.welreto.smarthome.common.AppSession.getInstance(getActivity());
        cloudFileStore = com.welreto.smarthome.cloudfiles.CloudFileRepository.getInstance(getActivity());
        deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
        playbackService = DevicePlaybackRestServiceWrapper_.getInstance_(getActivity());
    }

    @Override
    public void showEmptyState() {
        // Queues the base call to the main thread with zero delay, so background tasks such as
        // requestStream can call it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment_.super.showEmptyState();
            }
        }, 0);
    }

    @Override
    public void requestStream() {
        // The base requestStream runs inside the task's execute(), not on the calling path.
        // loadIntervals and seekPlayback are wrapped the same way.
        class StreamRequestBackgroundExecutor extends org.androidannotations.api.BackgroundExecutor.Task {
            StreamRequestBackgroundExecutor() {
                super("", 0L, "");
            }

            @Override
            public void execute() {
                try {
                    DevicePlaybackFragment_.super.requestStream();
                } catch (Throwable e) {
                    // Every Throwable, errors included, goes to the process-wide default handler
                    // for the current thread instead of propagating out of execute().
                    Thread.UncaughtExceptionHandler errorHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    errorHandler_.uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        // Returns as soon as the task is handed to the executor; the base call runs on a pool
        // thread, not on the caller's thread.
        org.androidannotations.api.BackgroundExecutor.execute(new StreamRequestBackgroundExecutor());

    }

    @Override
    public void loadIntervals() {
        class IntervalThread extends org.androidannotations.api.BackgroundExecutor.Task {
            IntervalThread() {
                super("", 0L, "");
            }

            @Override
            public void execute() {
                try {
                    DevicePlaybackFragment_.super.loadIntervals();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler errorHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    errorHandler_.uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        // Same wrapping as requestStream: the base loadIntervals runs later on a pool thread, and
        // any Throwable goes to the default handler.
        org.androidannotations.api.BackgroundExecutor.execute(new IntervalThread());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base may return no view. In that case the layout is inflated without attaching it to
        // container, and the fragment manager attaches the returned view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_device_playback, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, so the bound view fields are still null while that
        // base method runs.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void scrollTimelineTo(final Date date) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // date is captured as final so the queued task passes the same value to the base
                // method.
                DevicePlaybackFragment_.super.scrollTimelineTo(date);
            }
        }, 0);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // An id missing from the layout leaves its field null, and a view of another class than
        // the cast fails here with ClassCastException.
        surfaceView = (SurfaceView) hasViews.internalFindViewById(R.id.videoSurface);
        rootLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.deviceCameraVideoContainer);
        loadingView = hasViews.internalFindViewById(R.id.videoLoadingProgressBar);
        errorView = hasViews.internalFindViewById(R.id.errorIndicator);
        timelineView = (RecyclerView) hasViews.internalFindViewById(R.id.devicePlaybackTimeline);
        emptyView = hasViews.internalFindViewById(R.id.noFilesToPlayback);
        timeLabel = (TextView) hasViews.internalFindViewById(R.id.selectedDateLabel);
        videoContainer = (FrameLayout) hasViews.internalFindViewById(R.id.videoSurfaceContainer);
        View playbackSpeed = hasViews.internalFindViewById(R.id.playbackSpeedUpButton);
        // The null checks let a layout without these two views still bind; without them no
        // listener is attached.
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
        // Called last, so setUpViews sees every field bound above.
        setUpViews();
    }

    @Override
    public void refreshTimeline() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment_.super.refreshTimeline();
            }
        }, 0);
    }

    @Override
    public void showError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment_.super.showError();
            }
        }, 0);
    }

    @Override
    public void hideError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment_.super.hideError();
            }
        }, 0);
    }

    @Override
    public void showLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment_.super.showLoading();
            }
        }, 0);
    }

    @Override
    public void hideLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DevicePlaybackFragment_.super.hideLoading();
            }
        }, 0);
    }

    /**
     * Returns null rather than throwing when there is no content view, either before onCreateView
     * or after onDestroyView(). The cast is unchecked, so a wrong target type fails at the caller's
     * assignment.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    @Override
    public void seekPlayback(final Date date) {
        // date is captured as final and handed unchanged to the base seekPlayback on a pool
        // thread; a Throwable is treated as in requestStream.
        class PlaybackSeekTask extends org.androidannotations.api.BackgroundExecutor.Task {
            PlaybackSeekTask() {
                super("", 0L, "");
            }

            @Override
            public void execute() {
                try {
                    DevicePlaybackFragment_.super.seekPlayback(date);
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler errorHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    errorHandler_.uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        org.androidannotations.api.BackgroundExecutor.execute(new PlaybackSeekTask());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces. Swapping ours in around init_ and the
        // base onCreate, and then putting the old one back, keeps the registrations made during
        // creation on this fragment's notifier and off any other.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the base onDestroyView(), all view references are dropped, and later internalFindViewById(int) calls return null.
        contentView = null;
        rootLayout = null;
        loadingView = null;
        errorView = null;
        timelineView = null;
        emptyView = null;
        timeLabel = null;
        videoContainer = null;
        surfaceView = null;
    }

    public static class DevicePlaybackFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<DevicePlaybackFragmentBuilder,
            DevicePlaybackFragment> {
        @Override
        public DevicePlaybackFragment build() {
            // Arguments collected by the builder are set before the fragment is returned; the
            // declared type is the base class, but the object is this subclass.
            DevicePlaybackFragment_ fragment_ = new DevicePlaybackFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
