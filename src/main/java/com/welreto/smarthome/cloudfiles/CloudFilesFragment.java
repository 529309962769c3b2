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

import org.a.a.b_2;

/**
 * Overrides route the list update, refresh and search through other threads, then run the parent's
 * body.
 */
public final class CloudFilesFragment extends CloudFilesListFragment implements org.a.a.b.a_2, org.a.a.b.b {

    private View rootView;

    // Posts the list update to the UI thread.
    @Override
    public void updateListView() {
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                // Calls the parent's body. Calling updateListView() here would post again without
                // end.
                CloudFilesFragment.super.updateListView();
            }
        }, 0);
    }

    // Runs the file search on a background thread.
    @Override
    public void loadFiles() {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {
            @Override
            public void a() {
                try {
                    // Runs the parent's search. Calling loadFiles() here would queue another task
                    // instead.
                    CloudFilesFragment.super.loadFiles();
                } catch(Throwable e) {
                    // Failures on the worker go to the default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void startRefresh() {
        // Deferred the same way as updateListView. The spinner is set there, and the search it
        // starts then runs through loadFiles' background path.
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                CloudFilesFragment.super.startRefresh();
            }
        }, 0);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);

        if ((rootView == null)) {
            rootView = inflater.inflate(R.layout.fragment_cloud_files, container, false);
        }
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        injectionHelper.a((org.a.a.b.a_2) this);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        // Each field is null if the layout lacks that id. setupList uses listView and
        // refreshLayout without checking.
        listView = hasViews.b(R.id.cloud_files_list);
        refreshLayout = hasViews.b(R.id.cloud_files_swipe_refresh);
        emptyView = hasViews.b(R.id.no_cloud_files);

        View view = hasViews.b(R.id.devices_floating_add_button);
        if ((view != null)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openBindDevice();
                }
            });
        }
        // Clicks are wired only when the list was found.
        if ((listView) != null) {
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast holds because the adapter set in setupList returns CloudFileVO from
                    // getItem.
                    openFile(((CloudFileVO) parent.getAdapter().getItem(position)));
                }
            });
        }
        // Runs last because it needs listView, refreshLayout and emptyView already assigned.
        setupList();
    }

    @Override
    public <T extends View> T b(int id) {
        return ((rootView) == null) ? null : ((T) rootView.findViewById(id));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(injectionHelper);
        setupDependencies(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    private void setupDependencies(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
        prefsHelper = ContextToastHelper.create(d());
        accountHelper = AppSession.getInstance(d());
        // Comes from getInstance, so every fragment shares one file list.
        fileStore = CloudFileRepository.getInstance(d());
        cloudRestService = CloudRestServiceWrapper_.getInstance_(d());
    }

    @Override
    public void o() {
        super.o();
        // Clears the view references so none are held after this call.
        rootView = null;
        listView = null;
        refreshLayout = null;
        emptyView = null;
    }

    public static CloudFilesFragmentBuilder createBuilder() {
        return new CloudFilesFragmentBuilder();
    }

    public static class CloudFilesFragmentBuilder extends org.a.a.a.c<CloudFilesFragmentBuilder, CloudFilesListFragment> {

        public CloudFilesListFragment a() {
            // The builder returns the concrete subclass typed as CloudFilesListFragment.
            CloudFilesFragment fragment = new CloudFilesFragment();
            fragment.b(a);
            return fragment;
        }

    }

    private final org.a.a.b.c injectionHelper = new org.a.a.b.c();
}
