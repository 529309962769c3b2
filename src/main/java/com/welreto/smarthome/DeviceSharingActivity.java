/*
 * Lets the user rename a managed device, grant access to other usernames and unbind the device,
 * sending each change to the device REST service. setupScreen must run first: it loads the
 * ManagedDeviceVO from the intent and, for sharable devices, binds the list to device.getShares().
 * checkUsername and onUsernameChecked grow that same list, and saveDevice sends it. The save path
 * reports back with setResult code 2 and the unbind path with code 1, and both finish the screen
 * on success.
 */
package com.welreto.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.message.SaveManagedDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.SaveManagedDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.ManagedDeviceVO;
import com.welreto.server.api.mobile.user.message.CheckUsernameRequestVO;
import com.welreto.server.api.mobile.user.message.CheckUsernameResponseVO;
import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper;
import com.welreto.smarthome.common.DividerDecoration;
import com.welreto.smarthome.common.ItemViewHolder;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.items.GrantItemView;
import com.welreto.smarthome.items.GrantItemViewImpl;
import com.zigberg.smarthome.R;

import java.util.List;

public class DeviceSharingActivity extends AppCompatActivity {

    EditText deviceNameInput;
    View sharesContainer;
    TextView sharesEmptyLabel;
    EditText usernameInput;
    View shareInputRow;
    public RecyclerView sharesList;
    View unbindButton;

    SessionState session;
    public VisibilityToggle progress;
    ToastHelper messenger;
    DeviceRestServiceWrapper deviceService;
    AuthenticationRestServiceWrapper authService;

    InputMethodManager inputMethodManager;

    /**
     * Set in setupScreen and shared by the list adapter, the username check and both requests, so
     * any change to its shares is seen by all of them.
     */
    public ManagedDeviceVO device;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void closeScreen() {
        finish();
    }

    public void setupScreen() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        device = (ManagedDeviceVO) getIntent().getSerializableExtra("device");

        getSupportActionBar().setTitle(device.getDevice().getName());
        deviceNameInput.setText(device.getDevice().getName());
        if(!device.getRemovable()) {
            unbindButton.setVisibility(View.GONE);
        }

