package com.welreto.smarthome.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.cloudfiles.CloudFileRepository;
import com.zigberg.smarthome.R;

import java.util.Set;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InjectedDeviceCameraFragment extends DeviceCameraFragment
        implements HasViews, OnViewChangedListener {

    public static InjectedDeviceCameraFragmentBuilder newBuilder() {
        return new InjectedDeviceCameraFragmentBuilder();
    }

    private View contentView_;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    // Registers for view injection and injects the beans this fragment depends on.
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        uiHelper = ContextToastHelper.create(getActivity());
        credentialsProvider = AppSession.getInstance(getActivity());
        cloudFileRepository = CloudFileRepository.getInstance(getActivity());
        deviceRestService = DeviceRestServiceWrapper_.getInstance_(getActivity());
    }

    @Override
    public void fetchStreamUrl() {
        // This call the super method, but first wraps it to run in background thread
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    InjectedDeviceCameraFragment.super.fetchStreamUrl();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });// end async task runnable
    }

    @Override
    public void showErrorIndicator() {
        // This call the super method, but first wraps it to run in UI thread
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                InjectedDeviceCameraFragment.super.showErrorIndicator();
            }

        }, 0L);// end ui thread runnable
    }

    @Override
    public void hideErrorIndicator() {
        // This call the super method, but first wraps it to run in UI thread
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                InjectedDeviceCameraFragment.super.hideErrorIndicator();
            }

        }, 0L);// end ui thread runnable
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device_camera, container, false);
        }

        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void sendZoomRequest(final ZoomDirection direction) {
        // This call the super method, but first wraps it to run in background thread
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "sendZoomRequest") {

            @Override
            public void execute() {
                try {
                    InjectedDeviceCameraFragment.super.sendZoomRequest(direction);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });// end async task runnable
    }

    @Override
    public void sendPtzRequest(final Set<PanTiltDirection> directions) {
        // This call the super method, but first wraps it to run in background thread
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "sendPtzRequest") {

            @Override
            public void execute() {
                try {
                    InjectedDeviceCameraFragment.super.sendPtzRequest(directions);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });// end async task runnable
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        surfaceView = (SurfaceView) hasViews.internalFindViewById(R.id.videoSurface);
        cameraContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.deviceCameraVideoContainer);
        loadingProgressBar = hasViews.internalFindViewById(R.id.videoLoadingProgressBar);
        panTiltShape = hasViews.internalFindViewById(R.id.panTiltShape);
        zoomShape = hasViews.internalFindViewById(R.id.zoomShape);
        panUpButton = hasViews.internalFindViewById(R.id.panUp);
        panDownButton = hasViews.internalFindViewById(R.id.panDown);
        panRightButton = hasViews.internalFindViewById(R.id.panRight);
        panLeftButton = hasViews.internalFindViewById(R.id.panLeft);
        zoomInButton = hasViews.internalFindViewById(R.id.zoomIn);
        zoomOutButton = hasViews.internalFindViewById(R.id.zoomOut);
        errorIndicator = hasViews.internalFindViewById(R.id.errorIndicator);
        videoContainer = (FrameLayout) hasViews.internalFindViewById(R.id.videoSurfaceContainer);

        if (errorIndicator != null) {
            errorIndicator.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InjectedDeviceCameraFragment.this.retryStream();
                }

            });
        }

        init();
    }

    @Override
    public void showLoadingIndicator() {
        // This call the super method, but first wraps it to run in UI thread
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                InjectedDeviceCameraFragment.super.showLoadingIndicator();
            }

        }, 0L);// end ui thread runnable
    }

    @Override
    public void hideLoadingIndicator() {
        // This call the super method, but first wraps it to run in UI thread
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                InjectedDeviceCameraFragment.super.hideLoadingIndicator();
            }

        }, 0L);// end ui thread runnable
    }

    /**
     * Looks up a view of the content view by its id.
     *
     * @param id the ID of the view to look for
     * @return the view if found, or null if not found or the content view is not created
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;

        surfaceView = null;
        cameraContainer = null;
        loadingProgressBar = null;
        panTiltShape = null;
        zoomShape = null;
        panUpButton = null;
        panDownButton = null;
        panRightButton = null;
        panLeftButton = null;
        zoomInButton = null;
        zoomOutButton = null;
        errorIndicator = null;
        videoContainer = null;
    }

    public static class InjectedDeviceCameraFragmentBuilder
            extends FragmentBuilder<InjectedDeviceCameraFragmentBuilder, DeviceCameraFragment> {

        @Override
        public DeviceCameraFragment build() {
            InjectedDeviceCameraFragment fragment_ = new InjectedDeviceCameraFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
