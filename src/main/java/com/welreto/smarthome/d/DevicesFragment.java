/*
 * Concrete DeviceListFragment that supplies its fields and threading. onCreate makes its own
 * notifier current, injects the services and enables the options menu. onCreateView inflates the
 * layout, and onViewCreated fires onViewChanged, which binds the list, spinner, empty text and
 * click handlers before calling setUpList. Network loads run on a background executor, while
 * refreshDevices and updateViews are posted to the UI thread. onDestroyView clears the view fields
 * so late callbacks skip drawing.
 */
package com.welreto.smarthome.d;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DevicesFragment extends DeviceListFragment implements HasViews, OnViewChangedListener {

	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

	public static DevicesFragment.Builder builder() {
		return new DevicesFragment.Builder();
	}

	/**
	 * The services come from their factory calls; this must run before super.onCreate so the fields
	 * are set when the lifecycle continues.
	 */
	private void init(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		toastHelper = ContextToastHelper.create(getActivity());
		// The same AppDeviceStore comes back each time, so the device list outlives this fragment.
		deviceStore = AppDeviceStore.getInstance(getActivity());
		session = AppSession.getInstance(getActivity());
		service = DeviceRestServiceWrapper_.getInstance_(getActivity());
		setHasOptionsMenu(true);
	}

	@Override
	public void updateViews() {
		// Posted to the UI thread because the success callback of loadDevices runs from the
		// background task.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DevicesFragment.super.updateViews();
			}
		}, 0L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inherited onCreateView returns null, so the layout is inflated here.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_devices, container, false);
		}
		return contentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.devices_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come after contentView is set, because internalFindViewById reads contentView.
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		listView = (ListView) hasViews.internalFindViewById(R.id.devices_list);
		swipeRefresh = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.devices_swipe_refresh);
		emptyView = (TextView) hasViews.internalFindViewById(R.id.no_devices);
		View addButton = hasViews.internalFindViewById(R.id.devices_floating_add_button);
		// Each listener is set only when its view exists in the layout.
		if (addButton != null) {
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startAddDevice();
				}
			});
		}
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's getItem returns the DeviceVO at that position.
					openDevice((DeviceVO) parent.getAdapter().getItem(position));
				}
			});
		}
		// Runs last, after all the fields it uses are set.
		setUpList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// The refresh and add items are handled here; every other item goes to the default
		// handling.
		if (itemId == R.id.menu_item_refresh) {
			onRefreshRequested();
		} else if (itemId == R.id.menu_item_add) {
			showBindDevice();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void refreshDevices() {
		// Posted so that the spinner check and the spinner change both happen on the UI thread,
		// whatever thread calls this.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DevicesFragment.super.refreshDevices();
			}
		}, 0L);
	}

	@Override
	public void loadDevices() {
		// The load runs off the UI thread, and any throwable goes to the default
		// uncaught-exception handler rather than staying inside the executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DevicesFragment.super.loadDevices();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this fragment's notifier current so the registration in init attaches to it; the
		// previous notifier is restored after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling these makes updateViews return early for responses that arrive after the view is
		// gone.
		contentView = null;
		listView = null;
		swipeRefresh = null;
		emptyView = null;
	}

	public static class Builder extends FragmentBuilder<DevicesFragment.Builder, DeviceListFragment> {
		/**
		 * Attaches the arguments collected by the builder before returning the fragment.
		 */
		public DeviceListFragment build() {
			DevicesFragment fragment = new DevicesFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}

}
