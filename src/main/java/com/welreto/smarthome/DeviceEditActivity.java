/*
 * Edits the name of, or unbinds, a device passed in the "device" intent extra, through the device
 * REST wrapper. Each request first shows the loading indicator; errors and rollbacks hide it again
 * and errors post a toast to the UI thread. On success, the shared DeviceStore is updated on the
 * UI thread, a result is set and the screen finishes: code 1 after an unbind, code 2 with the
 * changed device in a "device" extra after a rename. loadDevice must run first, because every
 * later method reads the device field.
 */
package com.welreto.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.welreto.server.api.mobile.device.message.EditDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.EditDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.d.DeviceStore;
import com.zigberg.smarthome.R;

import java.util.Iterator;

public class DeviceEditActivity extends AppCompatActivity {

    DeviceStore deviceRepository;

    ToastHelper notifier;

    DeviceRestServiceWrapper deviceService;

    EditText nameEdit;

    VisibilityToggle loadingIndicator;

    DeviceVO device;

    /**
     * Fills the name field with the current name of the device taken from the intent.
     */
    public void loadDevice() {
        getSupportActionBar().setTitle(R.string.device_details_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        device = (DeviceVO) getIntent().getSerializableExtra("device");

        nameEdit.setText(device.getName());
    }

    public void close() {
        finish();
    }

    /**
     * The loading indicator is shown before the unbind request. The request's error and rollback
     * callbacks hide it again.
     */
    public void confirmUnbind() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_unbind_confirm_title)
                .setMessage(R.string.device_unbind_confirm_message)
                .setPositiveButton(R.string.device_unbind_confirm_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingIndicator.show();
                        unbindDevice();
                    }
                })
                .setNegativeButton(R.string.device_unbind_confirm_negative, null)
                .show();
    }

    /**
     * The caller is expected to have shown the loading indicator, as confirmUnbind and its dialog
     * do.
     */
    public void unbindDevice() {
        deviceService.unbindDevice(new UnbindDeviceRequestVO() {{
            setDeviceId(device.getId());
        }}, new DeviceRestServiceWrapper.UnbindDeviceCallback() {
            @Override
            public void onSuccess(UnbindDeviceResponseVO responseVO) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the first stored device whose id equals this one, so at most one
                        // entry goes even if ids repeat.
                        Iterator<DeviceVO> it = deviceRepository.getDevices().iterator();
                        while (it.hasNext()) {
                            if (it.next().getId().equals(device.getId())) {
                                it.remove();
                                break;
                            }
                        }
                        // Result code 1 tells the caller that the device no longer exists.
                        setResult(1);
                        finish();
                    }
                });
            }

            @Override
            public void onError(ServiceException e) {
                rollback();
                // The callback arrives on the background thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.showError("Error");
                    }
                });
            }

            @Override
            public void rollback() {
                loadingIndicator.hide();
            }
        });
    }

    /**
     * The local device name changes before the request, so after a failed save this screen's copy
     * keeps the new name while the store keeps the old one.
     */
    public void saveName() {
        device.setName(nameEdit.getText().toString());
        deviceService.editDevice(new EditDeviceRequestVO() {{
            setDeviceId(device.getId());
            setName(device.getName());
        }}, new DeviceRestServiceWrapper.EditDeviceCallback() {
            @Override
            public void onSuccess(EditDeviceResponseVO responseVO) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the store's copy is renamed here, found again by id. The caller
                        // gets the changed device in the result intent under code 2.
                        deviceRepository.findById(device.getId()).setName(device.getName());
                        setResult(2, new Intent().putExtra("device", device));
                        notifier.showInfo(getString(R.string.device_details_save));
                        finish();
                    }
                });
            }

            @Override
            public void onError(ServiceException e) {
                rollback();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.showError("Error");
                    }
                });
            }

            @Override
            public void rollback() {
                loadingIndicator.hide();
            }
        });
    }

    /**
     * Shows the indicator before sending the rename. The edit callbacks hide it on error or
     * rollback; on success the screen finishes.
     */
    public void saveWithProgress() {
        loadingIndicator.show();
        saveName();
    }

}
