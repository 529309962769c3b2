/*
 * List row for one cloud file. bind stores the file, shows a placeholder image and the file name,
 * then asks for the thumbnail. loadThumbnail fetches the bytes at the thumbnail URL through
 * downloadBytes and passes anything longer than 100 bytes to setImage for decoding. The view and
 * service fields are package-visible and are assigned by a subclass, so they must be set before
 * bind runs.
 */
package com.welreto.smarthome.cloudfiles;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.cloud.shared.CloudFileVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.smarthome.d.SnapshotCache;
import com.zigberg.smarthome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudFileItemView extends LinearLayout {

    TextView nameView;

    TextView descriptionView;

    ImageView thumbnailView;

    SnapshotCache imageRepository;

    DeviceRestServiceWrapper deviceService;

    private CloudFileVO file;

    public CloudFileItemView(Context context) {
        super(context);
    }

    // Payloads of 100 bytes or less are not treated as an image.
    public void loadThumbnail() {
        byte[] imageData = downloadBytes(file.getThumbnailUrl());

        if(imageData != null && imageData.length > 100)
            setImage(imageData);

    }

    public void bind(CloudFileVO file) {
        this.file = file;

        // The placeholder stays in place if the download fails or returns too few bytes.
        thumbnailView.setImageResource(R.drawable.camera_thumbnail_no_image);

        nameView.setText(file.getName());

        loadThumbnail();
    }

    /**
     * Blocks the calling thread. Returns the whole response body, or null on any IOException (a
     * malformed URL, or a connection or read failure); the connection is disconnected in every
     * case.
     */
    public byte[] downloadBytes(String url) {
        HttpURLConnection connection = null;
        try {
            URL address = new URL(url);
            connection = (HttpURLConnection) address.openConnection();

            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            int bytesRead = 0;

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 16384-byte chunks. For example, a 40000-byte body arrives in reads of at
            // most 16384, 16384 and 7232 bytes, and each read appends only bytesRead bytes.
            byte [] buffer = new byte[16384];
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                bytes.write(buffer, 0, bytesRead);
            }
            bytes.flush();
            return bytes.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (connection != null) connection.disconnect();
        }
    }

    public void setImage(byte []imageData) {
        // decodeByteArray returns null for bytes it cannot decode, and a null bitmap leaves the
        // thumbnail empty.
        thumbnailView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
    }

}
