/*
 * Shows the managed devices returned by the server in a one-column list and opens a details screen
 * for a tapped device or a bind screen from openBindDevice. The devices field is the adapter's
 * backing list: setDevices replaces its contents in place, so the adapter keeps reading the same
 * object. loadDevices shows the loading indicator and each callback hides it. initList sets up the
 * list and does the first load, and any screen that returns a result triggers a full reload.
 */
package com.welreto.smarthome;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.message.DeviceManagerRequestVO;
import com.welreto.server.api.mobile.device.message.DeviceManagerResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.ManagedDeviceVO;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ItemViewHolder;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.items.DeviceItemView;
import com.welreto.smarthome.items.DeviceItemViewImpl;
import com.zigberg.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerActivity extends AppCompatActivity {

    RecyclerView deviceList;

    VisibilityToggle loadingIndicator;

    SessionState preferences;

    DeviceRestServiceWrapper deviceService;

    ToastHelper notifier;

    private List<ManagedDeviceVO> devices = new ArrayList<>();

    /**
     * Clears and refills the existing list instead of assigning a new one, because the adapter's
     * getItems returns this exact object. notifyDataSetChanged then redraws every row.
     */
    public void setDevices(List<ManagedDeviceVO> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        deviceList.getAdapter().notifyDataSetChanged();
    }

    public void close() {
        finish();
    }

    public void initList() {
        getSupportActionBar().setTitle(R.string.device_manager_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A span count of 1 lays the grid out as a single column.
        deviceList.setLayoutManager(new GridLayoutManager(this, 1));

        deviceList.setAdapter(new BaseListAdapter<ManagedDeviceVO, DeviceItemView>() {
            @Override
            protected List<ManagedDeviceVO> getItems() {
                return devices;
            }

            @Override
            protected DeviceItemView createView(ViewGroup parent, int viewType) {
                return createDeviceItem(parent, viewType);
            }

            protected DeviceItemView createDeviceItem(ViewGroup parent, int viewType) {
                // Each row view is made with the application context, not with this activity.
                return DeviceItemViewImpl.create(getApplicationContext());
            }

            @Override
            public void onBindViewHolder(ItemViewHolder<DeviceItemView> viewHolder, int position) {
                viewHolder.getView().bind(getItems().get(position));
            }

        });

        ItemClickSupport.attach(deviceList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // The click position indexes straight into the backing list, so it matches the row
                // bound at that position.
                ManagedDeviceVO managedDeviceVO = devices.get(position);
                DeviceManagerDetailsActivity_.intent(DeviceManagerActivity.this).extra("device", managedDeviceVO).startForResult(1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // The first load runs only after the adapter and click listener exist, so setDevices can
        // notify the adapter.
        loadDevices();
    }

    public void openBindDevice() {
        // Request code 200; onActivityResult does not check it, because every result reloads the
        // list.
        BindDeviceActivity_.intent(this).startForResult(200);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void refresh() {
        loadDevices();
    }

    /**
     * Each callback hides the indicator, so a failed load leaves the previous list in place with
     * no spinner.
     */
    public void loadDevices() {
        loadingIndicator.show();
        deviceService.deviceManager(new DeviceManagerRequestVO(), new DeviceRestServiceWrapper.DeviceManagerCallback() {
            @Override
            public void onSuccess(DeviceManagerResponseVO responseVO) {
                setDevices(responseVO.getManagedDevices());
                loadingIndicator.hide();
            }

            @Override
            public void onError(ServiceException e) {
                Log.e("DemoHub", "error", e);
                loadingIndicator.hide();
            }

            @Override
            public void rollback() {
                loadingIndicator.hide();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning screen, whatever its request code, result code or data, reloads the
        // whole list from the server.
        loadDevices();
    }

}
