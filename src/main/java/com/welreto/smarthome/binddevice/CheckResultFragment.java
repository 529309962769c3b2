package com.welreto.smarthome.binddevice;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.message.BindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.BindDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.CheckDeviceForBindingRequestVO;
import com.welreto.server.api.mobile.device.message.CheckDeviceForBindingResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.CheckedDeviceStatus;
import com.welreto.smarthome.DeviceBindingActivity;
import com.welreto.smarthome.ScanDeviceActivity;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.zigberg.smarthome.R;

/**
 * This {@link android.support.v4.app.Fragment} fragment is responsible to interact with user for deciding what next after
 * reading code.
 *
 * It asks service to check the device based on read serial number (QR scan result) and depending - displays appropriate
 * options to the user:
 *  - navigate to check network connection if available;
 *  - navigate to configure the device if available;
 *  - navigate to binding device to account if available (closing the activity on success).
 */
public class CheckResultFragment extends android.support.v4.app.Fragment {

    /**
     * The progress overlay is shown while a request is running and hidden when it finishes or
     * rolls back. It is set by the wrapper's injectFields, not in this class.
     */
    VisibilityToggle progressDialog;

    ToastHelper messenger;

    DeviceRestServiceWrapper deviceService;

    /**
     * These view fields are bound by the wrapper once the view exists and are set back to null in
     * its onDestroyView(), so they are usable only while the view is alive.
     */
    TextView deviceText;

    TextView statusText;

    Button bindButton;

    Button configureButton;

    Button scanAgainButton;

    Button networkCheckButton;

    Button reconfigureButton;

    Button closeButton;

    ImageView qrImage;

