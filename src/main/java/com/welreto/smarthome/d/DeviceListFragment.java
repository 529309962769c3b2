/*
 * Shows the user's devices in a swipe-refresh list backed by the shared DeviceStore.
 * refreshDevices turns the spinner on and calls loadDevices. Its callback replaces the store's
 * contents with the server list and calls updateViews to redraw the adapter, stop the spinner and
 * toggle the empty message. Adapter rows are DeviceItemViews that are reused and rebound per
 * position. The view and service fields are not set here, so they must be filled before setUpList
 * runs.
 */
package com.welreto.smarthome.d;

import android.content.Intent;
import android.os.Build;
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
import com.welreto.server.api.mobile.device.shared.NetworkConnectionStatus;
import com.welreto.smarthome.BindDeviceActivity_;
import com.welreto.smarthome.DeviceWrapperActivity_;
import com.welreto.smarthome.MainActivity;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.zigberg.smarthome.R;

public class DeviceListFragment extends Fragment {

	/* ui components */

	ListView listView;

	SwipeRefreshLayout swipeRefresh;

	TextView emptyView;

	/* services */

	ToastHelper toastHelper;

	/**
	 * The adapter reads this list on every call, and loadDevices changes it in place.
	 */
	DeviceStore deviceStore;

	SessionState session;

	DeviceRestServiceWrapper service;

	public void loadDevices() {
		service.getDevices(new GetDevicesRequestVO(), new DeviceRestServiceWrapper.GetDevicesCallback() {

			@Override
			public void onSuccess(GetDevicesResponseVO response) {
				// The store is replaced wholesale by the server list; the adapter reads the store
				// directly, so notifying it picks up the new list.
				deviceStore.getDevices().clear();
				deviceStore.getDevices().addAll(response.getDevices());
				updateViews();
			}

			@Override
			public void onError(ServiceException exception) {
				// Errors are only logged and then handled like a rollback, so the spinner stops.
				Log.e("WelreTo", "error");
				rollback();
			}

			@Override
			public void rollback() {
				// Skips the reset when getActivity() returns null; setRefreshing touches a view, so it goes
				// through runOnUiThread.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (swipeRefresh != null) {
								swipeRefresh.setRefreshing(false);
							}
						}
					});
				}

			}
		});
	}

	public void startAddDevice() {
		showBindDevice();
	}

	public MainActivity getHomeActivity() {
		return (MainActivity) getActivity();
	}

	/* lifecycle methods */

	public void setUpList() {

		// disable swipe-to-refresh: do it manually instead
		swipeRefresh.setDistanceToTriggerSync(99999);

		// show the screen title
		getHomeActivity().getSupportActionBar().setTitle(R.string.devices_activity_title);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDevices();
			}
		});

		refreshDevices();

		listView.setAdapter(new BaseAdapter() {

			public DeviceVO getDevice(int pos) {
				return deviceStore.getDevices().get(pos);
			}
			
			@Override
			public int getCount() {
				return deviceStore.getDevices().size();
			}

			@Override
			public Object getItem(int pos) {
				return getDevice(pos);
			}

			@Override
			public long getItemId(int pos) {
				// Positions double as ids, so an id does not stay with a device when the list
				// changes.
				return pos;
			}

			/**
			 * Reuses an existing item view if there is one; otherwise creates a
			 * {@link DeviceItemViewImpl} instance, then binds the device to it.
			 */
			@Override
			public View getView(int pos, View view, ViewGroup parent) {

				DeviceVO device = getDevice(pos);

				BaseDeviceItemView deviceView;

				// A null view means the list has nothing to recycle; otherwise the recycled row is
				// taken to be a BaseDeviceItemView, since this adapter creates no other kind.
				if (view == null) {
					deviceView = DeviceItemViewImpl.create(getContext());
				} else {
					deviceView = (BaseDeviceItemView) view;
				}

				deviceView.bind(getDevice(pos));

				// setClipToOutline needs API 21, so on older systems the row's first child keeps
				// its own background.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					deviceView.getChildAt(0).setBackgroundResource(R.drawable.devices_list_item_background);
					deviceView.getChildAt(0).setClipToOutline(true);
				}

				return deviceView;
			}
		});

	}

	public void onRefreshRequested() {
		refreshDevices();
	}

	public void showBindDevice() {
		// Uses request code 200, and the result comes back through onActivityResult.
		BindDeviceActivity_.intentForFragment(this).startForResult(200);
	}

	public void updateViews() {
		// Returns early when the views are gone, e.g. after onDestroyView nulls them, so a late
		// response only updates the store.
		if (listView == null || swipeRefresh == null || emptyView == null) {
			return;
		}
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		swipeRefresh.setRefreshing(false);
		int visibility;
		if (!deviceStore.getDevices().isEmpty()) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		emptyView.setVisibility(visibility);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 reloads from the server; any other result only redraws from the store as
		// it stands.
		if (resultCode == 200) {
			refreshDevices();
		} else {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			emptyView.setVisibility(deviceStore.getDevices().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	public void openDevice(DeviceVO device) {
		// Only online devices open, and taps on any other device do nothing.
		if (device.getStatus() == NetworkConnectionStatus.ONLINE) {
			DeviceWrapperActivity_.intentForFragment(this).extra("device", device).startForResult(0);
			// Applies the slide animation to the activity transition just started.
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	public void refreshDevices() {
		// While swipeRefresh.isRefreshing() is true, no second load starts; the spinner is switched on before
		// the request goes out.
		if (!swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(true);
			loadDevices();
		}
	}

	// keeps the default fragment behaviour
	@Override
	public void onResume() {
		super.onResume();
	}

}
