/*
 * Keeps the latest snapshot bytes per device id in memory; a later put for the same id replaces
 * the earlier one, and an unknown id yields null.
 */
package com.welreto.smarthome.d;

import com.welreto.smarthome.common.ByteHolder;

import java.util.HashMap;

public class SnapshotCache {

	private HashMap<Long, ByteHolder> snapshots = new HashMap<Long, ByteHolder>();

	public void putSnapshot(Long deviceId, byte[] snapshot) {
		snapshots.put(deviceId, new ByteHolder(snapshot));
	}

	public byte[] getSnapshot(Long deviceId) {
		ByteHolder snapshotHolder = snapshots.get(deviceId);
		if (snapshotHolder == null) {
			return null;
		}
		return snapshotHolder.getData();
	}

}