    /**
     * This method updates button state (hidden/visible and style) depending on status.
     * Note, this method updates button style only to reflect primary
     * and secondary options (color and border).
     *
     * @param button button to update
     * @param state primary (true), secondary (false) or hidden (null) button
     */
    private void setButtonState(Button button, Boolean state){
        // null removes the button from the layout (GONE), true gives the primary style and false
        // the secondary style. Visibility is always set, so a button hidden earlier shows again
        // when given a style.
        if (state == null){
            button.setVisibility(View.GONE);
        } else if (state) {
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.button_selector);
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.button_secondary_selector);
            button.setTextColor(getResources().getColor(R.color.colorSecondaryButtonText));
        }
    }

    /**
     * Resets views in initial state to prepare for checking.
     */
    private void resetViews(){
        // The progress overlay stays up until showCheckResult, a failed bind or a rollback hides
        // it.
        progressDialog.show();

        bindButton.setVisibility(View.GONE);
        deviceText.setVisibility(View.GONE);
        // INVISIBLE, not GONE, keeps the status line's space so the layout does not jump when the
        // result text arrives.
        statusText.setVisibility(View.INVISIBLE);

        qrImage.setImageResource(R.drawable.qr_read_loading);
    }

    /**
     * @return main activity instance as {@link DeviceBindingActivity}
     */
    public DeviceBindingActivity getMainActivity() {
        return (DeviceBindingActivity)getActivity();
    }

    /**
     * The wrapper calls this after all views are bound, because resetViews touches them. The
     * serial number is read from the main activity each time, so it reflects any value stored by
     * an earlier check.
     */
    public void retryCheck() {
        resetViews();
        checkDevice(getMainActivity().getSerialNumber());
    }

    /**
     * Request code 1 marks the scan result. ScanPromptFragment uses the same code, so keep the two
     * in step.
     */
    public void startScan(){
        // request code 1: scan result
        Intent scanIntent = new Intent(getActivity(), ScanDeviceActivity.class);
        startActivityForResult(scanIntent, 1);
    }

    /**
     * Reconfiguring opens the same network details screen as the configure button.
     */
    public void onReconfigure() {
        // just reuse the same navigation
        navigateToNetworkDetails();
    }

    /**
     * This does the same as retryCheck: it resets the views and checks the stored serial number
     * again.
     */
    public void onCheckNetwork() {
        // refresh everything
        resetViews();
        checkDevice(getMainActivity().getSerialNumber());
    }

    /**
     * This method should be called on UI thread only.
     * It requests ui update and shows result to a user.
     *
     */
    public void showCheckResult(String serialNumber, boolean success, CheckedDeviceStatus status, Boolean configurable) {
        // Blank text clears any message left from an earlier check before the line is made
        // visible. Every status case below sets its own text.
        statusText.setText("   ");
        statusText.setVisibility(View.VISIBLE);

        Log.i("HubApp","check result: " + status);
        if (success) {
            qrImage.setImageResource(R.drawable.qr_read_success);
            deviceText.setVisibility(View.VISIBLE);
            deviceText.setText(serialNumber);

            // reset all buttons
            setButtonState(bindButton, null);
            setButtonState(reconfigureButton, null);
            setButtonState(configureButton, null);
            setButtonState(scanAgainButton, null);
            setButtonState(networkCheckButton, null);

            // set buttons state and text according to status
            switch (status){
                // Bind is the primary action. A configurable device also gets reconfigure as a
                // secondary option.
                case ONLINE:
                {
                    statusText.setText(R.string.bind_device_check_result_online);
                    if (configurable){
                        // configurable - offer binding, and reconfiguration also
                        setButtonState(bindButton, true);
                        setButtonState(reconfigureButton, false);
                    } else {
                        // non-configurable, since online - nothing to do, just bind
                        setButtonState(bindButton, true);
                    }

                    break;
                }
                // An offline device cannot be bound from here, so no bind button is offered, only
                // configuration or a network check.
                case OFFLINE:
                {
                    if (configurable){
                        // configurable - configuration as priority option
                        statusText.setText(R.string.bind_device_check_result_offline_configurable);
                        setButtonState(configureButton, true);
                    } else {
                        // non-configurable, since offline - network check as priority option
                        statusText.setText(R.string.bind_device_check_result_offline_non_configurable);
                        setButtonState(networkCheckButton, true);
                    }

                    break;
                }
                // The device is already bound, so the only options are closing and, as a secondary
                // option, reconfiguring.
                case ALREADY_ADDED:
                {
                    // already added
                    statusText.setText(R.string.bind_device_check_result_already_added);
                    setButtonState(closeButton, true);
                    setButtonState(reconfigureButton, false);
                    break;
                }
                case ALREADY_ADDED_TO_ANOTHER_ACCOUNT:
                {
                    // already added to another account
                    statusText.setText(R.string.bind_device_check_result_already_added_to_another_acc);
                    setButtonState(closeButton, true);
                    break;
                }
                case INVALID_QR_CODE:
                {
                    // invalid qr code
                    statusText.setText(R.string.bind_device_check_result_invalid_qr_code);
                    setButtonState(scanAgainButton, true);
                    break;
                }
                case UNKNOWN:
                {
                    if (configurable){
                        // configurable - offer configuration
                        statusText.setText(R.string.bind_device_check_result_unknown_configurable);
                        setButtonState(configureButton, true);

                    } else {
                        // non-configurable, unknown - network check as priority option
                        statusText.setText(R.string.bind_device_check_result_unknown_non_configurable);
                        setButtonState(networkCheckButton, true);
                    }
                    break;
                }
            }

        } else {
            // failed to read - tell about it
            qrImage.setImageResource(R.drawable.qr_read_failed);
            deviceText.setVisibility(View.GONE);

            statusText.setText(R.string.bind_device_check_result_failed_to_read);
            bindButton.setVisibility(View.GONE);
            configureButton.setVisibility(View.GONE);
        }
        // The overlay is hidden on both the success path and the failure path.
        progressDialog.hide();
    }

    /**
     * This methods is called when bind request to server complete.
     * It will run on UI thread, hence it is safe to change the UI here
     */
    public void onBindResult(boolean success, boolean configure) {
        // A true configure value leads to network configuration instead of finishing.
        // onBindClicked always passes false.
        if (success){
            if (configure) {
                // navigate user to the next screen
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.bind_device_fragment, NetworkDetailsFragment
                        .createBuilder()
                        .build())
                        .commit();
            } else {
                // success bind
                messenger.showInfo(getString(R.string.bind_device_bind_success));

                // inform the main activity, and close it:
                Intent data = new Intent();
                data.putExtra("success", true);
                // Result code 200 plus the extra "success" = true is the same pair
                // ConfiguredDoneFragment sets, so keep them in step.
                getActivity().setResult(200, data);
                getActivity().finish();
            }

        } else {
            // tell about the error and hide the progress dialog
            messenger.showInfo(getString(R.string.bind_device_bind_error));
            // The overlay is hidden only on failure, so the user can press bind again. On success
            // the activity finishes or the screen changes.
            progressDialog.hide();
        }
    }

    /**
     * This opens the network details screen in the bind_device_fragment container with the
     * slide_in_right / slide_out_right animations.
     */
    public void navigateToNetworkDetails() {
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.bind_device_fragment, NetworkDetailsFragment
                .createBuilder()
                .build())
                .commit();
    }

    public void onBindClicked() {
        // The overlay is shown before the request, and onBindResult or rollback hides it.
        progressDialog.show();
        bindDevice(false);
    }

    public void finishActivity(){
        getActivity().finish();
    }


    /**
     * The wrapper runs this off the caller through its own task. Results come back through
     * showCheckResult, whose wrapper override queues the UI work.
     */
    public void checkDevice(String serialNumber) {
        // issue the check request
        deviceService.checkDeviceForBinding(
                new CheckDeviceForBindingRequestVO(serialNumber),
                new DeviceRestServiceWrapper.CheckDeviceForBindingCallback() {
                    @Override
                    public void onError(ServiceException exception) {
                        // skip if the fragment was detached during processing
                        if (getActivity() != null)
                            showCheckResult(null, false, null, null);
                    }

                    @Override
                    public void onSuccess(CheckDeviceForBindingResponseVO response) {

                        // skip if the fragment was detached during processing
                        if (getActivity() != null) {
                            // The serial number returned by the server replaces the scanned one on
                            // the activity, so a later bind or re-check uses the server's value.
                            getMainActivity().setSerialNumber(response.getSerialNumber());
                            showCheckResult(response.getSerialNumber(), true, response.getStatus(), response.getConfigurable());
                        }
                    }

                    @Override
                    public void rollback() {
                        // hide dialog
                        progressDialog.hide();
                    }
                });
    }

    /**
     * The serial number sent is the one last stored on the activity, which a successful check
     * overwrites. The device name is always "General camera".
     */
    public void bindDevice(final boolean configure) {

        // issue the bind request
        deviceService.bindDevice(
                new BindDeviceRequestVO(getMainActivity().getSerialNumber(), "General camera"),
                new DeviceRestServiceWrapper.BindDeviceCallback() {
                    @Override
                    public void onError(ServiceException exception) {
                        // skip if the fragment was detached during processing
                        if (getActivity() != null)
                            onBindResult(false, configure);
                    }

                    @Override
                    public void onSuccess(BindDeviceResponseVO response) {
                        if (getActivity() != null)
                            onBindResult(true, configure);
                    }

                    @Override
                    public void rollback() {
                        progressDialog.hide();
                    }
                });
    }
}
