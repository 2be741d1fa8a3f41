/*
 * Measures download speed for one location on the activity's speed thread. For each gateway in the
 * test data it streams a test file and writes a running bits-per-second figure into the matching
 * LocationVo while reading. It keeps the best figure from downloads that reach end of stream. UI
 * refreshes are posted to the activity's main handler. The shared speedTesting flag is polled
 * between reads and between gateways, so a cancel stops the work early.
 */
package com.jaldavan.rocketvpn.activity;

import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.GatewayVo;
import com.jaldavan.rocketvpn.model.LocationVo;
import com.jaldavan.rocketvpn.model.SpeedTestVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Iterator;

class MainActivity$SpeedJob implements Runnable {
	private LocationVo locationVo;
	/**
	 * Best speed over completed downloads, in bits per second; it stays 0 when no download
	 * completes.
	 */
	private double maxSpeed;
	private SpeedTestVo speedTestVo;
	final MainActivity mainActivity;

	/**
	 * Resolves the test's location to the equal element already in the activity's list, so speeds
	 * land on the object the adapter draws; with no match, locationVo stays null and run does
	 * nothing.
	 */
	public MainActivity$SpeedJob(MainActivity activity,
			SpeedTestVo speedTestVo) {
		this.mainActivity = activity;
		this.maxSpeed = 0.0D;
		this.speedTestVo = speedTestVo;
		LocationVo vo = speedTestVo.getLocationVo();
		int index = activity.locationList.indexOf(vo);
		if (index != -1)
			this.locationVo = activity.locationList.get(index);
	}

	private void closeStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getSpeed(InputStream inputStream, final LocationVo locationVo)
			throws IOException {
		long start = Calendar.getInstance().getTimeInMillis();
		long total = 0L;
		double currentSpeed = 0.0D;
		byte[] buf = new byte[2048];
		boolean complete = false;
		while (true) {
			int length = inputStream.read(buf);
			if (length == -1) {
				complete = true;
				break;
			}
			// Checked after each read, so a cancel leaves the loop with complete still false and
			// this gateway's figure is not counted.
			if (!this.mainActivity.speedTesting) {
				break;
			}
			total += length;
			long now = Calendar.getInstance().getTimeInMillis();
			// Two reads within the same millisecond would divide by zero, so the live figure
			// updates only once time has passed.
			if (now > start) {
				// Bytes become bits and milliseconds become seconds: 250,000 bytes after 500 ms
				// gives 250000 * 8 * 1000 / 500 = 4,000,000 bits per second.
				currentSpeed = total * 8.0D * 1000.0D / (now - start);
				locationVo.setSpeed(currentSpeed);
				updateUI();
			}
		}
		// only a fully downloaded test counts towards the best speed
		if ((complete) && (currentSpeed > this.maxSpeed)) {
			this.maxSpeed = currentSpeed;
			return;
		}

	}

	/**
	 * Posted to the main handler because it touches the list view and adapter; the position
	 * scrolled to is one past the element's index.
	 */
	private void scrollTo(final LocationVo locationVo) {
		this.mainActivity.handler.post(new Runnable() {
			public void run() {
				int index = mainActivity.locationList.indexOf(locationVo);
				if (index != -1) {
					mainActivity.listLocation.smoothScrollToPosition(index + 1);
				}
				mainActivity.locationAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Called for every chunk read, and each call posts its own adapter refresh to the main thread.
	 */
	private void updateUI() {
		this.mainActivity.handler.post(new Runnable() {
			public void run() {
				mainActivity.locationAdapter.notifyDataSetChanged();
			}
		});
	}

	public void run() {
		if ((this.mainActivity.speedTesting) && (this.locationVo != null)) {
			this.locationVo.setSpeedTest(true);
			scrollTo(this.locationVo);
			try {
				Iterator<GatewayVo> itGateway = this.speedTestVo.getGatewayVos()
						.iterator();
				while (itGateway.hasNext()) {
					GatewayVo gatewayVo = itGateway.next();
					// Once testing is cancelled, the remaining gateways are skipped without a
					// request.
					if (this.mainActivity.speedTesting) {
						ApiRequest apiRequest = new ApiRequest();
						apiRequest.addGateway(gatewayVo.getIp());
						apiRequest.setPath("/api/speedTest.file");
						InputStream inputStream = ApiUtil
								.getSpeedTestStreamRaw(apiRequest);
						if (inputStream != null) {
							try {
								getSpeed(inputStream, this.locationVo);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								closeStream(inputStream);
							}
						}
					}
				}
			} finally {
				// Replaces the last live reading with the best completed one, or 0 if no gateway
				// finished, and does so even when a request throws.
				this.locationVo.setSpeed(this.maxSpeed);
				this.locationVo.setSpeedTest(false);
			}
		}
	}
}
