package com.welreto.smarthome.devicelist;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.message.GetDevicesRequestVO;
import com.welreto.server.api.mobile.device.message.GetDevicesResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.BindDeviceActivity_;
import com.welreto.smarthome.MainActivity;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.d.DeviceItemView;
import com.welreto.smarthome.d.DeviceItemViewImpl;
import com.zigberg.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device list fragment
 * 
 */
public class DeviceListFragment extends Fragment {

    /**
     * Assumes the host is a MainActivity; any other activity type makes the cast throw
     * ClassCastException.
     */
    public MainActivity getHostActivity() {
        return (MainActivity) getActivity();
    }

    ToastHelper toastHelper;

    SessionState deviceSession;

    DeviceRestServiceWrapper deviceService;

    /**
     * Sets up the title, pull to refresh and the list adapter once the views are injected.
     */
    public void setupView() {
        getHostActivity().getSupportActionBar().setTitle(R.string.routines_activity_title);

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
            }
        });

        // The first load starts before the adapter is set. The adapter reads the shared devices
        // list whenever it is asked, so it needs no copy of the results.
        refreshDevices();

        this.deviceList.setAdapter(new BaseAdapter() {

            public DeviceVO getDevice(int position) {
                return DeviceListFragment.this.devices.get(position);
            }

            @Override
            public int getCount() {
                // Reads the live list, so the count follows every clear and addAll in loadDevices.
                return devices.size();
            }

            @Override
            public Object getItem(int position) {
                return getDevice(position);
            }

            @Override
            public long getItemId(int position) {
                // The position is the id, so an id names a different device once the list is
                // reloaded in another order.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new item view is built on every call; convertView is not reused.
                DeviceItemView itemView = DeviceItemViewImpl.create(getContext());
                itemView.bind(getDevice(position));
                return itemView;
            }
        });

    }

    /**
     * List view of existing devices
     */
    ListView deviceList;

    /**
     * Refresher view
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * content response object holding existing devices
     */
    final List<DeviceVO> devices = new ArrayList<DeviceVO>();

    /**
     * view for the empty state
     */
    TextView emptyView;

    /**
     * action called after each list refresh, whether it loaded or failed
     */
    public void onDevicesLoaded() {
        // Views are dropped on teardown; a response arriving after that leaves the UI alone.
        if (deviceList == null || refreshLayout == null || emptyView == null) {
            return;
        }
        ((BaseAdapter) deviceList.getAdapter()).notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }


    /**
     * Call to refresh the list of devices
     */
    public void refreshDevices() {
        loadDevices();
    }

    /**
     * Internal routine to load devices
     */
    public void loadDevices() {
        this.deviceService.getDevices(new GetDevicesRequestVO(), new DeviceRestServiceWrapper.GetDevicesCallback() {
            @Override
            public void onSuccess(GetDevicesResponseVO response) {
                // The whole list is replaced on every success. ArrayList.addAll throws if
                // getDevices returns null.
                devices.clear();
                devices.addAll(response.getDevices());
                onDevicesLoaded();
            }

            @Override
            public void onError(ServiceException error) {
                // The error is logged and devices keeps its previous contents; rollback stops the
                // spinner.
                Log.e("ExampleApp", "error");
                rollback();
            }

            @Override
            public void rollback() {
                onDevicesLoaded();
            }
        });
    }

    /**
     * Open activity to bind a new device
     */
    public void openBindDevice() {
        BindDeviceActivity_
                .intentForFragment(this)
                .startForResult(1);
    }
}
