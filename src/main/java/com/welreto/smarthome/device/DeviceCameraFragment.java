/*
 * Shows a device's live camera stream on a SurfaceView and turns presses on the pan, tilt and zoom
 * buttons into PTZ requests. init reads the device argument, picks the streams, applies the layout
 * and registers the surface and touch listeners; it reads the view fields, so they must be
 * assigned before it runs. A stream starts from surfaceCreated, onResume or retryStream through
 * startStream, then fetchStreamUrl asks the REST service for the URL and openStream starts a
 * socket reader thread. That thread fills the shared video and audio queues, which are handed to a
 * StreamDecoder drawing on the surface. The stopped and resumed flags tie these together: onPause
 * sets stopped, which ends the reader loop and keeps the error indicator hidden.
 */
package com.welreto.smarthome.device;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welreto.server.api.mobile.device.message.GetStreamRequestVO;
import com.welreto.server.api.mobile.device.message.GetStreamResponseVO;
import com.welreto.server.api.mobile.device.message.PtzRequestVO;
import com.welreto.server.api.mobile.device.message.PtzResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceFeature;
import com.welreto.server.api.mobile.device.shared.DeviceStreamQuality;
import com.welreto.server.api.mobile.device.shared.DeviceStreamVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.cloudfiles.CloudFileRepository;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class DeviceCameraFragment extends android.support.v4.app.Fragment implements SurfaceHolder.Callback {

	ToastHelper uiHelper;
	CloudFileRepository cloudFileRepository;

	// UI
	SurfaceView surfaceView;
	RelativeLayout cameraContainer;
	View loadingProgressBar;

	View panTiltShape;
	View zoomShape;
	View panUpButton;
	View panDownButton;
	View panRightButton;
	View panLeftButton;
	View zoomInButton;
	View zoomOutButton;
	View errorIndicator;

	// model
	private DeviceVO device;

	// services
	SessionState credentialsProvider;
	DeviceRestServiceWrapper deviceRestService;

	// util
	private ZoomPanTouchHandler zoomPanHandler;
	private SurfaceHolder surfaceHolder;
	/**
	 * Read by the reader thread between payload chunks to end the connection, and by every error
	 * path to decide whether to show the error indicator.
	 */
	private boolean stopped = false;
	/**
	 * Guards against a double start: surfaceCreated and onResume start the stream only while this
	 * is false.
	 */
	private boolean resumed = false;

	// video
	private int streamId = -1;
	/**
	 * Filled by the reader thread with one buffer per complete 0x10 message and drained by the
	 * decoder; the deque is unbounded, so offer never drops a frame.
	 */
	private BlockingQueue<ByteBuffer> videoFrames = new LinkedBlockingDeque<ByteBuffer>();
	private BlockingQueue<ByteBuffer> audioFrames = new LinkedBlockingDeque<ByteBuffer>();
	StreamDecoder videoPlayer = null;
	/**
	 * Used only for the aspect ratio of the layout and the touch handler; mediumStream is the one
	 * actually requested and decoded.
	 */
	DeviceStreamVO highQualityStream;
	DeviceStreamVO mediumStream;
	public String streamUrl;
	public FrameLayout videoContainer;

	/**
	 * Only one zoom direction is held at a time; the latest press replaces the earlier one.
	 */
	private ZoomDirection activeZoomDirection = null;
	enum ZoomDirection {
		IN,
		OUT
	}

	/**
	 * Pan buttons held right now; holding UP and RIGHT together gives a diagonal request.
	 */
	Set<PanTiltDirection> activeDirections = new HashSet<PanTiltDirection>();
	enum PanTiltDirection {
		UP,
		DOWN,
		RIGHT,
		LEFT
	}

	public void init() {
		// UI & features
		device = (DeviceVO) getArguments().getSerializable("device");

		// STREAMS
		if (device.getStreams() != null && device.getStreams().size() > 0) {
			for (DeviceStreamVO stream : device.getStreams()) {
				if (stream.getQuality() == DeviceStreamQuality.MEDIUM) {
					mediumStream = stream;
				}
				if (stream.getQuality() == DeviceStreamQuality.HIGH) {
					highQualityStream = stream;
				}
			}
			// Fallbacks: with streams [LOW, HIGH], mediumStream becomes the LOW stream (the first)
			// and highQualityStream the HIGH one; with no HIGH stream the medium one serves both.
			if (mediumStream == null) {
				mediumStream = device.getStreams().get(0);
			}
			if (highQualityStream == null) {
				highQualityStream = mediumStream;
			}
		}
		if (mediumStream == null) {
			showErrorIndicator();
		} else {
			// The id is 0 when the chosen stream is HIGH quality and 1 otherwise, so a device with
			// only a HIGH stream is requested as 0.
			streamId = mediumStream.getQuality() == DeviceStreamQuality.HIGH ? 0 : 1;
		}

		panTiltShape.setVisibility(device.getDeviceFeatures().contains(DeviceFeature.PAN_TILT) ?
				View.VISIBLE: View.GONE);
		zoomShape.setVisibility(device.getDeviceFeatures().contains(DeviceFeature.ZOOM) ?
				View.VISIBLE: View.GONE);

		// layout
		onConfigurationChanged(getResources().getConfiguration());

		// Registering here lets surfaceCreated start the stream once the surface exists.
		surfaceView.getHolder().addCallback(this);

		// handler
		float aspectRatio =  highQualityStream == null ? 1:
				(highQualityStream.getW() * 1.0f) / highQualityStream.getH();
		// Example: a 1920x1080 high stream gives 1920/1080 ≈ 1.78; with no stream the ratio is 1.
		zoomPanHandler = new ZoomPanTouchHandler(videoContainer, surfaceView, aspectRatio);

		// hooks
		surfaceView.setOnTouchListener(zoomPanHandler);

		// One listener per button; comparing the captured view by identity maps it to its
		// direction.
		for (final View panButton : new View[]{ panUpButton, panDownButton, panRightButton, panLeftButton } ) {
			panButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					PanTiltDirection direction = null;
					if (panButton == panUpButton) {
						direction = PanTiltDirection.UP;
					}
					if (panButton == panDownButton) {
						direction = PanTiltDirection.DOWN;
					}
					if (panButton == panRightButton) {
						direction = PanTiltDirection.RIGHT;
					}
					if (panButton == panLeftButton) {
						direction = PanTiltDirection.LEFT;
					}

					if (direction == null) {
						return false;
					}

					// Only down, up and cancel change the state; moves return false and send
					// nothing, so a request goes out only when the held set changes.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							activeDirections.add(direction);
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							activeDirections.remove(direction);
							break;

						default: return false;
					}
					// Sends a copy because the request may run later on another thread while the
					// live set keeps changing.
					sendPtzRequest(new HashSet<PanTiltDirection>(activeDirections));

					return true;
				}
			});
		}
		for (final View view : new View[]{ zoomInButton, zoomOutButton } ) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ZoomDirection direction = null;
					if (view == zoomInButton) {
						direction = ZoomDirection.IN;
					}
					if (view == zoomOutButton) {
						direction = ZoomDirection.OUT;
					}

					if (direction == null) {
						return false;
					}

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							activeZoomDirection = direction;
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							activeZoomDirection = null;
							break;

						default: return false;
					}
					// On release the direction is null, so the request carries a Z of 0.
					sendZoomRequest(activeZoomDirection);

					return true;
				}
			});
		}
	}
	/**
	 * Clears the paused state and starts unconditionally; it is the click action of the error
	 * indicator.
	 */
	public void retryStream() {
		stopped = false;
		resumed = true;
		startStream();
	}
	public void showLoadingIndicator() {
		loadingProgressBar.setVisibility(View.VISIBLE);
	}
	public void hideLoadingIndicator() {
		// the views may already be released when this runs late
		if (loadingProgressBar != null) {
			loadingProgressBar.setVisibility(View.GONE);
		}
	}
	public void showErrorIndicator() {
		errorIndicator.setVisibility(View.VISIBLE);
	}
	public void hideErrorIndicator() {
		errorIndicator.setVisibility(View.GONE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept for openStream and for restarting in onResume on the same surface.
		surfaceHolder = holder;
		if (!resumed) {
			stopped = false;
			resumed = true;

			startStream();
		}
	}
	public void startStream() {
		Log.d("CamStream", "Request stream " + streamId);
		if (streamId == -1) {
			hideLoadingIndicator();
			showErrorIndicator();
		} else if (!stopped) {
			hideErrorIndicator();
			showLoadingIndicator();

			if (zoomPanHandler != null) {
				zoomPanHandler.reset();
			}

			fetchStreamUrl();
		}
	}
	public void fetchStreamUrl() {
		GetStreamRequestVO request = new GetStreamRequestVO();
		request.setDeviceId(device.getId());
		request.setStreamId(streamId);

		deviceRestService.getStream(request, new DeviceRestServiceWrapper.GetStreamCallback() {
			@Override
			public void onSuccess(GetStreamResponseVO result) {
				streamUrl = result.getStreamUrl();
				URI uri = URI.create(streamUrl);
				streamUrl = "tcp://" + uri.getHost() + ":" + uri.getPort();
				Log.i("CamStream", "REMOTE STREAM URL: " + streamUrl);

				// Runs on the callback's thread, using the surface saved in surfaceCreated.
				openStream(surfaceHolder);
			}

			@Override
			public void onNetworkIssue() {
				if (!stopped) {
					hideLoadingIndicator();
					showErrorIndicator();
				}
			}

			@Override
			public void onError(ServiceException error) {
				if (!stopped) {
					error.printStackTrace();

					hideLoadingIndicator();
					showErrorIndicator();
				}
			}

			@Override
			public void rollback() {

			}
		});
	}
	public void openStream(final SurfaceHolder holder) {

		// decoder
		videoFrames.clear();
		audioFrames.clear();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Raises the reader's priority so frames arrive with little delay.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				Socket streamSocket = null;
				URI uri = URI.create(streamUrl);


				try {
					// prepare network connection
					InetAddress serverAddr = InetAddress.getByName(uri.getHost());
					streamSocket = new Socket(serverAddr, uri.getPort());
					streamSocket.setTcpNoDelay(true);

					DataInputStream is = new DataInputStream(streamSocket.getInputStream());
					OutputStream rawOs = streamSocket.getOutputStream();

					Log.i("CamStream", "Connected to the stream server");

					// video stream fetching
					byte[] bytes = new byte[1024 * 1024];
					DataOutputStream os = new DataOutputStream(new BufferedOutputStream(rawOs));

					// request params
					os.writeByte(0x01); // 1 byte
					os.writeByte(0x01); // 1 byte
					os.writeLong(device.getId()); // 8 bytes
					os.writeInt(streamId); // 4 bytes

					// auth token
					os.writeUTF(credentialsProvider.getAccessToken());
					// Required because the stream is buffered; without it the server would never
					// see the request.
					os.flush();
					Log.i("CamStream", "authenticated");

					// read; 0x10 is a video frame, 0x11 an audio frame
					while (true) {
						// Each message starts with one ignored byte, a type byte and a 4-byte
						// big-endian payload length.
						is.readByte();
						byte messageType = is.readByte();

						// get message length
						int messageLength = is.readInt();
						// The payload must fit the 1 MiB buffer: a length of 2,000,000 or a
						// negative one ends the connection with an IOException.
						if (messageLength < 0 || messageLength > bytes.length) {
							throw new IOException("Invalid message length: " + messageLength);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// read can return fewer bytes than asked, so the loop keeps reading until
						// the whole payload is consumed, checking stopped before each chunk.
						while (messageLength > 0) {
							if (stopped) {
								streamSocket.close();
								return;
							}

							int read = is.read(bytes, 0, messageLength);
							if (read < 0) {
								throw new EOFException("Stream closed in the middle of a message");
							}
							messageLength -= read;

							// Payloads of unknown type are still read off the socket, so the next
							// header starts in the right place.
							if (messageType == 0x10) {
								baos.write(bytes, 0, read);
							} else if (messageType == 0x11) {
								baos.write(bytes, 0, read);
							} else {
								Log.w("CamStream", "Unknown type: " + messageType);
							}
						}

						// A complete message becomes one buffer; a zero-length message skips the
						// read loop and queues an empty buffer.
						if (messageType == 0x10) {
							videoFrames.offer(ByteBuffer.wrap(baos.toByteArray()));
						} else if (messageType == 0x11) {
							audioFrames.offer(ByteBuffer.wrap(baos.toByteArray()));
						} else {
							Log.w("CamStream", "Unknown type: " + messageType);
						}
					}
				} catch (Exception e) {
					// Any exception, including end of stream, ends the thread; the error is shown
					// only if the fragment is not paused.
					if (!stopped) {
						hideLoadingIndicator();
						showErrorIndicator();
					}
					e.printStackTrace();
					if (streamSocket != null) {
						try {
							streamSocket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		}).start();

		// Runs on the calling thread right after the reader starts, stopping any earlier decoder
		// before the new one replaces it.
		if (videoPlayer != null) {
			videoPlayer.stopDecoder();
		}
		// Decoder size and frame rate come from mediumStream, the stream that was requested.
		videoPlayer = new StreamDecoder(holder.getSurface(), videoFrames, audioFrames,  mediumStream.getW(), mediumStream.getH(), mediumStream.getFps());

		// Audio is muted for this one device model.
		if ("P1_NVR_CAMERA".equals(device.getModel())) {
			videoPlayer.setVolume(0.0f);
		}

		// The loading indicator stays until the decoder reports its first frame.
		videoPlayer.setFirstFrameCallback(new Runnable() {
			@Override
			public void run() {
				hideLoadingIndicator();
			}
		});
		videoPlayer.start();
	}
	/**
	 * X and Y stay 0; Z is +1 for IN, -1 for OUT and 0 for null. The callbacks ignore both results
	 * and errors.
	 */
	public void sendZoomRequest(ZoomDirection direction) {
		PtzRequestVO ptzRequest = new PtzRequestVO();
		ptzRequest.setId(device.getId());
		ptzRequest.setY(0.0f);
		ptzRequest.setX(0.0f);
		ptzRequest.setZ(0.0f);

		if (direction == ZoomDirection.IN) {
			ptzRequest.setZ(1.0f);
		} else if (direction == ZoomDirection.OUT) {
			ptzRequest.setZ(-1.0f);
		}

		deviceRestService.ptz(ptzRequest, new DeviceRestServiceWrapper.PtzCallback() {
			@Override
			public void onSuccess(PtzResponseVO result) {
			}

			@Override
			public void rollback() {

			}

			@Override
			public void onError(ServiceException error) {
			}
		});
	}

	/**
	 * Each held direction sets one axis to ±1; if UP and DOWN are both held, whichever the HashSet
	 * yields last sets Y.
	 */
	public void sendPtzRequest(Set<PanTiltDirection> directions) {
		PtzRequestVO ptzRequest = new PtzRequestVO();
		ptzRequest.setId(device.getId());
		ptzRequest.setY(0.0f);
		ptzRequest.setX(0.0f);
		ptzRequest.setZ(0.0f);

		for (PanTiltDirection activeDirection : directions) {
			switch (activeDirection) {
				case UP:
					ptzRequest.setY(1.0f);
					break;
				case DOWN:
					ptzRequest.setY(-1.0f);
					break;
				case RIGHT:
					ptzRequest.setX(1.0f);
					break;
				case LEFT:
					ptzRequest.setX(-1.0f);
					break;
				default:
					break;
			}
		}
		deviceRestService.ptz(ptzRequest, new DeviceRestServiceWrapper.PtzCallback() {
			@Override
			public void onSuccess(PtzResponseVO result) {
			}

			@Override
			public void rollback() {

			}

			@Override
			public void onError(ServiceException error) {
			}
		});
	}
	public android.support.v7.app.AppCompatActivity getAppCompatActivity() {
		return (android.support.v7.app.AppCompatActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();

		// Restarts here only when the surface already exists; otherwise surfaceCreated will start
		// the stream.
		if (surfaceHolder != null) {
			if (!resumed) {
				// restart the stream on the existing surface
				stopped = false;
				resumed = true;

				startStream();
			}
		}
	}
	@Override
	public void onPause() {
		stopped = true; // do not show the error indicator when the socket is closed
		resumed = false;

		// The reader thread notices stopped at its next chunk check and closes its socket.
		if (videoPlayer != null) {
			videoPlayer.stopDecoder();
		}

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape fits the video inside the screen: with a 2000x1000 screen (ratio 2.0) and 4:3
		// video, 1.33 < 2.0, so the width becomes round(1.33 × 1000) = 1333 and the height fills
		// the screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getAppCompatActivity().getSupportActionBar().hide();

			cameraContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			float videoAspectRatio = highQualityStream == null ? 1 :
					(highQualityStream.getW() * 1.0f) / highQualityStream.getH();

			float screenAspectRatio = (size.x * 1.0f) / size.y;

			if (videoAspectRatio > screenAspectRatio) {
				videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						Math.round(size.x / videoAspectRatio)));
			} else {
				videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						Math.round(videoAspectRatio * size.y),
						RelativeLayout.LayoutParams.MATCH_PARENT));
			}

			// The container size changed, so any zoom or pan from the touch handler is reset.
			if (zoomPanHandler != null) {
				zoomPanHandler.reset();
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getAppCompatActivity().getSupportActionBar().show();

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			int screenWidth = size.x;
			int screenHeight = size.y;

			float videoAspectRatio = highQualityStream == null ? 1 :
					(highQualityStream.getW() * 1.0f) / highQualityStream.getH();

			// Height follows the width: a 1080-pixel-wide screen with 16:9 video gives round(1080
			// / 1.78) = 608.
			cameraContainer.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							Math.round(screenWidth / videoAspectRatio)
			));

			// There will be black bars if videoAspectRatio is different, but that's OK
			videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			// reset zoom
			if (zoomPanHandler != null) {
				zoomPanHandler.reset();
			}
		}
	}

	/**
	 * Nothing to do here; the stream is stopped in onPause, not when the surface changes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