        // When sharing is not allowed, the whole share section is hidden and sharesList never gets
        // a layout manager or adapter. Code that calls sharesList.getAdapter() therefore relies on
        // the device being sharable.
        if(!device.getSharable()) {

            sharesContainer.setVisibility(View.GONE);
            shareInputRow.setVisibility(View.GONE);
            sharesEmptyLabel.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
        } else {
            // A one-column GridLayoutManager lays the shares out as a single vertical list.
            sharesList.setLayoutManager(new GridLayoutManager(this, 1));
            sharesList.addItemDecoration(new DividerDecoration(this));
            sharesList.setAdapter(new BaseListAdapter() {
                protected GrantItemView createItem(ViewGroup parent, int viewType) {
                    return GrantItemViewImpl.create(getApplicationContext());
                }

                @Override
                protected List<String> getItems() {
                    // Reads device.getShares() on every call, and bindItem reads it per position
                    // too, so binding follows the device's current shares.
                    return device.getShares();
                }

                @Override
                protected View createView(ViewGroup parent, int viewType) {
                    return createItem(parent, viewType);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // The cast assumes every holder this adapter produces is an ItemViewHolder
                    // wrapping a GrantItemView.
                    bindItem((ItemViewHolder<GrantItemView>) holder, position);
                }

                public void bindItem(ItemViewHolder<GrantItemView> holder, int position) {
                    GrantItemView view = holder.getView();
                    // Binds the username at this position together with this activity instance.
                    view.bind(getItems().get(position), DeviceSharingActivity.this);
                }
            });
        }
    }

    public void saveDevice() {
        // The typed name is written into the device object before the request, so both the request
        // and the managedDevice result carry the new name. The object keeps that name in memory
        // even if the save fails.
        device.getDevice().setName(deviceNameInput.getText().toString());
        // Sends the device id, the new name and the whole current shares list, so grants added
        // through onUsernameChecked reach the server with this request.
        deviceService.saveManagedDevice(new SaveManagedDeviceRequestVO(){{
            setDeviceId(device.getDevice().getId());
            setName(device.getDevice().getName());
            setShares(device.getShares());
        }}, new DeviceRestServiceWrapper.SaveManagedDeviceCallback(){

            @Override
            public void onSuccess(SaveManagedDeviceResponseVO response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result code 2 with the updated device marks a save, unlike the bare code
                        // 1 from unbindDevice.
                        setResult(2, new Intent().putExtra("managedDevice", device));
                        messenger.showInfo(getString(R.string.device_details_save));
                        finish();
                    }
                });
            }

            @Override
            public void onError(ServiceException error) {
                // Calls rollback itself to hide the spinner, then posts the error toast to the UI
                // thread.
                rollback();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messenger.showError("Error");
                    }
                });
            }

            @Override
            public void rollback() {
                // On the success path the screen finishes, so the error and network paths are the
                // only ones that hide the spinner for this request.
                progress.hide();
            }
        });
    }

    public void saveWithProgress() {
        // saveDevice never shows the spinner itself, so this method pairs the show with the hide
        // done in rollback.
        progress.show();
        saveDevice();
    }

    public void checkUsername() {

        // Trimmed so surrounding spaces cannot create a second entry for the same name; for
        // example "  user1 " is checked and stored as "user1".
        String username = usernameInput.getText().toString().trim();
        // Skip empty names, names already shared and the user's own login
        if(username.isEmpty() || device.getShares().contains(username) || session.getLoginName().equals(username)) {
            return;
        }

        // Shown only after the guards pass, so the early return needs no matching hide.
        progress.show();
        authService.checkUsername(new CheckUsernameRequestVO(username), new AuthenticationRestServiceWrapper.CheckUsernameCallback(){
            @Override
            public void onSuccess(CheckUsernameResponseVO vo) {
                // onUsernameChecked hides the spinner and updates the list in one place.
                onUsernameChecked(vo.getExists());
            }

            @Override
            public void onError(ServiceException error) {
                // A failed lookup is handled like an unknown username, so the user sees the
                // not-found message instead of a generic error.
                onUsernameChecked(false);
            }

            @Override
            public void rollback() {
                progress.hide();
            }
        });
    }

    /**
     * Adds the trimmed text the field holds when the reply arrives, not a name passed in. A known
     * name is only added locally until saveDevice sends the shares.
     */
    public void onUsernameChecked(boolean exists) {

        progress.hide();
        // In both branches the keyboard closes and the field is cleared, ready for the next name.
        if(exists) {
            device.getShares().add(usernameInput.getText().toString().trim());
            sharesList.getAdapter().notifyDataSetChanged();
            inputMethodManager.hideSoftInputFromWindow(usernameInput.getApplicationWindowToken(), 0);
            usernameInput.setText("");
        } else {
            messenger.showError(R.string.device_manager_grants_message_username_not_found);
            inputMethodManager.hideSoftInputFromWindow(usernameInput.getApplicationWindowToken(), 0);
            usernameInput.setText("");
        }
    }

    public void confirmUnbind() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.device_unbind_confirm_title)
                .setMessage(R.string.device_unbind_confirm_message)
                .setPositiveButton(R.string.device_unbind_confirm_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner is shown here, not in unbindDevice, so calling unbindDevice
                        // directly runs without it.
                        progress.show();
                        unbindDevice();
                    }
                })
                .setNegativeButton(R.string.device_unbind_confirm_negative, null)
                .show();
    }

    public void unbindDevice() {

        deviceService.unbindDevice(new UnbindDeviceRequestVO(){{
            setDeviceId(device.getDevice().getId());
        }}, new DeviceRestServiceWrapper.UnbindDeviceCallback(){

            @Override
            public void onSuccess(UnbindDeviceResponseVO response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result code 1 carries no data, unlike the save path's code 2 with the
                        // device.
                        setResult(1);
                        finish();
                    }
                });
            }

            @Override
            public void onError(ServiceException error) {
                rollback();
                // The callback arrives on the background thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messenger.showError("Error");
                    }
                });
            }

            @Override
            public void rollback() {
                progress.hide();
            }
        });
    }
}
