/*
 * Wraps CloudFilesListFragment with threading and wiring. List and refresh updates are posted to
 * the UI thread, and file loading runs on a background thread. onCreate registers the fragment
 * with its own notifier and supplies the toast helper, session, shared file repository and cloud
 * service. Once the view exists, the notifier calls onViewChanged, which finds the list, refresh
 * layout and empty label, wires the add button and item clicks, and calls setupList. Because the
 * parent's startRefresh calls loadFiles and the search callback calls updateListView, a refresh
 * passes from the UI thread to a background thread and back.
 */
package com.welreto.smarthome.cloudfiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welreto.server.api.mobile.cloud.service.interfaces.CloudRestServiceWrapper_;
import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CloudFilesFragment extends CloudFilesListFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    // Posts the list update to the UI thread.
    @Override
    public void updateListView() {
        // Posting lets the search callback call updateListView from any thread while the view
        // changes still happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Calls the parent body directly, since calling the override again would only post
                // another task.
                CloudFilesFragment.super.updateListView();
            }
        }, 0);
    }

    // Runs the file search on a background thread.
    @Override
    public void loadFiles() {
        // Moves the search request off the UI thread. Failures reach the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CloudFilesFragment.super.loadFiles();
                } catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void startRefresh() {
        // Keeps the refresh-indicator change on the UI thread whichever thread asks for a refresh.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CloudFilesFragment.super.startRefresh();
            }
        }, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if ((rootView == null)) {
            rootView = inflater.inflate(R.layout.fragment_cloud_files, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = hasViews.internalFindViewById(R.id.cloud_files_list);
        refreshLayout = hasViews.internalFindViewById(R.id.cloud_files_swipe_refresh);
        emptyView = hasViews.internalFindViewById(R.id.no_cloud_files);

        View view = hasViews.internalFindViewById(R.id.devices_floating_add_button);
        if ((view != null)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openBindDevice();
                }
            });
        }
        if ((listView) != null) {
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's getItem returns the CloudFileVO at that position, so the cast
                    // holds for this list.
                    openFile(((CloudFileVO) parent.getAdapter().getItem(position)));
                }
            });
        }
        // setupList runs last because it uses listView and refreshLayout found above.
        setupList();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, when rootView is unset.
        return ((rootView) == null) ? null : ((T) rootView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With injectionHelper current, the registration in setupDependencies attaches to it; the
        // caller's notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        setupDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void setupDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toastHelper = ContextToastHelper.create(getActivity());
        session = AppSession.getInstance(getActivity());
        // The repository is the shared instance, so the file list outlives this fragment and is
        // shown again when the fragment is recreated.
        fileStore = CloudFileRepository.getInstance(getActivity());
        cloudRestService = CloudRestServiceWrapper_.getInstance_(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed view; the next onViewChanged finds them again.
        rootView = null;
        listView = null;
        refreshLayout = null;
        emptyView = null;
    }

    public static CloudFilesFragmentBuilder createBuilder() {
        return new CloudFilesFragmentBuilder();
    }

    public static class CloudFilesFragmentBuilder extends FragmentBuilder<CloudFilesFragmentBuilder, CloudFilesListFragment> {

        public CloudFilesListFragment build() {
            // Copies the builder's arguments onto a new fragment.
            CloudFilesFragment fragment = new CloudFilesFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
}
