/*
 * Screen listing the user's cloud files, with pull-to-refresh, an empty-state label, file opening
 * and a button to bind a device. setupList titles the host activity's action bar, hooks the swipe
 * gesture, starts the first refresh and sets an adapter that reads straight from the shared file
 * store. A refresh turns the spinner on and sends a search request. On success the store's
 * contents are replaced and the list is redrawn; on rollback the spinner is turned off. The view
 * and service fields are package-visible and must be assigned before setupList runs.
 */
package com.welreto.smarthome.cloudfiles;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welreto.server.api.mobile.cloud.message.SearchFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileResponseVO;
import com.welreto.server.api.mobile.cloud.service.interfaces.CloudRestServiceWrapper;
import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;
import com.welreto.smarthome.BindDeviceActivity_;
import com.welreto.smarthome.CloudFileActivity_;
import com.welreto.smarthome.MainActivity;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.zigberg.smarthome.R;

public class CloudFilesListFragment extends Fragment {

    ListView listView;

    SwipeRefreshLayout refreshLayout;

    TextView emptyView;

    ToastHelper toastHelper;

    SessionState session;

    CloudFileStore fileStore;

    CloudRestServiceWrapper cloudRestService;

    public MainActivity getHostActivity() {
        // Throws ClassCastException if the hosting activity is not a MainActivity.
        return (MainActivity)getActivity();
    }


    public void setupList() {
        getHostActivity().getSupportActionBar().setTitle(R.string.cloud_files_activity_title);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });

        // Starting the load before the adapter is set works because the adapter reads the store
        // when it draws, so results arriving later still appear.
        startRefresh();


        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Count and items come from the live store list, so after the store is refilled,
                // invalidateViews is enough to show the new files.
                return fileStore.getFiles().size();
            }

            @Override
            public Object getItem(int position) {
                return getFile(position);
            }

            public CloudFileVO getFile(int position) {
                return fileStore.getFiles().get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids, so an id refers to a different file once the list is
                // refilled.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Each call builds and binds a fresh row, and binding starts that row's thumbnail
                // download.
                CloudFileItemView itemView = CloudFileItemLayout.create(getContext());
                itemView.bind(getFile(position));
                return itemView;
            }
        });
    }

    public void updateListView() {
        listView.invalidateViews();
        refreshLayout.setRefreshing(false);
        // For example, zero files makes the label VISIBLE and three files makes it GONE.
        emptyView.setVisibility(fileStore.getFiles().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void startRefresh() {
        // The spinner is switched on here so it also shows when a refresh is started in code
        // rather than by a swipe.
        refreshLayout.setRefreshing(true);
        loadFiles();
    }

    public void loadFiles() {
        SearchFileRequestVO request = new SearchFileRequestVO();

        cloudRestService.searchFile(request, new CloudRestServiceWrapper.SearchFileCallback() {
            @Override
            public void rollback() {
                // runOnUiThread keeps the spinner change on the UI thread whichever thread runs
                // the callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(SearchFileResponseVO responseVO) {
                // Clearing and then calling addAll replaces the contents in place, so the adapter,
                // which reads the same list, sees the new files; updateListView then stops the
                // spinner.
                fileStore.getFiles().clear();
                fileStore.getFiles().addAll(responseVO.getFiles());
                updateListView();
            }

            @Override
            public void onError(ServiceException exception) {
                Log.e("SmartHub", "error");
            }
        });

    }

    public void openFile(CloudFileVO file) {
        // The file is passed under the "cloudFile" key. The player may delete the file from the
        // shared store, so the list is redrawn when it returns.
        CloudFileActivity_.intentForFragment(CloudFilesListFragment.this).extra("cloudFile", file).startForResult(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result, including the bind-device screen started with
        // code 1.
        updateListView();
    }

    public void openBindDevice() {
        // Request code 1 marks the bind-device screen, while openFile uses 2.
        BindDeviceActivity_.intentForFragment(CloudFilesListFragment.this).startForResult(1);
    }
}
