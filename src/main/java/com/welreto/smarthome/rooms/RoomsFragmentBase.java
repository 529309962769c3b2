/*
 * Rooms grid logic. setupViews sets up the refresh layout, the title, a two-column grid with
 * spacing, the adapter and tap handling, and starts a load. Loads go through the shared
 * repository: success stops the spinner and redraws from the repository's new list, while errors
 * only stop the spinner. The edit and add screens are opened for result, and a RESULT_OK return
 * triggers another refresh.
 */
package com.welreto.smarthome.rooms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.MainActivity;
import com.welreto.smarthome.NewRoomActivity_;
import com.welreto.smarthome.RoomActivity_;
import com.welreto.smarthome.RoomsEditActivity_;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;

public class RoomsFragmentBase extends Fragment{

    /**
     * Assigned by the subclass's view callback and set to null in its onDestroyView, as is
     * refreshLayout.
     */
    RecyclerView recyclerView;

    SwipeRefreshLayout refreshLayout;

    /**
     * Reads its rows from repository, so notifying it after a load is enough to show new rooms.
     */
    RoomsAdapter adapter;

    DeviceRestServiceWrapper deviceService;

    RoomRestServiceWrapper roomService;

    RoomsRepository repository;

    SessionState preferences;

    /**
     * Throws ClassCastException if getActivity() is not a MainActivity.
     */
    public MainActivity getHostActivity() {
        return (MainActivity) getActivity();
    }

     public void setupViews() {
        // A pull distance of 99999 pixels is far beyond a normal drag, so the spinner is driven by
        // startRefresh and setRefreshing rather than by the user's pull.
        refreshLayout.setDistanceToTriggerSync(99999);
        getHostActivity().getSupportActionBar().setTitle(R.string.rooms_activity_title);
        startRefresh();

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        //set space between rooms
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                // Recomputed on each call from the display density. Example: 5 dp at density 2.0
                // gives 10 px on every side, so neighbouring tiles sit 20 px apart and the grid
                // edge gets 10 px.
                int spacing = Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP
                                , 5
                                , metrics));

                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
                outRect.top = spacing;

            }
        });

        recyclerView.setAdapter(adapter);

        ItemClickSupport.attach(recyclerView).setOnItemClickListener(
            new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    RoomVO room = (RoomVO) adapter.getItem(position);
                    // The tapped room's id goes to RoomActivity as the "roomId" extra.
                    RoomActivity_.intent(getActivity()).extra("roomId",
                                                    room.getId()).start();
                    // overridePendingTransition must follow the start call directly to apply to
                    // that transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                }
            });

        loadRooms();
    }

    public void startRefresh() {
        // Shows the spinner. onRoomsLoaded hides it on success and rollback hides it on error.
        refreshLayout.setRefreshing(true);

        loadRooms();
    }

    public void loadRooms(){
        // RoomsRepository swaps in its new lists before calling onSuccess, so onRoomsLoaded
        // already sees the new rooms.
        repository.loadDevicesByRooms(
                new RoomRestServiceWrapper.GetDevicesByRoomsCallback() {
                  @Override
                  public void onSuccess(GetDevicesByRoomsResponseVO response) {
                      onRoomsLoaded();
                  }

                  @Override
                  public void onError(ServiceException error) { rollback(); }

                  @Override
                  public void rollback() {
                      // rollback may arrive off the UI thread and after the fragment has left its
                      // activity, so the spinner is stopped through the UI thread executor.
                      // refreshLayout is null once RoomsFragment.onDestroyView has run.
                      UiThreadExecutor.runTask("", new Runnable() {
                          @Override
                          public void run() {
                              if(refreshLayout!=null)
                              {
                                  refreshLayout.setRefreshing(false);
                              }
                          }
                      }, 0L);
                 }
                }
        );
    }

     public void onRoomsLoaded(){
        // Skips the update when the view was destroyed before the load finished. The repository
        // still holds the new rooms, and onResume redraws them.
        if(refreshLayout!=null && adapter!=null) {
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reloads, and the request code is not checked, so a successful return from
        // either the edit or the add screen counts.
        if(resultCode == Activity.RESULT_OK){
            startRefresh();
        }
    }


    public void openEditRooms() {
        // Request code 1 is shared with openAddRoom, and onActivityResult does not tell the two
        // apart.
        RoomsEditActivity_.fragmentIntent(this).startForResult(1);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void openAddRoom() {
        NewRoomActivity_.fragmentIntent(this).startForResult(1);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the repository's current list when the screen returns, picking up a load
        // that finished while the view was not showing. recyclerView must already be set, as it is
        // after onViewCreated.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
