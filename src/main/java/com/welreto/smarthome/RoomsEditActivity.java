/*
 * Lists the rooms held by the shared rooms repository and binds each row together with this
 * activity. refreshRooms shows the refresher and asks the repository to reload devices by rooms.
 * On success reloadList redraws the list; on failure the refresher is hidden and a general error
 * is shown. The adapter reads roomStore.getRooms() on each access, so a redraw after a reload
 * shows the new rooms. Closing plays the right-slide transition.
 */
package com.welreto.smarthome;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.DividerDecoration;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ItemViewHolder;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.rooms.RoomsRepository;
import com.welreto.smarthome.roomedit.RoomEditItemView;
import com.welreto.smarthome.roomedit.RoomEditItemViewImpl;
import com.zigberg.smarthome.R;

import java.util.List;

public class RoomsEditActivity extends AppCompatActivity {

    RecyclerView roomList;
    /**
     * Shown while a reload is running. It is public, so code outside this class can reach it.
     */
    public VisibilityToggle refresher;

    ToastHelper notifier;

    SessionState sessionStore;

    RoomsRepository roomStore;

    RoomRestServiceWrapper roomService;

    DeviceRestServiceWrapper deviceService;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }

    public void closeScreen() {
        finish();
    }

    public void setupList() {
        getSupportActionBar().setTitle(R.string.rooms_edit_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A span count of 1 gives a single-column list.
        roomList.setLayoutManager(new GridLayoutManager(this, 1));
        roomList.addItemDecoration(new DividerDecoration(this));
        roomList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) { }
        });
        roomList.setAdapter(new BaseListAdapter<RoomVO, RoomEditItemView>() {

            @Override
            protected List<RoomVO> getItems() {
                // Read on every access, so rows follow the repository's current room list rather
                // than a copy.
                return roomStore.getRooms();
            }

            @Override
            protected RoomEditItemView createView(ViewGroup parent, int viewType) {
                return RoomEditItemViewImpl.create(getApplicationContext());
            }

            @Override
            public void onBindViewHolder(ItemViewHolder<RoomEditItemView> holder, int position) {
                // Each row receives both its room and this activity.
                holder.getView().bind(getItems().get(position), RoomsEditActivity.this);
            }
        });

        ItemClickSupport.attach(roomList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {

            }
        });
    }

    /**
     * The refresher is hidden by reloadList when the load succeeds, and by onError or rollback
     * when it fails.
     */
    public void refreshRooms() {
        refresher.show();

        roomStore.loadDevicesByRooms(new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
            @Override
            public void onError(ServiceException exception) {
                // Hides the refresher first, then posts the error message to the UI thread.
                rollback();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.showError(R.string.error_message_general);
                    }
                });
            }

            @Override
            public void onSuccess(GetDevicesByRoomsResponseVO responseVO) {
                // Redraws every row and hides the refresher.
                reloadList();
            }

            @Override
            public void rollback() {
                refresher.hide();
            }
        });
    }

    public void reloadList() {
        // Redraws every row, because the reload does not report which rooms changed.
        roomList.getAdapter().notifyDataSetChanged();
        refresher.hide();
    }
}
