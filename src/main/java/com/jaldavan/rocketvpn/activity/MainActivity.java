/*
 * Runs the main screen of the VPN client: it requires a stored user, lists server locations,
 * drives the connect button from a bound VpnStateService, runs speed tests and handles
 * subscription purchases. The location list comes from the Config cache in onCreate and is then
 * refreshed from the API, with mergeLocation refilling one synchronized list in place. That list
 * and the speedTesting flag are shared with SpeedJob tasks on a dedicated HandlerThread, which
 * post their UI work back through the main-thread handler. checkUserVo decides between the login
 * screen, the loading view and the list, and many API and purchase callbacks end by calling it
 * again. Purchases go through IabHelper and then the server's subscribe endpoint, with a retry
 * dialog on failure.
 */
package com.jaldavan.rocketvpn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.activity.adapter.DrawerAdapter;
import com.jaldavan.rocketvpn.activity.adapter.LocationAdapter;
import com.jaldavan.rocketvpn.activity.adapter.LocationListener;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.billing.IabHelper;
import com.jaldavan.rocketvpn.billing.IabResult;
import com.jaldavan.rocketvpn.billing.Inventory;
import com.jaldavan.rocketvpn.billing.Purchase;
import com.jaldavan.rocketvpn.logic.CharonVpnService;
import com.jaldavan.rocketvpn.logic.VpnStateService;
import com.jaldavan.rocketvpn.logic.VpnStateService.State;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.LocationVo;
import com.jaldavan.rocketvpn.model.SpeedTestVo;
import com.jaldavan.rocketvpn.model.SpeedTestWrapper;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.model.VersionWrapper;
import com.jaldavan.rocketvpn.util.Connectivity;
import com.jaldavan.rocketvpn.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the subscription flow
	 * passes 102 as a literal rather than through SUBSCRIBE_CODE.
	 */
	public static final int PREPARE_VPN_CODE = 103;
	private static final String SKU = "rocketvpn_month";
	public static final int SUBSCRIBE_CODE = 102;
	public static final int SUPPORT_CODE = 104;
	public static final int SUPPORT_FROM_SUBSCRIBE_CODE = 105;
	private static final String pubkey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Set to this in onCreate and null until then; the listeners and callbacks built in the
	 * constructor use it for toasts and dialogs.
	 */
	Activity activity;
	private ImageButton btnConnect;
	private Button btnSpeedCancel;
	private Button btnSpeedTest;
	private Button btnSubscribe;
	Config config;
	private LinearLayout contentWrap;
	private LinearLayout footer;
	ImageView imgActionFlag;
	ListView listLocation;
	ProgressDialog loadingDialog;
	private LinearLayout loadingWrap;
	LocationAdapter locationAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	IabHelper mHelper;
	VpnStateService mService;
	DrawerAdapter menuAdapter;
	private ProgressBar progressLoading;
	private AlertDialog retryDialog;
	private String selectedLocation;
	private LinearLayout speedActionWrapper;
	private ViewGroup subscribeTip;
	private TextView textRetry;
	private TextView textStatus;
	/**
	 * Synchronized because the speed thread reads it through indexOf while the UI thread clears
	 * and refills it; mergeLocation keeps this same instance instead of assigning a new list.
	 */
	List<LocationVo> locationList = Collections
			.synchronizedList(new ArrayList<LocationVo>());
	/**
	 * Set by setSpeedTesting on the UI thread and polled by SpeedJob on the speed thread so that
	 * downloads stop after a cancel.
	 */
	boolean speedTesting = false;
	/**
	 * Stores the bound service, registers for state changes and draws the current state at once
	 * rather than waiting for the next change.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((VpnStateService.LocalBinder) service).getService();
			mService.registerListener(vpnStateListener);
			updateVpnView();
		}

		// Clears mService, so the null checks elsewhere then skip service calls.
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	VpnStateService.VpnStateListener vpnStateListener = new VpnStateService.VpnStateListener() {
		@Override
		public void stateChanged() {
			updateVpnView();
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper;
	 * background work posts UI updates here.
	 */
	Handler handler = new Handler();
	/**
	 * One looper thread runs posted jobs one at a time in posting order, so the finish job posted
	 * after the SpeedJobs sees all their results.
	 */
	private HandlerThread speedThread;
	Handler speedHandler;
	private LocationListener locationListener;
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
	ApiCallback getSpeedTestDataCallback;
	Runnable speedTestFinishJob;
	Runnable speedTestCancelJob;
	private ApiCallback versionCallback;

	/**
	 * Starts the speed thread and builds the listeners and callbacks; views and config are set up
	 * later, in onCreate.
	 */
	public MainActivity() {
		this.speedThread = new HandlerThread("speed");
		this.speedThread.start();
		this.speedHandler = new Handler(this.speedThread.getLooper());
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(LocationVo location) {
				// Location changes are ignored until the state service is bound, and refused with
				// a toast unless the VPN is disabled.
				if (mService != null) {
					if (mService.getState() == State.DISABLED) {
						locationAdapter.saveCurrentLocation(location);
						locationAdapter.notifyDataSetChanged();
						if (mService != null)
							mService.showNotification();
					} else {
						Toast.makeText(activity, R.string.tip_no_switch, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onLocationSaved(LocationVo location) {
				// imgActionFlag is null until onCreate looks it up.
				if (imgActionFlag != null)
					imgActionFlag.setImageDrawable(locationAdapter.getFlag(location.getCountry()));
			}
		};
		this.purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isSuccess()) {
					LogUtil.d(info.getOrderId());
					processSubscribe(info);
				} else if (result.isFailure()) {
					// Response code 7 re-queries the inventory and applies any subscription found
					// there, instead of showing the error.
					if (result.getResponse() == 7)
						checkPurchase();
					else {
						Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
						checkUserVo();
					}
				}
			}
		};
		// On success, one SpeedJob per entry is queued on the speed thread, followed by the finish
		// job; a failure only resets the testing UI.
		this.getSpeedTestDataCallback = new ApiCallback() {
			@Override
			public void onNetworkError() {
				setSpeedTesting(false);
				Toast.makeText(activity, R.string.tip_speed_fail, Toast.LENGTH_SHORT).show();
			}

			public void onResult(ApiResult apiResult) {
				if (apiResult.isSuccess()) {
					SpeedTestWrapper wrapper = (SpeedTestWrapper) apiResult
							.getData();
					for (SpeedTestVo vo : wrapper.getSpeedTestVos()) {
						speedHandler.post(new MainActivity$SpeedJob(MainActivity.this, vo));
					}
					speedHandler.post(speedTestFinishJob);
				} else {
					setSpeedTesting(false);
				}
			}
		};
		// Runs on the speed thread after the last queued SpeedJob, then moves to the main thread
		// because it changes views and config.
		this.speedTestFinishJob = new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						setSpeedTesting(false);
						if (locationList.size() > 0) {
							// select the fastest location and scroll it into view
							LocationVo maxVo = locationList.get(0);
							int maxPosition = 0;

							// i is bumped before the comparison, so maxPosition counts from 1: the
							// third element gives 3. It stays 0 only when element 0 is the
							// fastest.
							int i = 0;
							for (LocationVo vo : locationList) {
								i++;
								if (vo.getSpeed() > maxVo.getSpeed()) {
									maxVo = vo;
									maxPosition = i;
								}
							}

							// A best speed of 0 means nothing completed, so the selection is left
							// alone; ties keep the earlier element because the comparison is
							// strict.
							if (maxVo.getSpeed() > 0.0D) {
								config.setCurrentLocation(maxVo.getLocation(), maxVo.getName());
								locationAdapter.initSavedLocation();
								int endPos = listLocation.getLastVisiblePosition();
								// maxPosition - 1 is the element's index. Example: index 5 gives
								// maxPosition 6; with last visible position 4 it scrolls to 7,
								// past the target, and with last visible position 10 it scrolls to
								// 5.
								if (maxPosition - 1 >= endPos) {
									maxPosition++;
								} else {
									maxPosition--;
								}
								listLocation.smoothScrollToPosition(maxPosition);
							}
						}
						// Persists the list with its new speeds even when it is empty or no speed
						// was measured.
						config.setLocationList(locationList);
					}
				});
			}
		};
		// Posted after the queue is cleared, so it runs once any job in progress has written its
		// final speed, and then redraws the list on the main thread.
		this.speedTestCancelJob = new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						locationAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		// Stores the version reported by the server for checkVersion; a network error leaves the
		// indicator as it was.
		this.versionCallback = new ApiCallback() {
			@Override
			public void onNetworkError() {

			}

			public void onResult(ApiResult apiResult) {
				if (apiResult.isSuccess()) {
					VersionWrapper wrapper = (VersionWrapper) apiResult.getData();
					config.setVersion(wrapper.getVersion());
					checkIndicator();
				}
			}
		};
	}

	/**
	 * Resolves the location to connect to, then asks for VPN consent; when VpnService.prepare
	 * returns an intent, consent is still needed and the flow resumes in onActivityResult.
	 */
	final void beginConnectVpn() {
		this.selectedLocation = getSelectedLocation();
		if (selectedLocation == null) {
			Toast.makeText(this, R.string.tip_noSelect, Toast.LENGTH_SHORT).show();
		} else {
			try {
				Intent intent = VpnService.prepare(MainActivity.this);
				if (intent != null) {
					startActivityForResult(intent, PREPARE_VPN_CODE);
					return;
				}
			} catch (Exception e) {
				// prepare can throw, and that case ends with a permission toast instead of a
				// connection.
				Toast.makeText(this, R.string.tip_permission_deny, Toast.LENGTH_LONG).show();
				return;
			}
			prepareVpn();
		}
	}

	/**
	 * Does nothing without a stored user. Status 0 shows a non-cancelable dialog that offers to
	 * connect anyway or to subscribe; any other status connects directly.
	 */
	final void beginConnectVpnClick() {
		UserVo userVo = config.getUserVo();
		if (userVo != null) {
			if (userVo.getStatus() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.dlg_title_connectInActiveUser).setMessage(R.string.dlg_msg_connectInActiveUser);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.dlg_btn_connectInActiveUser,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								beginConnectVpn();
							}
						});
				builder.setNegativeButton(R.string.str_subscribe,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								launchSubscribe();
							}
						});
				builder.show();
			} else {
				beginConnectVpn();
			}
		}
	}

	final void checkIndicator() {
		// Both checks are stored in locals first because each one also sets a drawer badge; an
		// inline || would skip the ticket check whenever a newer version exists.
		boolean newVersion = checkVersion();
		boolean unViewedTicket = checkUnViewedTicket();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if ((newVersion) || (unViewedTicket)) {
				actionBar.setTitle(getString(R.string.app_name));
				Spannable text = new SpannableString(getString(R.string.app_name));
				text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indicator)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				actionBar.setTitle(text);
			} else {
				actionBar.setTitle(getString(R.string.app_name));
			}
		}
	}

	/**
	 * Replaces any loading dialog, then asks the billing helper for owned purchases
	 * asynchronously; a subscription found under the monthly SKU goes through processSubscribe,
	 * otherwise the dialog just closes.
	 */
	final void checkPurchase() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		this.loadingDialog = ProgressDialog.show(MainActivity.this,
				getString(R.string.wait),
				getString(R.string.msg_wait_for_apply_purchased), true);
		try {
			this.mHelper
					.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result,
								Inventory inventory) {
							// Dismissed first, so the dialog that processSubscribe shows stays.
							if (loadingDialog != null)
								loadingDialog.dismiss();
							if (result.isSuccess()) {
								Purchase subscription = inventory
										.getPurchase("rocketvpn_month");
								if (subscription != null) {
									processSubscribe(subscription);
								}
							} else {
								Toast.makeText(activity, result.getMessage(),
										Toast.LENGTH_SHORT).show();
								result.getMessage();
							}
						}
					});
		} catch (Exception e) {
			// A helper that was never created ends up here as well, and the dialog opened above is
			// closed.
			e.printStackTrace();
			Toast.makeText(this.activity, R.string.tip_init_fail,
					Toast.LENGTH_SHORT).show();
			if (this.loadingDialog != null)
				this.loadingDialog.dismiss();
		}
	}

	/**
	 * A null user leaves the tip as it is.
	 */
	final void checkSubscriptStatus(UserVo userVo) {
		if (userVo != null)
			if (userVo.ifExpire())
				showSubscribeTip();
			else
				hideSubscribeTip();
	}

	/**
	 * Also sets the support badge in the drawer; with no user it returns false and leaves the
	 * badge unchanged.
	 */
	private boolean checkUnViewedTicket() {
		boolean result = false;
		UserVo userVo = this.config.getUserVo();
		if (userVo != null) {
			if (userVo.getUnViewedTicketCount() > 0) {
				this.menuAdapter.setSupportIndicator(true);
				result = true;
			} else {
				this.menuAdapter.setSupportIndicator(false);
			}
		}
		return result;
	}

	/**
	 * Routes on the stored user: none sends the user to login and ends this activity; statuses 0,
	 * 1 and 2 show the list, loading it first when nothing is cached; status 3 reloads it; any
	 * other status changes nothing.
	 */
	final void checkUserVo() {
		UserVo userVo = Config.get(this).getUserVo();
		checkSubscriptStatus(userVo);
		if (userVo == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else if ((userVo.getStatus() != 0) && (userVo.getStatus() != 1)
				&& (userVo.getStatus() != 2)) {
			// Status 3 reloads behind the loading view, and because checkUser is false its result
			// only updates the subscription tip instead of coming back here.
			if (userVo.getStatus() == 3) {
				loadLocationList(false, false);
			}
		} else {
			// An empty list means nothing is cached, so the user waits on the loading view. The
			// delayed refresh passes checkUser=false, so its result does not return to checkUserVo
			// and the cycle ends.
			if (locationList.size() == 0) {
				loadLocationList(false, true);
			} else {
				showLocationList();
				this.handler.postDelayed(new Runnable() {
					public void run() {
						loadLocationList(true, false);
					}
				}, 3000L);
			}
		}
	}

	/**
	 * Compares the version the server last reported with the installed versionCode and sets the
	 * about badge; if the package lookup throws, it returns false and leaves the badge as it was.
	 */
	private boolean checkVersion() {
		boolean result = false;
		try {
			PackageInfo packageInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			if (this.config.getVersion() > packageInfo.versionCode) {
				this.menuAdapter.setAboutIndicator(true);
				result = true;
			} else {
				this.menuAdapter.setAboutIndicator(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	final void disconnect() {
		if (mService != null)
			mService.disconnect();
	}

	/**
	 * Requires a stored user, whose email and token go into the request. speedTesting is set
	 * before the request, so the SpeedJobs queued by the callback find it true.
	 */
	final void doSpeedTest() {
		this.listLocation.smoothScrollToPosition(-1);
		setSpeedTesting(true);
		UserVo userVo = this.config.getUserVo();
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setGateways(this.config.getApiGateway());
		apiRequest.setPath("/api/getSpeedTestData.json");
		apiRequest.addParam("email", userVo.getEmail());
		apiRequest.addParam("token", userVo.getToken());
		ApiUtil.sendRequest(apiRequest, this.getSpeedTestDataCallback);
	}

	/**
	 * Reads the stream to its end and returns bits per second, or 0 if no time passed or reading
	 * failed; the stream is closed in every case. Example: 1,000,000 bytes in 2000 ms gives
	 * 4,000,000.
	 */
	private long getGatewaySpeed(InputStream input) {
		long speed = 0L;
		try {
			long start = Calendar.getInstance().getTimeInMillis();
			long total = 0L;
			byte[] buffer = new byte[2048];
			int length;
			while ((length = input.read(buffer)) != -1) {
				total += length;
			}
			long span = Calendar.getInstance().getTimeInMillis() - start;
			if (span != 0L) {
				speed = (long) (total * 8.0D * 1000.0D / span);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return speed;
	}

	/**
	 * Falls back to the first listed location when the saved one is no longer in the list, and
	 * returns null when the list is empty. The probe carries only the location value, so the match
	 * depends on how LocationVo defines equality.
	 */
	private String getSelectedLocation() {
		String selectedLocation = this.config.getCurrentLocation();
		LocationVo selectedVo = new LocationVo();
		selectedVo.setLocation(selectedLocation);
		if (!this.locationList.contains(selectedVo)) {
			if (this.locationList.size() > 0)
				selectedLocation = this.locationList.get(0).getLocation();
			else {
				selectedLocation = null;
			}
		}
		return selectedLocation;
	}

	/**
	 * Returns the list's own element equal to vo, or null; mergeLocation uses it to keep existing
	 * objects.
	 */
	private LocationVo getSrcVo(LocationVo vo) {
		int index = this.locationList.indexOf(vo);
		return index != -1 ? this.locationList.get(index) : null;
	}

	final void hideLoadingWrap() {
		loadingWrap.setVisibility(View.GONE);
		contentWrap.setVisibility(View.VISIBLE);
	}

	private void hideSubscribeTip() {
		subscribeTip.setVisibility(View.GONE);
	}

	/**
	 * The toggle rebuilds the options menu whenever the drawer opens or closes; a tapped drawer
	 * row is passed to DrawerAdapter.onClick by its position.
	 */
	private void initDrawer() {
		this.mDrawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
		this.mDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout,
				R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		};
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().show();
		this.mDrawerLayout.setDrawerListener(this.mDrawerToggle);

		this.mDrawerList = ((ListView) findViewById(R.id.left_drawer));
		this.menuAdapter = new DrawerAdapter(this);
		this.mDrawerList.setAdapter(this.menuAdapter);
		this.mDrawerList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						menuAdapter.onClick(position);
					}
				});
	}

	/**
	 * Any exception, including a helper that was never created or no stored user, shows a toast
	 * and re-runs checkUserVo.
	 */
	final void launchSubscribe() {
		try {
			UserVo userVo = this.config.getUserVo();
			// Request code 102 sends the result through onActivityResult to
			// mHelper.handleActivityResult.
			this.mHelper.launchSubscriptionPurchaseFlow(activity,
					"rocketvpn_month", 102, this.purchaseFinishedListener, userVo.getEmail());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, R.string.msg_new_subscription_fail,
					Toast.LENGTH_LONG).show();
			checkUserVo();
		}
	}

	/**
	 * background=true keeps the current view and suppresses the retry screen on failure. checkUser
	 * is handed to the callback as its re-check flag.
	 */
	final void loadLocationList(boolean background, boolean checkUser) {
		// The loading view is shown before the user check, so with no stored user it stays up and
		// no request is sent.
		if (!background) {
			showLoadingWrap();
		}
		UserVo userVo = this.config.getUserVo();
		if (userVo != null) {
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.setGateways(this.config.getApiGateway());
			apiRequest.setPath("/api/listLocation.json");
			apiRequest.addParam("email", userVo.getEmail());
			apiRequest.addParam("token", userVo.getToken());
			ApiUtil.sendRequest(apiRequest,
					new MainActivity$LocationListCallback(this, background,
							checkUser));
		}
	}

	final void loadVersion() {
		UserVo userVo = this.config.getUserVo();
		if (userVo != null) {
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.setGateways(this.config.getApiGateway());
			apiRequest.setPath("/api/version.json");
			apiRequest.addParam("email", userVo.getEmail());
			apiRequest.addParam("token", userVo.getToken());
			ApiUtil.sendRequest(apiRequest, this.versionCallback);
		}
	}

	private void logout() {
		disconnect();
		this.config.removeUserVo();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Rebuilds the list in the order of newLocationList. It reuses the existing object for each
	 * location already known, so its speed survives, and drops locations the server no longer
	 * lists. Example: existing [A with speed 5, B] and new [B2, C], where B2 equals B, gives [B
	 * updated from B2, C].
	 */
	final void mergeLocation(List<LocationVo> newLocationList) {
		List<LocationVo> tmp = new ArrayList<LocationVo>();
		for (LocationVo vo : newLocationList) {
			LocationVo srcVo = getSrcVo(vo);
			if (srcVo != null) {
				srcVo.setLocation(vo.getLocation());
				srcVo.setCountry(vo.getCountry());
				srcVo.setName(vo.getName());
				srcVo.setNameLocale(vo.getNameLocale());
				tmp.add(srcVo);
			} else {
				tmp.add(vo);
			}
		}
		// Cleared and refilled in place, so everything holding this list sees the new contents;
		// the result is then written back to the cache.
		this.locationList.clear();
		this.locationList.addAll(tmp);
		this.config.setLocationList(this.locationList);
	}

	/**
	 * The connecting UI is set at once; the service start waits for a later pass of the main
	 * handler.
	 */
	private void prepareVpn() {
		setConnectingUI();
		startVpnService(selectedLocation);
	}

	/**
	 * Replaces any open loading dialog with a new one that SubscribeCallback dismisses; the
	 * purchase's order id, SKU and token are sent with the user's credentials.
	 */
	final void processSubscribe(Purchase info) {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		this.loadingDialog = ProgressDialog.show(MainActivity.this,
				getString(R.string.wait),
				getString(R.string.msg_wait_for_apply_purchased), true);
		UserVo userVo = this.config.getUserVo();
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setGateways(this.config.getApiGateway());
		apiRequest.setPath("/api/subscribe.json");
		apiRequest.addParam("email", userVo.getEmail());
		apiRequest.addParam("token", userVo.getToken());
		apiRequest.addParam("orderId", info.getOrderId());
		apiRequest.addParam("productId", info.getSku());
		apiRequest.addParam("purchaseToken", info.getToken());
		ApiUtil.sendRequest(apiRequest,
				new MainActivity$SubscribeCallback(this, info));
	}

	/**
	 * Keeps at most one retry dialog open, and it cannot be cancelled. The negative button re-runs
	 * checkUserVo; the positive one sends the same purchase again.
	 */
	final void processSubscribeRetry(final Purchase info, String msg) {
		if (this.retryDialog != null) {
			this.retryDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_title_processSubscribeRetry).setMessage(
				msg);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.dlg_btn_checkSubscribeRetry,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						checkUserVo();
					}
				});
		builder.setPositiveButton(R.string.dlg_btn_submitSubscribeRetry,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						processSubscribe(info);
					}
				});
		this.retryDialog = builder.show();
	}

	/**
	 * When connected, the button disconnects.
	 */
	private void setConnectedUI() {
		this.textStatus.setText(R.string.str_connected);
		this.btnConnect.setEnabled(true);
		this.btnConnect.setImageResource(R.drawable.btn_connected);
		this.btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disconnect();
			}
		});
	}

	private void setConnectingUI() {
		this.textStatus.setText(R.string.str_connecting);
		this.btnConnect.setEnabled(false);
		this.btnConnect.setImageResource(R.drawable.btn_connecting);
	}

	private void setDisconnectingUI() {
		this.textStatus.setText(R.string.str_disconnecting);
		this.btnConnect.setEnabled(false);
		this.btnConnect.setImageResource(R.drawable.btn_connecting);
	}

	/**
	 * An error state also asks the service to disconnect before it offers a new connection.
	 */
	private void setErrorUI() {
		if (mService != null)
			mService.disconnect();
		this.textStatus.setText(R.string.str_error);
		this.btnConnect.setEnabled(true);
		this.btnConnect.setImageResource(R.drawable.btn_error);
		this.btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.beginConnectVpnClick();
			}
		});
	}

	private void setIdleUI() {
		this.textStatus.setText(R.string.str_idle);
		this.btnConnect.setEnabled(true);
		this.btnConnect.setImageResource(R.drawable.btn_error);
		this.btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.beginConnectVpnClick();
			}
		});
	}

	/**
	 * Besides setting the flag that the speed jobs poll, this swaps the footer for the speed
	 * action bar and redraws the list.
	 */
	final void setSpeedTesting(boolean speedTesting) {
		this.speedTesting = speedTesting;
		if (speedTesting) {
			this.btnSpeedTest.setEnabled(false);
			this.footer.setVisibility(View.GONE);
			this.speedActionWrapper.setVisibility(View.VISIBLE);
		} else {
			this.btnSpeedTest.setEnabled(true);
			this.footer.setVisibility(View.VISIBLE);
			this.speedActionWrapper.setVisibility(View.GONE);
		}
		this.locationAdapter.notifyDataSetChanged();
	}

	private void showLoadingWrap() {
		this.loadingWrap.setVisibility(View.VISIBLE);
		this.contentWrap.setVisibility(View.GONE);
		this.progressLoading.setVisibility(View.VISIBLE);
		this.textRetry.setVisibility(View.GONE);
	}

	private void showLocationList() {
		hideLoadingWrap();
	}

	final void showRetry() {
		this.loadingWrap.setVisibility(View.VISIBLE);
		this.contentWrap.setVisibility(View.GONE);
		this.progressLoading.setVisibility(View.GONE);
		this.textRetry.setVisibility(View.VISIBLE);
	}

	private void showSubscribeTip() {
		this.subscribeTip.setVisibility(View.VISIBLE);
	}

	/**
	 * The mobile-data check runs second, so its message wins when both apply. Either warning still
	 * lets the user start the test; with no warning the test starts directly.
	 */
	final void speedTest() {
		int msgRes = 0;
		boolean show = false;
		if (!Connectivity.isConnected(this)) {
			msgRes = R.string.tip_speedTestNoNetwork;
			show = true;
		}
		if (Connectivity.isConnectedMobile(this)) {
			msgRes = R.string.tip_speedTestOverGPRS;
			show = true;
		}
		if (show) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip).setMessage(msgRes);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.dlg_btn_checkSubscribeRetry,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.dlg_btn_speedTest,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doSpeedTest();
						}
					});
			builder.show();
		} else {
			doSpeedTest();
		}
	}

	/**
	 * The location goes in the KEY_LOCATION extra; the start is posted to the main handler rather
	 * than run inline.
	 */
	private void startVpnService(final String location) {
		this.handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(activity, CharonVpnService.class);
				intent.putExtra("KEY_LOCATION", location);
				activity.startService(intent);
			}
		});
	}

	/**
	 * Expects a bound service. The connection state picks the base UI, then any error other than
	 * NO_ERROR replaces it with the error UI, which also disconnects.
	 */
	final void updateVpnView() {
		this.mService.getProfile();
		State state = this.mService.getState();
		VpnStateService.ErrorState errorState = this.mService.getErrorState();
		switch (state) {
			case DISABLED:
				setIdleUI();
				break;
			case CONNECTING:
				setConnectingUI();
				break;
			case CONNECTED:
				setConnectedUI();
				break;
			case DISCONNECTING:
				setDisconnectingUI();
				break;
		}
		if (errorState != VpnStateService.ErrorState.NO_ERROR)
			setErrorUI();
	}

	/**
	 * 102 is SUBSCRIBE_CODE. With consent granted, beginConnectVpn runs again and finds none
	 * pending.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		if (requestCode == PREPARE_VPN_CODE) {
			if (resultCode == RESULT_OK) {
				beginConnectVpn();
			}
		} else if (requestCode == 102) {
			// With no helper, the purchase result is dropped and the superclass is not called.
			if ((this.mHelper != null)
					&& (!this.mHelper.handleActivityResult(requestCode,
					resultCode, intent)))
				super.onActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == SUPPORT_CODE) {
			// Both support return codes refresh the title and badges; the one reached from the
			// subscribe path also re-checks the user.
			checkIndicator();
		} else if (requestCode == SUPPORT_FROM_SUBSCRIBE_CODE) {
			checkIndicator();
			checkUserVo();
		}
	}

	public void onBackPressed() {
		// close the drawer if it is open
		if (this.mDrawerLayout.isDrawerOpen(this.mDrawerList))
			this.mDrawerLayout.closeDrawer(this.mDrawerList);
		else
			super.onBackPressed();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.mDrawerToggle.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.activity = this;
		this.config = Config.get(this);
		// Without a stored user it goes to login and finishes before any view is looked up, so
		// none of the setup below runs.
		if (this.config.getUserVo() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			initDrawer();
			// The cached list is merged before the adapter is created, so cached locations show at
			// once.
			mergeLocation(this.config.getLocationList());

			this.loadingWrap = ((LinearLayout) findViewById(R.id.LoadingWrap));
			this.footer = ((LinearLayout) findViewById(R.id.footer));
			this.speedActionWrapper = ((LinearLayout) findViewById(R.id.SpeedActionWrapper));
			this.progressLoading = ((ProgressBar) findViewById(R.id.Progress));
			this.textRetry = ((TextView) findViewById(R.id.RetryText));
			this.textRetry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadLocationList(false, true);
				}
			});
			this.contentWrap = ((LinearLayout) findViewById(R.id.ContentWrap));
			this.btnSpeedTest = ((Button) findViewById(R.id.SpeedTest));
			this.btnSpeedTest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					speedTest();
				}
			});
			this.btnSpeedCancel = ((Button) findViewById(R.id.SpeedCancel));
			// Cancel drops every queued SpeedJob and the finish job, so no fastest location is
			// chosen. The job already running stops on the cleared flag, and the cache keeps
			// whatever speeds exist.
			this.btnSpeedCancel
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							setSpeedTesting(false);
							MainActivity.this.speedHandler.removeCallbacksAndMessages(null);
							MainActivity.this.speedHandler.post(speedTestCancelJob);
							MainActivity.this.config.setLocationList(locationList);
						}
					});
			this.imgActionFlag = ((ImageView) findViewById(R.id.ActionFlag));
			this.textStatus = ((TextView) findViewById(R.id.TrafficStatus));
			this.btnConnect = ((ImageButton) findViewById(R.id.ButtonConnect));
			this.subscribeTip = ((ViewGroup) findViewById(R.id.tip_subscribe));
			this.btnSubscribe = ((Button) findViewById(R.id.button_subscribe));
			this.btnSubscribe.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchSubscribe();
				}
			});
			this.listLocation = ((ListView) findViewById(R.id.LocationListView));
			this.listLocation.addFooterView(LayoutInflater.from(this).inflate(R.layout.listview_locationlist_footer, null));
			this.locationAdapter = new LocationAdapter(this, this.locationList,
					this.locationListener);
			this.locationAdapter.initSavedLocation();
			this.listLocation.setAdapter(this.locationAdapter);
			try {
				// Setup failures are only logged; if the constructor throws, mHelper stays null,
				// and launchSubscribe, checkPurchase and onActivityResult each handle that.
				mHelper = new IabHelper(this, pubkey);
				mHelper.enableDebugLogging(true);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						LogUtil.d("Iab Setup finished");
						if (!result.isSuccess()) {
							LogUtil.d("Problem setting up in-app billing: "
									+ result);
						} else if (MainActivity.this.mHelper != null) {
							LogUtil.d("Setup successful. Querying inventory.");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the views and adapter are set, because its paths show the loading view or
			// the list and their callbacks use the adapter.
			checkUserVo();
			// Syncs the speed controls with the flag, which is false on a new instance.
			setSpeedTesting(this.speedTesting);
			// The version check waits 8 seconds, so it goes out after the initial list request.
			this.handler.postDelayed(new Runnable() {
				public void run() {
					loadVersion();
				}
			}, 8000L);
			checkIndicator();
			Context context = getApplicationContext();
			// Started before binding, so the service keeps running once this activity unbinds. The
			// application context is used for both calls.
			Intent intent = new Intent(context, VpnStateService.class);
			intent.putExtra(VpnStateService.INIT_SHOW_NOTIFY, true);
			context.startService(intent);
			context.bindService(new Intent(context, VpnStateService.class),
					this.mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Unregisters and unbinds only while connected; mService is null before connection and after
	 * onServiceDisconnected.
	 */
	protected void onDestroy() {
		if (this.retryDialog != null) {
			this.retryDialog.dismiss();
		}
		if (this.mHelper != null) {
			try {
				this.mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
		// Stops the speed looper; jobs still queued there do not run.
		this.speedThread.quit();
		if (mService != null) {
			mService.unregisterListener(this.vpnStateListener);
			getApplicationContext().unbindService(this.mServiceConnection);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The drawer toggle gets the home button first; logout is the only item handled here.
		if (this.mDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		} else {
			switch (item.getItemId()) {
				case R.id.logout:
					logout();
					handled = true;
					break;
				default:
					handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after the activity's state has been restored.
		this.mDrawerToggle.syncState();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
		// On a first start mService is still null and registration happens in onServiceConnected;
		// when the service is already bound, this registers the listener and redraws the current
		// state.
		if (mService != null) {
			mService.registerListener(this.vpnStateListener);
			updateVpnView();
		}
	}
}
