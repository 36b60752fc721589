/*
 * Phone-side settings screen for a watch face: it binds checkboxes and spinners to values kept
 * through PreferencesUtil, and on each change it saves the value and pushes a DataMap to the watch
 * through DataManager on the "/rolling_config_data" path over a Wearable GoogleApiClient. onCreate
 * builds that client, onViewCreated wires views and calls loadPrefs before attaching spinner
 * listeners, and onStart/onStop pair the client connection with four broadcast receivers. Each
 * spinner keeps its last known position in a view tag, and spinnerDataAction acts only when a new
 * position differs from that tag. A premium purchase through MainActivity's IabHelper sets the
 * preference that updateUi reads to enable controls, a location dialog drives a debounced loader
 * that fills a city list, and a background task fills a small horizontal list of watches.
 */
package com.ixmelia.richface.rolling.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.richface.watch.common.manager.DataManager;
import com.richface.watch.common.weather.service.UpdateWeatherService;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.model.WeatherRefreshType;
import com.richface.watch.common.weather.service.model.WeatherUnitType;
import com.richface.watch.common.weather.service.util.WeatherUtil;
import com.richface.watch.lib.common.BgImageType;
import com.richface.watch.lib.common.Constants;
import com.richface.watch.lib.common.PreferencesUtil;
import com.richface.watch.lib.common.ScreenTimeType;
import com.richface.watch.lib.common.Watch;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixmelia.richface.rolling.R;
import com.ixmelia.richface.rolling.activity.GoogleFitActivity;
import com.ixmelia.richface.rolling.activity.MainActivity;
import com.ixmelia.richface.rolling.adapter.CityAdapter;
import com.ixmelia.richface.rolling.adapter.RichFaceAdapter;
import com.ixmelia.richface.rolling.component.ColorPickerComponent;
import com.ixmelia.richface.rolling.component.ColorPickerDialog;
import com.ixmelia.richface.rolling.json.Place;
import com.ixmelia.richface.rolling.json.PlaceResult;
import com.ixmelia.richface.rolling.location.LocationUtil;
import com.ixmelia.richface.rolling.provider.ConfigDataProvider;
import com.ixmelia.richface.rolling.util.IabHelper;
import com.ixmelia.richface.rolling.util.IabResult;
import com.ixmelia.richface.rolling.util.Purchase;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
                                                      GoogleApiClient.OnConnectionFailedListener,
                                                      ColorPickerDialog.OnSelectColorPickerListener,
                                                      LoaderManager.LoaderCallbacks<List<Place>> {
	private static final String TAG = "MainFragment";
	/**
	 * Broadcast action sent by the automatic-location radio button in showFindLocationDialog and
	 * received by selectedLocationOptionReceiver, which refreshes the location label; it is public
	 * so code outside this class can send or listen for the same action.
	 */
	public static final String UPDATE_LOCATION_TYPE = "com.ixmelia.richface.rolling.fragment.MainFragment.UPDATE_LOCATION_TYPE";

	/**
	 * Request code handed to startResolutionForResult in onConnectionFailed when Play services
	 * offers a way to repair the connection.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1000;
	/**
	 * Debounce window for the city search: keystrokes arriving while a delayed message is pending
	 * only update mQuery, so one loader restart covers them all.
	 */
	private static final int QUERY_DELAY_MILLIS = 500;
	/**
	 * Set in onAttach only when the host is a MainActivity; the "more watches" button handler
	 * calls showMarketingTab on it.
	 */
	private MainActivity mainActivity;
	/**
	 * True while a resolution activity started by onConnectionFailed is showing; onStart and
	 * onStop then skip connect and disconnect, and onConnected or an unresolvable failure clears
	 * it.
	 */
	private boolean mResolvingError = false;

	/**
	 * Built in onCreate, connected in onStart, disconnected in onStop, and passed to DataManager
	 * on every send, so config sends depend on this connection being up.
	 */
	private GoogleApiClient mGoogleApiClient;

	// --------------------
	// Watch faces components
	// --------------------
	private ObservableScrollView observableScrollView;
	private Button btnShowMore;
	/**
	 * Horizontal list that starts empty and receives at most three watches from DownloadFilesTask.
	 */
	private RecyclerView recyclerViewMarketing;

	private ButtonRectangle resetConfigBtn;

	// --------------------
	// Components
	// --------------------
	private CheckBox smallPeekCard;
	private CheckBox centerOk;
	private CheckBox transparentPeek;
	private CheckBox smoothSeconds;
	private CheckBox fullAmbient;
	private CheckBox useAnimation;
	private CheckBox useTapIndicator;
	/**
	 * Enabled only once the premium preference is set (see updateUi); clicking it stores and sends
	 * "rolling_premium".
	 */
	private CheckBox usePremium;
	private CheckBox enableNotification;
	/**
	 * Spinners 1-4 and 7 share the placeHolderOptions adapter and track their position under the
	 * cPos tag, while spinner 6 uses the hands adapter and the whPos tag.
	 */
	private Spinner placeHolder1Spinner;
	private Spinner placeHolder2Spinner;
	private Spinner placeHolder3Spinner;
	private Spinner placeHolder4Spinner;
	private Spinner placeHolder6Spinner;
	private Spinner placeHolder7Spinner;
	private Spinner bgImageSpinner;

	private Spinner weatherUnitSpinner;
	private Spinner weatherRefreshSpinner;
	private Spinner screenTimesSpinner;

	private Spinner weatherProviderSpinner;
	/**
	 * Provider names in spinner order: loadPrefs turns the saved name into a position with indexOf
	 * and spinnerDataAction turns a position back into the name with get, so the list order and
	 * the saved strings must match.
	 */
	private List<String> weatherProviders = new ArrayList<>();

	private ButtonRectangle premiumBtn;
	private ButtonRectangle btnPremiumFirst;
	private ButtonRectangle updateWeatherBtn;
	private TextView lastUpdateWeatherTime;
	private TextView locationTextView;
	private TextView googleFitTextView;

	private ButtonRectangle rateUsBtn;
	private ButtonRectangle viewOurWatchesBtn;
	private ButtonRectangle viewOurCommunityBtn;

	// BILLING
	private static final boolean DEBUG_IN_APP = false;

	/**
	 * Request code passed to launchPurchaseFlow so the purchase result can be matched to this
	 * flow.
	 */
	public static final int RC_REQUEST = 10001; // some arbitrary number to identify our request
	/**
	 * Compared with purchase.getSku() in mPurchaseFinishedListener; only this SKU unlocks premium.
	 */
	public static final String SKU_PREMIUM = "unlock_premium_rolling";
	/**
	 * Called by the billing helper when a purchase flow ends: on success with the premium SKU it
	 * shows a thank-you alert, stores "rolling_premium_unlocked" and calls updateUi(true), which
	 * also checks and sends the premium option; any other successful SKU only refreshes the
	 * controls with updateUi(false).
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
		new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				// Returns before reading result when MainActivity's helper is null, so nothing is
				// saved or shown.
				if (MainActivity.mHelper == null) return;
				// A failed or cancelled purchase is only logged; preferences and UI stay as they
				// were.
				if (result.isFailure()) {
					Log.d(TAG, "Purchase failed: " + result + ", purchase: " + purchase);
					return;
				}
				Log.d(TAG, "Purchase successful.");

				boolean isPremium = false;
				if (purchase.getSku().equals(SKU_PREMIUM)) {
					Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
					alert("Thank you for upgrading to premium!");
					// This is the flag updateUi reads for visibility and enabling, distinct from
					// "rolling_premium", which is the option sent to the watch.
					PreferencesUtil.savePrefs(getActivity(), "rolling_premium_unlocked", true);
					isPremium = true;
				}
				updateUi(isPremium);
			}
		};

	private ArrayList<String> mSkuList = new ArrayList<>();
	/**
	 * Registered in onStart for "UPDATE_PREMIUM_FIELDS"; passing false re-reads the unlock
	 * preference without switching the premium option on or sending anything.
	 */
	final BroadcastReceiver updatePremiumFields = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUi(false);
		}
	};

	/**
	 * Listens for an action that uses the same string as the timestamp preference key and
	 * re-renders the stored last-update time.
	 */
	final BroadcastReceiver updateWeatherTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateWeatherTimeText();
		}
	};

	/**
	 * Registered in onStart for the "UPDATE_COLORS" action and forwards to reloadColors.
	 */
	final BroadcastReceiver updateColorsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Updating colors");
			reloadColors();
		}
	};

	/**
	 * Receives UPDATE_LOCATION_TYPE; updateLocationData re-reads the location preferences itself
	 * and does not use the intent it is given.
	 */
	final BroadcastReceiver selectedLocationOptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Updating colors");
			updateLocationData(intent);

		}
	};


	/**
	 * Shows a simple message box whose OK button only dismisses it; it needs getActivity() to be
	 * non-null, so it must run while the fragment is attached.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// User clicked the "Upgrade to Premium" button.
	@SuppressWarnings("unused")
	public void onUpgradeAppButtonClicked() {
		// Reached from both premium buttons; if the helper is missing or launchPurchaseFlow throws
		// IllegalStateException, the user only gets a toast asking to reopen the app and no
		// purchase starts.
		Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

		// Passed to launchPurchaseFlow as the developer payload that travels with the purchase
		// request.
		String payload = "9wd4awd4aw65d4a94dwa65d1wa59d4wa9d4";
		if (MainActivity.mHelper != null) {
			try {
				MainActivity.mHelper.launchPurchaseFlow(getActivity(), SKU_PREMIUM, RC_REQUEST,
					mPurchaseFinishedListener, payload);
			} catch (IllegalStateException ex) {
				Log.d(TAG, "Error trying to upgrade to premium: " + ex);
				Toast.makeText(getActivity(), "Please, reopen the application and try it again.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "Please, reopen the application and try it again.", Toast.LENGTH_SHORT).show();

		}
	}

	public void showInAppToast(String message) {
	}

	// Updates the user interface after an item has been purchased, restored or consumed.
	public void updateUi(boolean unlocked) {
		// Visibility and enabling depend only on the stored unlock flag, not on the argument; the
		// argument only decides whether the premium option is switched on and pushed. Example:
		// onResume calls updateUi(false) with the flag stored as true, so both upgrade buttons
		// hide and all listed controls become enabled, but no DataMap is sent.
		boolean mIsPremium = PreferencesUtil.getPrefs(getActivity(), "rolling_premium_unlocked", false);
		showInAppToast("Updating UI for Premium. Unlocked is " + mIsPremium);

		// Both upgrade buttons follow the same flag, so they are shown or hidden together.
		premiumBtn.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
		btnPremiumFirst.setVisibility(!mIsPremium ? View.VISIBLE : View.GONE);

		// Only the purchase listener passes true; it checks the box, sends "rolling_premium" true
		// to the watch and stores the same value locally so loadPrefs shows it later.
		if (unlocked){
			usePremium.setChecked(true);
			DataMap dataMap = new DataMap();
			dataMap.putBoolean("rolling_premium", true);
			sendConfigData(dataMap);
			PreferencesUtil.savePrefs(getActivity(), "rolling_premium", true);
		}

		// Without the unlock flag these controls stay disabled even though loadPrefs has already
		// set their values.
		usePremium.setEnabled(mIsPremium);
		locationTextView.setEnabled(mIsPremium);
		googleFitTextView.setEnabled(mIsPremium);
		placeHolder1Spinner.setEnabled(mIsPremium);
		placeHolder2Spinner.setEnabled(mIsPremium);
		placeHolder3Spinner.setEnabled(mIsPremium);
		placeHolder4Spinner.setEnabled(mIsPremium);
		bgImageSpinner.setEnabled(mIsPremium);
		placeHolder6Spinner.setEnabled(mIsPremium);
		placeHolder7Spinner.setEnabled(mIsPremium);
		enableNotification.setEnabled(mIsPremium);

	}

	private void updateWeatherTimeText() {
		// -1 marks "never updated": the label then keeps its current text. Any stored millisecond
		// value of 0 or more is shown in the device's local time, e.g. 0 gives the epoch instant
		// rendered in the local zone.
		long lastUpdateTime = PreferencesUtil.getPrefs(getActivity(), "rolling_weather_last_update", -1L);
		if (lastUpdateTime > -1L) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastUpdateTime);

			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String udate = simpledateformat.format(calendar.getTime());

			lastUpdateWeatherTime.setText(udate);
		}

	}

	public void reloadColors() {

	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Hosts that are not MainActivity leave mainActivity unset.
		if (context instanceof MainActivity) {
			mainActivity = (MainActivity)context;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		// Order matters here: widgets are found and given adapters, loadPrefs then sets selections
		// and position tags, and only after that are spinner listeners attached, so the selection
		// callbacks the spinners deliver after layout find matching tags and send nothing.
		super.onViewCreated(rootView, savedInstanceState);

		recyclerViewMarketing = (RecyclerView) rootView.findViewById(R.id.recyclerView_marketing);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewMarketing.setLayoutManager(layoutManager);
		// The adapter starts empty so the list can render at once; DownloadFilesTask adds items
		// when its network call finishes.
		richFaceAdapter = new RichFaceAdapter(new ArrayList<Watch>(), true);
		recyclerViewMarketing.setAdapter(richFaceAdapter);

		DownloadFilesTask downloadFilesTask = new DownloadFilesTask();
		// Runs the watch-list fetch off the main thread; the result is applied in onPostExecute on
		// the main thread.
		downloadFilesTask.execute();

		observableScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);

		WebView webView = (WebView) rootView.findViewById(R.id.push_web_view);
		// JavaScript is enabled and a default WebChromeClient is set before loading the remote
		// banner page into the push card.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

		});

		webView.loadUrl("https://www.vendor.example/pushbanner.php");

		final CardView cardView = (CardView) rootView.findViewById(R.id.push_card_view);
		// The push card is visible only while "show_new_watchface" is true; the close icon writes
		// false so it stays hidden on later visits.
		boolean newWatchfaceAvailable = PreferencesUtil.getPrefs(getContext(), "show_new_watchface", false);
		if (newWatchfaceAvailable) {
			cardView.setVisibility(View.VISIBLE);
		} else {
			cardView.setVisibility(View.GONE);
		}

		ImageView imageViewCloseCard = (ImageView) rootView.findViewById(R.id.image_close_push_card_view);
		imageViewCloseCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtil.savePrefs(getContext(), "show_new_watchface", false);
				cardView.setVisibility(View.GONE);
			}
		});

		premiumBtn = (ButtonRectangle) rootView.findViewById(R.id.btnPremium);
		premiumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpgradeAppButtonClicked();
			}
		});


		btnPremiumFirst = (ButtonRectangle) rootView.findViewById(R.id.btnPremiumFirst);
		btnPremiumFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpgradeAppButtonClicked();
			}
		});

		locationTextView = (TextView)rootView.findViewById(R.id.textViewLocation);
		locationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFindLocationDialog();
			}
		});

		googleFitTextView = (TextView)rootView.findViewById(R.id.textViewGoogleFit);
		googleFitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGoogleFitDialog();
			}
		});

		btnShowMore = (Button)rootView.findViewById(R.id.btnMoreWatches);
		btnShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the host activity to its marketing tab.
				mainActivity.showMarketingTab();
			}
		});

		lastUpdateWeatherTime = (TextView) rootView.findViewById(R.id.lastUpdateWeatherTime);

		// Same timestamp rendering as updateWeatherTimeText, done here so the label is filled when
		// the view first appears.
		long lastUpdateTime = PreferencesUtil.getPrefs(getActivity(), "rolling_weather_last_update", -1L);
		if (lastUpdateTime > -1L) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastUpdateTime);

			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String udate = simpledateformat.format(calendar.getTime());

			lastUpdateWeatherTime.setText(udate);
		}

		updateWeatherBtn = (ButtonRectangle) rootView.findViewById(R.id.updateWeather);
		updateWeatherBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the weather service to fetch fresh data; the timestamp broadcast later
				// updates the label through updateWeatherTimeReceiver.
				UpdateWeatherService.startWeatherDataService(getActivity());
			}
		});

		smoothSeconds = (CheckBox)rootView.findViewById(R.id.smoothSeconds);
		smoothSeconds.setOnClickListener(this);

		fullAmbient = (CheckBox)rootView.findViewById(R.id.fullAmbient);
		fullAmbient.setOnClickListener(this);

		useAnimation = (CheckBox)rootView.findViewById(R.id.useAnimation);
		useAnimation.setOnClickListener(this);

		useTapIndicator = (CheckBox)rootView.findViewById(R.id.useTapIndicator);
		useTapIndicator.setOnClickListener(this);

		usePremium = (CheckBox)rootView.findViewById(R.id.usePremium);
		usePremium.setOnClickListener(this);

		enableNotification = (CheckBox) rootView.findViewById(R.id.enableNotification);
		enableNotification.setOnClickListener(this);

		resetConfigBtn = (ButtonRectangle)rootView.findViewById(R.id.resetConfigBtn);
		resetConfigBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetDataDialog();
			}
		});

		// One adapter instance is shared by five placeholder spinners, so they all show the same
		// option list.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), R.array.placeHolderOptions, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		ArrayAdapter adapterBackground = ArrayAdapter.createFromResource(getActivity(), R.array.backgroundSpinner, R.layout.spinner_item);
		adapterBackground.setDropDownViewResource(R.layout.spinner_dropdown_item);

		ArrayAdapter adapterHands = ArrayAdapter.createFromResource(getActivity(), R.array.handsSpinner, R.layout.spinner_item);
		adapterHands.setDropDownViewResource(R.layout.spinner_dropdown_item);

		placeHolder1Spinner = (Spinner)rootView.findViewById(R.id.placeHolder1Spinner);
		placeHolder2Spinner = (Spinner)rootView.findViewById(R.id.placeHolder2Spinner);
		placeHolder3Spinner = (Spinner)rootView.findViewById(R.id.placeHolder3Spinner);
		placeHolder4Spinner = (Spinner)rootView.findViewById(R.id.placeHolder4Spinner);
		placeHolder6Spinner = (Spinner)rootView.findViewById(R.id.placeHolder6Spinner);
		placeHolder7Spinner = (Spinner)rootView.findViewById(R.id.placeHolder7Spinner);

		placeHolder1Spinner.setAdapter(adapter);
		placeHolder2Spinner.setAdapter(adapter);
		placeHolder3Spinner.setAdapter(adapter);
		placeHolder4Spinner.setAdapter(adapter);
		placeHolder6Spinner.setAdapter(adapterHands);
		placeHolder7Spinner.setAdapter(adapter);

		ArrayAdapter adapterBgImage = ArrayAdapter.createFromResource(getActivity(), R.array.backgroundImage, R.layout.spinner_item);
		adapterBgImage.setDropDownViewResource(R.layout.spinner_dropdown_item);

		bgImageSpinner = (Spinner)rootView.findViewById(R.id.backgroundImageSpinner);
		bgImageSpinner.setAdapter(adapterBgImage);

		ArrayAdapter weatherAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.weatherUnits, R.layout.spinner_item);
		weatherAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		weatherUnitSpinner = (Spinner)rootView.findViewById(R.id.weatherUnitSpinner);
		weatherUnitSpinner.setAdapter(weatherAdapter);

		List<String> weatherUpdateTimes = new ArrayList<>();
		// Entries follow WeatherRefreshType's declaration order, so a spinner position equals the
		// enum ordinal that spinnerDataAction resolves with values()[position].
		for (WeatherRefreshType refTypes : WeatherRefreshType.values()) {
			weatherUpdateTimes.add(refTypes.getTitle());
		}
		weatherRefreshSpinner = (Spinner)rootView.findViewById(R.id.weatherUpdateTimeSpinner);
		ArrayAdapter<String> weatherUpdateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, weatherUpdateTimes);
		weatherUpdateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		weatherRefreshSpinner.setAdapter(weatherUpdateAdapter);

		// Cleared first because this list is a field that outlives the view; a recreated view
		// would otherwise append a second copy of each provider.
		weatherProviders.clear();
		weatherProviders.add("OpenWeatherMap");
		weatherProviders.add("YR");
		weatherProviders.add("Yahoo");

		weatherProviderSpinner = (Spinner)rootView.findViewById(R.id.weatherProviderSpinner);
		ArrayAdapter<String> weatherProviderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, weatherProviders);
		weatherProviderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		weatherProviderSpinner.setAdapter(weatherProviderAdapter);

		ArrayAdapter adapterScreenSeconds = ArrayAdapter.createFromResource(getActivity(), R.array.screenTimes, R.layout.spinner_item);
		adapterScreenSeconds.setDropDownViewResource(R.layout.spinner_dropdown_item);

		screenTimesSpinner = (Spinner)rootView.findViewById(R.id.screenTimeSpinner);
		screenTimesSpinner.setAdapter(adapterScreenSeconds);

		transparentPeek = (CheckBox)rootView.findViewById(R.id.displayTransparentPeek);
		transparentPeek.setOnClickListener(this);

		centerOk = (CheckBox) rootView.findViewById(R.id.centerOk);
		centerOk.setOnClickListener(this);

		smallPeekCard = (CheckBox)rootView.findViewById(R.id.smallPeekCard);
		smallPeekCard.setOnClickListener(this);

		// Must run after every widget field above is assigned, since it sets selections, tags and
		// checked states on them.
		loadPrefs();

		// The key string is what spinnerDataAction matches to pick the branch, and it doubles as
		// the preference and DataMap key for that setting.
		setUpPickerListener(R.id.placeHolder1Spinner, "rolling_key_place_1", rootView);
		setUpPickerListener(R.id.placeHolder2Spinner, "rolling_key_place_2", rootView);
		setUpPickerListener(R.id.placeHolder3Spinner, "rolling_key_place_3", rootView);
		setUpPickerListener(R.id.placeHolder4Spinner, "rolling_key_place_4", rootView);
		setUpPickerListener(R.id.placeHolder6Spinner, "rolling_key_place_6", rootView);
		setUpPickerListener(R.id.placeHolder7Spinner, "rolling_key_place_7", rootView);

		setUpPickerListener(R.id.weatherProviderSpinner, "rolling_weather_provider", rootView);
		setUpPickerListener(R.id.weatherUnitSpinner, "rolling_weather_unit", rootView);
		setUpPickerListener(R.id.weatherUpdateTimeSpinner, "rolling_weather_refresh", rootView);
		setUpPickerListener(R.id.screenTimeSpinner, "rolling_screen_time", rootView);
		setUpPickerListener(R.id.backgroundImageSpinner, "rolling_bg", rootView);

		// Links the scroll view to the activity's material view pager so its header reacts to this
		// screen's scrolling.
		MaterialViewPagerHelper.registerScrollView(getActivity(), observableScrollView, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The client is built here, once per fragment instance, with this fragment as both
		// connection and failure listener; getActivity() is available because onAttach has already
		// run.
		super.onCreate(savedInstanceState);

		// Create a GoogleApiClient with access to the Wearable API.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
			.addApi(Wearable.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
	}

	private void showResetDataDialog() {
		// Accepting resets stored values and sends the full config, then loadPrefs pushes the new
		// values back into the widgets and their tags; cancelling only logs.
		Dialog dialog = new Dialog(getActivity(), getResources().getString(R.string.reset_to_default_options_label),
			getResources().getString(R.string.reset_to_default_options));

		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAllConfigDataAndUI();
				loadPrefs();
			}
		});

		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Reset canceled");
			}
		});

		dialog.addCancelButton("Cancel");
		dialog.show();
	}


	private void showGoogleFitDialog() {
		startActivity(new Intent(getActivity(), GoogleFitActivity.class));
	}


	private void resetAllConfigDataAndUI() {
		// Writes the same defaults that loadPrefs falls back to, so the widgets show them after
		// the reset. Keys not written here, such as the transparent peek, centered OK, small peek
		// card, notification and location settings, keep their current values.
		PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_1", "0");
		PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_2", "1");
		PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_3", "2");
		PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_4", "3");
		PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_6", "0");
		PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_7", "2");
		PreferencesUtil.savePrefs(getActivity(), "rolling_weather_unit", WeatherUnitType.CELSIUS.getCode());

		PreferencesUtil.savePrefs(getActivity(), "rolling_weather_refresh", WeatherRefreshType.H_4.getRefreshTime());
		PreferencesUtil.savePrefs(getActivity(), "rolling_screen_time", ScreenTimeType.S_5.getScreenTime());
		PreferencesUtil.savePrefs(getActivity(), "rolling_use_24h_format", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_use_compass", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_smooth_seconds", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_full_ambient", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_bg", 0);
		PreferencesUtil.savePrefs(getActivity(), "rolling_use_animation", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_use_interactive", true);
		PreferencesUtil.savePrefs(getActivity(), "rolling_use_tap", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_premium", false);
		PreferencesUtil.savePrefs(getActivity(), "rolling_weather_provider", "OpenWeatherMap");

		// Sends the complete config map rather than only the changed keys, so the watch gets every
		// reset value in one message.
		sendConfigData();
	}


	private void loadPrefs() {
		// The fallback values here define what a fresh install shows: placeholders
		// "0","1","2","3","0","2", Celsius, the H_4 refresh time and the S_5 screen time.
		String placeHolderValue1 = PreferencesUtil.getPrefs(getActivity(), "rolling_key_place_1", "0");
		String placeHolderValue2 = PreferencesUtil.getPrefs(getActivity(), "rolling_key_place_2", "1");
		String placeHolderValue3 = PreferencesUtil.getPrefs(getActivity(), "rolling_key_place_3", "2");
		String placeHolderValue4 = PreferencesUtil.getPrefs(getActivity(), "rolling_key_place_4", "3");
		String placeHolderValue6 = PreferencesUtil.getPrefs(getActivity(), "rolling_key_place_6", "0");
		String placeHolderValue7 = PreferencesUtil.getPrefs(getActivity(), "rolling_key_place_7", "2");
		int backgroundImage = PreferencesUtil.getPrefs(getActivity(), "rolling_bg", 0);

		String weatherUnit = PreferencesUtil.getPrefs(getActivity(), "rolling_weather_unit", WeatherUnitType.CELSIUS.getCode());
		int weatherRefreshTime = PreferencesUtil.getPrefs(getActivity(), "rolling_weather_refresh", WeatherRefreshType.H_4.getRefreshTime());
		int screenTime = PreferencesUtil.getPrefs(getActivity(), "rolling_screen_time", ScreenTimeType.S_5.getScreenTime());
		PreferencesUtil.getPrefs(getActivity(), "rolling_bg_interactive_color", Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
		PreferencesUtil.getPrefs(getActivity(), "rolling_bg_ambient_color", Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
		PreferencesUtil.getPrefs(getActivity(), "rolling_use_24h_format", false);
		boolean sSeconds = PreferencesUtil.getPrefs(getActivity(), "rolling_smooth_seconds", false);
		boolean fAmbient = PreferencesUtil.getPrefs(getActivity(), "rolling_full_ambient", false);
		boolean useAnim = PreferencesUtil.getPrefs(getActivity(), "rolling_use_animation", false);
		PreferencesUtil.getPrefs(getActivity(), "rolling_use_interactive", true);
		boolean useTapFlag = PreferencesUtil.getPrefs(getActivity(), "rolling_use_tap", false);
		String weatherProvider = PreferencesUtil.getPrefs(getActivity(), "rolling_weather_provider", "OpenWeatherMap");
		boolean transparentPeekCh = PreferencesUtil.getPrefs(getActivity(), "rolling_transparent_peek", false);
		boolean centerOkCh = PreferencesUtil.getPrefs(getActivity(), "rolling_ok_center", false);
		boolean smallPeekCardCh = PreferencesUtil.getPrefs(getActivity(), "rolling_small_peek_card", false);
		PreferencesUtil.getPrefs(getActivity(), "rolling_show_shortcuts", false);

		boolean usePremiumCh = PreferencesUtil.getPrefs(getActivity(), "rolling_premium", false);
		boolean enableNotificationFlag = PreferencesUtil.getPrefs(getActivity(), "enable_push", true);

		// Each chain maps the stored strings "0" to "14" onto the same spinner position and tag.
		// Any other stored value matches no branch, leaving the spinner's selection and tag as
		// they were; for example "15" is ignored here.
		if ("0".equals(placeHolderValue1)) {
			placeHolder1Spinner.setSelection(0);
			placeHolder1Spinner.setTag(R.id.cPos, 0);
		} else if ("1".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 1);
			placeHolder1Spinner.setSelection(1);
		} else if ("2".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 2);
			placeHolder1Spinner.setSelection(2);
		} else if ("3".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 3);
			placeHolder1Spinner.setSelection(3);
		} else if ("4".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 4);
			placeHolder1Spinner.setSelection(4);
		} else if ("5".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 5);
			placeHolder1Spinner.setSelection(5);
		} else if ("6".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 6);
			placeHolder1Spinner.setSelection(6);
		} else if ("7".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 7);
			placeHolder1Spinner.setSelection(7);
		} else if ("8".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 8);
			placeHolder1Spinner.setSelection(8);
		} else if ("9".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 9);
			placeHolder1Spinner.setSelection(9);
		} else if ("10".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 10);
			placeHolder1Spinner.setSelection(10);
		} else if ("11".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 11);
			placeHolder1Spinner.setSelection(11);
		} else if ("12".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 12);
			placeHolder1Spinner.setSelection(12);
		} else if ("13".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 13);
			placeHolder1Spinner.setSelection(13);
		} else if ("14".equals(placeHolderValue1)) {
			placeHolder1Spinner.setTag(R.id.cPos, 14);
			placeHolder1Spinner.setSelection(14);
		}

		if ("0".equals(placeHolderValue2)) {
			placeHolder2Spinner.setSelection(0);
			placeHolder2Spinner.setTag(R.id.cPos, 0);
		} else if ("1".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 1);
			placeHolder2Spinner.setSelection(1);
		} else if ("2".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 2);
			placeHolder2Spinner.setSelection(2);
		} else if ("3".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 3);
			placeHolder2Spinner.setSelection(3);
		} else if ("4".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 4);
			placeHolder2Spinner.setSelection(4);
		} else if ("5".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 5);
			placeHolder2Spinner.setSelection(5);
		} else if ("6".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 6);
			placeHolder2Spinner.setSelection(6);
		} else if ("7".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 7);
			placeHolder2Spinner.setSelection(7);
		} else if ("8".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 8);
			placeHolder2Spinner.setSelection(8);
		} else if ("9".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 9);
			placeHolder2Spinner.setSelection(9);
		} else if ("10".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 10);
			placeHolder2Spinner.setSelection(10);
		} else if ("11".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 11);
			placeHolder2Spinner.setSelection(11);
		} else if ("12".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 12);
			placeHolder2Spinner.setSelection(12);
		} else if ("13".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 13);
			placeHolder2Spinner.setSelection(13);
		} else if ("14".equals(placeHolderValue2)) {
			placeHolder2Spinner.setTag(R.id.cPos, 14);
			placeHolder2Spinner.setSelection(14);
		}

		if ("0".equals(placeHolderValue3)) {
			placeHolder3Spinner.setSelection(0);
			placeHolder3Spinner.setTag(R.id.cPos, 0);
		} else if ("1".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 1);
			placeHolder3Spinner.setSelection(1);
		} else if ("2".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 2);
			placeHolder3Spinner.setSelection(2);
		} else if ("3".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 3);
			placeHolder3Spinner.setSelection(3);
		} else if ("4".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 4);
			placeHolder3Spinner.setSelection(4);
		} else if ("5".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 5);
			placeHolder3Spinner.setSelection(5);
		} else if ("6".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 6);
			placeHolder3Spinner.setSelection(6);
		} else if ("7".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 7);
			placeHolder3Spinner.setSelection(7);
		} else if ("8".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 8);
			placeHolder3Spinner.setSelection(8);
		} else if ("9".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 9);
			placeHolder3Spinner.setSelection(9);
		} else if ("10".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 10);
			placeHolder3Spinner.setSelection(10);
		} else if ("11".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 11);
			placeHolder3Spinner.setSelection(11);
		} else if ("12".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 12);
			placeHolder3Spinner.setSelection(12);
		} else if ("13".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 13);
			placeHolder3Spinner.setSelection(13);
		} else if ("14".equals(placeHolderValue3)) {
			placeHolder3Spinner.setTag(R.id.cPos, 14);
			placeHolder3Spinner.setSelection(14);
		}

		if ("0".equals(placeHolderValue4)) {
			placeHolder4Spinner.setSelection(0);
			placeHolder4Spinner.setTag(R.id.cPos, 0);
		} else if ("1".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 1);
			placeHolder4Spinner.setSelection(1);
		} else if ("2".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 2);
			placeHolder4Spinner.setSelection(2);
		} else if ("3".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 3);
			placeHolder4Spinner.setSelection(3);
		} else if ("4".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 4);
			placeHolder4Spinner.setSelection(4);
		} else if ("5".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 5);
			placeHolder4Spinner.setSelection(5);
		} else if ("6".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 6);
			placeHolder4Spinner.setSelection(6);
		} else if ("7".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 7);
			placeHolder4Spinner.setSelection(7);
		} else if ("8".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 8);
			placeHolder4Spinner.setSelection(8);
		} else if ("9".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 9);
			placeHolder4Spinner.setSelection(9);
		} else if ("10".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 10);
			placeHolder4Spinner.setSelection(10);
		} else if ("11".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 11);
			placeHolder4Spinner.setSelection(11);
		} else if ("12".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 12);
			placeHolder4Spinner.setSelection(12);
		} else if ("13".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 13);
			placeHolder4Spinner.setSelection(13);
		} else if ("14".equals(placeHolderValue4)) {
			placeHolder4Spinner.setTag(R.id.cPos, 14);
			placeHolder4Spinner.setSelection(14);
		}


		// Spinner 6 uses the hands list and the whPos tag and accepts only "0" to "7".
		if ("0".equals(placeHolderValue6)) {
			placeHolder6Spinner.setSelection(0);
			placeHolder6Spinner.setTag(R.id.whPos, 0);
		} else if ("1".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 1);
			placeHolder6Spinner.setSelection(1);
		} else if ("2".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 2);
			placeHolder6Spinner.setSelection(2);
		} else if ("3".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 3);
			placeHolder6Spinner.setSelection(3);
		} else if ("4".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 4);
			placeHolder6Spinner.setSelection(4);
		} else if ("5".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 5);
			placeHolder6Spinner.setSelection(5);
		} else if ("6".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 6);
			placeHolder6Spinner.setSelection(6);
		} else if ("7".equals(placeHolderValue6)) {
			placeHolder6Spinner.setTag(R.id.whPos, 7);
			placeHolder6Spinner.setSelection(7);
		}

		if ("0".equals(placeHolderValue7)) {
			placeHolder7Spinner.setSelection(0);
			placeHolder7Spinner.setTag(R.id.cPos, 0);
		} else if ("1".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 1);
			placeHolder7Spinner.setSelection(1);
		} else if ("2".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 2);
			placeHolder7Spinner.setSelection(2);
		} else if ("3".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 3);
			placeHolder7Spinner.setSelection(3);
		} else if ("4".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 4);
			placeHolder7Spinner.setSelection(4);
		} else if ("5".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 5);
			placeHolder7Spinner.setSelection(5);
		} else if ("6".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 6);
			placeHolder7Spinner.setSelection(6);
		} else if ("7".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 7);
			placeHolder7Spinner.setSelection(7);
		} else if ("8".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 8);
			placeHolder7Spinner.setSelection(8);
		} else if ("9".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 9);
			placeHolder7Spinner.setSelection(9);
		} else if ("10".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 10);
			placeHolder7Spinner.setSelection(10);
		} else if ("11".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 11);
			placeHolder7Spinner.setSelection(11);
		} else if ("12".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 12);
			placeHolder7Spinner.setSelection(12);
		} else if ("13".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 13);
			placeHolder7Spinner.setSelection(13);
		} else if ("14".equals(placeHolderValue7)) {
			placeHolder7Spinner.setTag(R.id.cPos, 14);
			placeHolder7Spinner.setSelection(14);
		}

		// Any stored unit other than the Celsius code maps to position 1.
		if (weatherUnit.equals(WeatherUnitType.CELSIUS.getCode())) {
			weatherUnitSpinner.setTag(R.id.wuPos, 0);
			weatherUnitSpinner.setSelection(0);
		} else {
			weatherUnitSpinner.setTag(R.id.wuPos, 1);
			weatherUnitSpinner.setSelection(1);
		}

		// The stored background value is converted to a spinner position by BgImageType, and the
		// same position is used for both tag and selection.
		bgImageSpinner.setTag(R.id.bgPos, Integer.valueOf(BgImageType.getBgImageType(backgroundImage)));
		bgImageSpinner.setSelection(BgImageType.getBgImageType(backgroundImage));

		// The stored refresh time in the preference is mapped back to its enum position, the
		// inverse of the values()[position] lookup in spinnerDataAction.
		weatherRefreshSpinner.setTag(R.id.wrPos, WeatherRefreshType.getTypePositionByTime(weatherRefreshTime));
		weatherRefreshSpinner.setSelection(WeatherRefreshType.getTypePositionByTime(weatherRefreshTime));

		screenTimesSpinner.setTag(R.id.stPos, ScreenTimeType.getTypePositionByTime(screenTime));
		screenTimesSpinner.setSelection(ScreenTimeType.getTypePositionByTime(screenTime));

		// A saved provider name that is not in weatherProviders gives -1 from indexOf, and that -1
		// becomes both the tag and the requested selection.
		weatherProviderSpinner.setTag(R.id.wpPos, weatherProviders.indexOf(weatherProvider));
		weatherProviderSpinner.setSelection(weatherProviders.indexOf(weatherProvider));

		smallPeekCard.setChecked(smallPeekCardCh);
		centerOk.setChecked(centerOkCh);
		transparentPeek.setChecked(transparentPeekCh);
		smoothSeconds.setChecked(sSeconds);
		fullAmbient.setChecked(fAmbient);
		useAnimation.setChecked(useAnim);
		useTapIndicator.setChecked(useTapFlag);
		usePremium.setChecked(usePremiumCh);
		enableNotification.setChecked(enableNotificationFlag);

		// Also refreshes the location label and starts the weather service, so every call of
		// loadPrefs triggers a weather fetch.
		updateLocationData(null);
	}

	@Override
	public void onClick(View v) {
		// One handler serves every checkbox: each case stores the new state and puts it in the map
		// under the same key. The map is sent and the toast shown for every click, so the
		// notification checkbox, which only saves locally, sends an empty DataMap.
		DataMap dataMap = new DataMap();

		switch (v.getId()) {
			case R.id.useAnimation:
				PreferencesUtil.savePrefs(getActivity(), "rolling_use_animation", useAnimation.isChecked());
				dataMap.putBoolean("rolling_use_animation", useAnimation.isChecked());
				break;
			case R.id.centerOk:
				PreferencesUtil.savePrefs(getActivity(), "rolling_ok_center", centerOk.isChecked());
				dataMap.putBoolean("rolling_ok_center", centerOk.isChecked());
				break;
			case R.id.enableNotification:
				PreferencesUtil.savePrefs(getActivity(), "enable_push", enableNotification.isChecked());
				break;
			case R.id.fullAmbient:
				PreferencesUtil.savePrefs(getActivity(), "rolling_full_ambient", fullAmbient.isChecked());
				dataMap.putBoolean("rolling_full_ambient", fullAmbient.isChecked());
				break;
			case R.id.smallPeekCard:
				PreferencesUtil.savePrefs(getActivity(), "rolling_small_peek_card", smallPeekCard.isChecked());
				dataMap.putBoolean("rolling_small_peek_card", smallPeekCard.isChecked());
				break;
			case R.id.smoothSeconds:
				PreferencesUtil.savePrefs(getActivity(), "rolling_smooth_seconds", smoothSeconds.isChecked());
				dataMap.putBoolean("rolling_smooth_seconds", smoothSeconds.isChecked());
				break;
			case R.id.useTapIndicator:
				PreferencesUtil.savePrefs(getActivity(), "rolling_use_tap", useTapIndicator.isChecked());
				dataMap.putBoolean("rolling_use_tap", useTapIndicator.isChecked());
				break;
			case R.id.displayTransparentPeek:
				PreferencesUtil.savePrefs(getActivity(), "rolling_transparent_peek", transparentPeek.isChecked());
				dataMap.putBoolean("rolling_transparent_peek", transparentPeek.isChecked());
				break;
			case R.id.usePremium:
				PreferencesUtil.savePrefs(getActivity(), "rolling_premium", usePremium.isChecked());
				dataMap.putBoolean("rolling_premium", usePremium.isChecked());
				break;
			default:
				break;
		}
		sendConfigData(dataMap);
		Toast.makeText(getActivity(), R.string.data_changes_are_sent, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart() {
		// connect() is skipped while a resolution is in progress so a second connection attempt
		// does not start during it.
		super.onStart();
		if (!mResolvingError) {
			mGoogleApiClient.connect();
		}

		// Four receivers are registered on the activity here and unregistered in onStop;
		// unregistering one that was never registered throws IllegalArgumentException, so the two
		// lists must stay in step.
		getActivity().registerReceiver(updateWeatherTimeReceiver, new IntentFilter("rolling_weather_last_update"));
		getActivity().registerReceiver(updateColorsReceiver, new IntentFilter("UPDATE_COLORS"));
		getActivity().registerReceiver(updatePremiumFields, new IntentFilter("UPDATE_PREMIUM_FIELDS"));
		getActivity().registerReceiver(selectedLocationOptionReceiver, new IntentFilter(UPDATE_LOCATION_TYPE));

	}

	@Override
	public void onStop() {
		// Receivers are unregistered before super.onStop so they stop firing while the fragment is
		// still in a known state.
		if (!mResolvingError) {
			mGoogleApiClient.disconnect();
		}
		getActivity().unregisterReceiver(updateWeatherTimeReceiver);
		getActivity().unregisterReceiver(updateColorsReceiver);
		getActivity().unregisterReceiver(updatePremiumFields);
		getActivity().unregisterReceiver(selectedLocationOptionReceiver);

		super.onStop();
	}

	@Override
	public void onResume() {
		// Refreshes premium state, the weather timestamp, the fitness connection label and the
		// location label each time the screen returns, since other activities may have changed
		// those preferences.
		super.onResume();

		long lastUpdateTime = PreferencesUtil.getPrefs(getActivity(), "rolling_weather_last_update", -1L);
		updateUi(false);

		if (lastUpdateTime > -1L) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastUpdateTime);

			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String udate = simpledateformat.format(calendar.getTime());

			lastUpdateWeatherTime.setText(udate);
		}

		// The connected flag is read from preferences and only affects the label text.
		boolean loggedIn = PreferencesUtil.getPrefs(getActivity(), "rolling_google_fit_logged_in", false);
		if (loggedIn) {
			googleFitTextView.setText(R.string.fit_connected);
		} else {
			googleFitTextView.setText(R.string.fit_not_connected);
		}

		updateLocationData(null);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "Google API Client was connected");
		// A successful connection ends any pending resolution, so onStart and onStop handle the
		// client normally again.
		mResolvingError = false;
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only one resolution runs at a time. With a resolution available, the flag is set before
		// launching it; if the intent cannot be sent, a plain reconnect is tried. Without one, the
		// failure is logged and the flag cleared so the next onStart retries.
		if (mResolvingError) {
			// Already attempting to resolve an error.
			return;
		} else if (result.hasResolution()) {
			try {
				mResolvingError = true;
				result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				mGoogleApiClient.connect();
			}
		} else {
			Log.e(TAG, "Connection to Google API client has failed");
			mResolvingError = false;
		}
	}

	private void sendConfigData() {
		Log.d(TAG, "Sync data");
		// Builds the full configuration map from ConfigDataProvider's current values, used after a
		// reset.
		DataMap dataMap = ConfigDataProvider.getInstance().getDataMap(getActivity(), new DataMap());
		sendConfigData(dataMap);
	}

	private void sendConfigData(DataMap dataMap) {
		Log.d(TAG, "Sending data: " + dataMap);
		// Every send goes through here: DataManager gets the shared client, a null second
		// argument, the map and the fixed config path the watch listens on.
		DataManager.getInstance().sendMessageDataMap(mGoogleApiClient, null, dataMap, "/rolling_config_data");
	}

	private void setUpPickerListener(int spinnerId, final String configKey, View viewRoot) {
		// Looks the spinner up again by id in the root view, so the listener is attached to the
		// same widget the field refers to, and forwards each selected position together with its
		// config key.
		Spinner spinner = (Spinner) viewRoot.findViewById(spinnerId);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				spinnerDataAction(pos, configKey);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void spinnerDataAction(Integer position, String configKey) {
		// Each branch checks the key, compares the new position with the tag loadPrefs or a
		// previous call stored, and acts only when they differ, then stores the new position in
		// the tag so a repeated callback for the same position sends nothing. position is boxed
		// from the listener's int, so it is never null on this path.
		DataMap dataMap = new DataMap();

		String posResult;
		if ("rolling_bg".equals(configKey)) {
			if (bgImageSpinner.getTag(R.id.bgPos) != position) {
				// The position is used as the enum ordinal, while the saved and sent value is that
				// type's getBgImage value, not the position.
				BgImageType bgImageType = BgImageType.values()[position];
				PreferencesUtil.savePrefs(getActivity(), "rolling_bg", bgImageType.getBgImage());
				bgImageSpinner.setTag(R.id.bgPos, position);
				dataMap.putInt("rolling_bg", bgImageType.getBgImage());
				sendConfigData(dataMap);
			}
		}

		if ("rolling_key_place_1".equals(configKey)) {
			if (placeHolder1Spinner.getTag(R.id.cPos) != position) {
				if (position != null) {
					// Placeholders are saved and sent as the position in string form, e.g.
					// position 3 becomes "3", matching the strings that loadPrefs maps back in its
					// chains.
					posResult = String.valueOf(position);
					PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_1", posResult);
					dataMap.putString("rolling_key_place_1", posResult);
					sendConfigData(dataMap);
				}
				placeHolder1Spinner.setTag(R.id.cPos, position);
			}
		}

		if ("rolling_key_place_2".equals(configKey)) {
			if (placeHolder2Spinner.getTag(R.id.cPos) != position) {
				if (position != null) {
					posResult = String.valueOf(position);
					PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_2", posResult);
					dataMap.putString("rolling_key_place_2", posResult);
					sendConfigData(dataMap);
				}
				placeHolder2Spinner.setTag(R.id.cPos, position);
			}
		}

		if ("rolling_key_place_3".equals(configKey)) {
			if (placeHolder3Spinner.getTag(R.id.cPos) != position) {
				if (position != null) {
					posResult = String.valueOf(position);
					PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_3", posResult);
					dataMap.putString("rolling_key_place_3", posResult);
					sendConfigData(dataMap);
				}
				placeHolder3Spinner.setTag(R.id.cPos, position);
			}
		}

		if ("rolling_key_place_4".equals(configKey)) {
			if (placeHolder4Spinner.getTag(R.id.cPos) != position) {
				if (position != null) {
					posResult = String.valueOf(position);
					PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_4", posResult);
					dataMap.putString("rolling_key_place_4", posResult);
					sendConfigData(dataMap);
				}
				placeHolder4Spinner.setTag(R.id.cPos, position);
			}
		}

		if ("rolling_key_place_6".equals(configKey)) {
			// Same as the other placeholders but tracked under whPos, matching loadPrefs for
			// spinner 6.
			if (placeHolder6Spinner.getTag(R.id.whPos) != position) {
				if (position != null) {
					posResult = String.valueOf(position);
					PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_6", posResult);
					dataMap.putString("rolling_key_place_6", posResult);
					sendConfigData(dataMap);
				}
				placeHolder6Spinner.setTag(R.id.whPos, position);
			}
		}

		if ("rolling_key_place_7".equals(configKey)) {
			if (placeHolder7Spinner.getTag(R.id.cPos) != position) {
				if (position != null) {
					posResult = String.valueOf(position);
					PreferencesUtil.savePrefs(getActivity(), "rolling_key_place_7", posResult);
					dataMap.putString("rolling_key_place_7", posResult);
					sendConfigData(dataMap);
				}
				placeHolder7Spinner.setTag(R.id.cPos, position);
			}
		}

		if ("rolling_weather_unit".equals(configKey)) {
			if (weatherUnitSpinner.getTag(R.id.wuPos) != position) {
				String weatherUnit;
				// Position 0 means Celsius and any other position Fahrenheit, the same mapping
				// loadPrefs uses in reverse.
				if (position == 0) {
					weatherUnit = WeatherUnitType.CELSIUS.getCode();
					weatherUnitSpinner.setTag(R.id.wuPos, 0);
				} else {
					weatherUnit = WeatherUnitType.FAHRENHEIT.getCode();
					weatherUnitSpinner.setTag(R.id.wuPos, 1);
				}
				PreferencesUtil.savePrefs(getActivity(), "rolling_weather_unit", weatherUnit);

				// The stored current weather is rewritten with the new unit; when nothing is
				// stored, a zero-valued record with "C" and empty lists is created first so there
				// is always something to convert.
				CurrentWeatherData currentWeatherData = WeatherUtil.getCurrentWeatherData(getActivity());
				if (currentWeatherData == null) {
					currentWeatherData = new CurrentWeatherData(0.0f, 0.0f, "C", 0, "", new ArrayList<>(), new ArrayList<>());
				}

				currentWeatherData.unit = weatherUnit;
				WeatherUtil.storeCurrentWeatherData(getActivity(), currentWeatherData);

				String currentWeatherDataJson = WeatherUtil.getConvertedCurrentWeatherDataAsJson(getActivity(), currentWeatherData);
				// The watch receives converted weather JSON under "rolling_weather_data" rather
				// than the unit key itself, so it gets values it can show directly.
				dataMap.putString("rolling_weather_data", currentWeatherDataJson);
				sendConfigData(dataMap);
			}
		}

		if ("rolling_weather_provider".equals(configKey)) {
			if (weatherProviderSpinner.getTag(R.id.wpPos) != position) {
				// The provider choice is saved and a weather fetch started, but nothing is sent to
				// the watch here; the position indexes weatherProviders.
				String weatherProvider = weatherProviders.get(position);
				PreferencesUtil.savePrefs(getActivity(), "rolling_weather_provider", weatherProvider);
				weatherProviderSpinner.setTag(R.id.wpPos, position);
				UpdateWeatherService.startWeatherDataService(getActivity());
			}
		}

		if ("rolling_weather_refresh".equals(configKey)) {
			if (weatherRefreshSpinner.getTag(R.id.wrPos) != position) {
				WeatherRefreshType refreshType = WeatherRefreshType.values()[position];
				// Saves and sends the refresh interval from the enum, not the position, and
				// restarts the weather service so the new interval is picked up.
				PreferencesUtil.savePrefs(getActivity(), "rolling_weather_refresh", refreshType.getRefreshTime());
				weatherRefreshSpinner.setTag(R.id.wrPos, position);
				UpdateWeatherService.startWeatherDataService(getActivity());
				dataMap.putInt("rolling_weather_refresh", refreshType.getRefreshTime());
				sendConfigData(dataMap);
			}
		}

		if ("rolling_screen_time".equals(configKey)) {
			if (screenTimesSpinner.getTag(R.id.stPos) != position) {
				// Like the refresh branch, the position is an enum ordinal and the watch receives
				// that type's getScreenTime value.
				ScreenTimeType screenTimeType = ScreenTimeType.values()[position];
				PreferencesUtil.savePrefs(getActivity(), "rolling_screen_time", screenTimeType.getScreenTime());
				screenTimesSpinner.setTag(R.id.stPos, position);
				dataMap.putInt("rolling_screen_time", screenTimeType.getScreenTime());
				sendConfigData(dataMap);
			}
		}
	}

	@Override
	public void onSelectColorPicker(int colorId, ColorPickerComponent colorPickerComponent) {
		String key = "";
		switch (colorPickerComponent) {
		}
		DataMap dataMap = new DataMap();
		dataMap.putInt(key, colorId);
		sendConfigData(dataMap);
		Toast.makeText(getActivity(), R.string.data_changes_are_sent, Toast.LENGTH_SHORT).show();
	}

	private Handler mRestartLoaderHandler;
	/**
	 * Latest search text, written on each keystroke and read only when the delayed message fires.
	 */
	private String mQuery;
	/**
	 * Replaced each time the dialog opens; loader callbacks write into whichever adapter was
	 * created last.
	 */
	private CityAdapter cityAdapter;

	{
		// Created in an instance initializer so it exists before any dialog opens. The no-argument
		// Handler binds to the thread that constructs the fragment, and each message of what 0
		// restarts loader 0 with the current mQuery, replacing any earlier search.
		mRestartLoaderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle args = new Bundle();
				args.putString("query", mQuery);

				getLoaderManager().restartLoader(0, args, MainFragment.this);
			}
		};
	}

	public void showFindLocationDialog() {
		// Shows the location chooser and forces the soft keyboard up. The radio state comes from
		// "rolling_location_type", defaulting to automatic: choosing automatic saves it, starts a
		// weather fetch, hides the keyboard, broadcasts UPDATE_LOCATION_TYPE and closes the
		// dialog, while choosing manual saves the manual type at once and reveals the search field
		// and results list.
		final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
			.title("Find a location")
			.customView(R.layout.dialog_weather_location_chooser, false)
			.show();

		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Toggle the soft keyboard for typing the query
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		View view = dialog.getCustomView();
		final EditText findLocationEdit = (EditText) view.findViewById(R.id.location_query);

		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.locationTypeRadioGroup);
		RadioButton automaticRadioButton = (RadioButton) view.findViewById(R.id.automaticRadioBtn);
		RadioButton manualLocationRadioButton = (RadioButton) view.findViewById(R.id.selectedLocationRadioBtn);
		final ListView citiesResult = (ListView) view.findViewById(android.R.id.list);

		String locationType = PreferencesUtil.getPrefs(getActivity(), "rolling_location_type", "rolling_automatic");
		// In automatic mode the search field and list are INVISIBLE rather than GONE, so the
		// dialog keeps its size when they appear.
		if ("rolling_automatic".equals(locationType)) {
			radioGroup.check(R.id.automaticRadioBtn);
			findLocationEdit.setVisibility(View.INVISIBLE);
			citiesResult.setVisibility(View.INVISIBLE);
		} else {
			radioGroup.check(R.id.selectedLocationRadioBtn);
			findLocationEdit.setVisibility(View.VISIBLE);
			citiesResult.setVisibility(View.VISIBLE);
		}

		automaticRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferencesUtil.savePrefs(getContext(), "rolling_location_type", "rolling_automatic");
					UpdateWeatherService.startWeatherDataService(getContext());

					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					getActivity().sendBroadcast(new Intent(UPDATE_LOCATION_TYPE));

					dialog.dismiss();
				}
			}
		});

		manualLocationRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The manual type is saved as soon as the button is checked, before any city
					// is chosen, so the label may show the fallback city value until one is
					// picked.
					PreferencesUtil.savePrefs(getContext(), "rolling_location_type", "rolling_selected_location");
					findLocationEdit.setVisibility(View.VISIBLE);
					findLocationEdit.setFocusable(true);
					citiesResult.setVisibility(View.VISIBLE);
				}
			}
		});

		cityAdapter = new CityAdapter(getActivity(), dialog, new ArrayList<Place>());
		citiesResult.setAdapter(cityAdapter);

		findLocationEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing "Pa" schedules a message for 500 ms later; typing "Par" 200 ms
				// after that finds the message pending and only updates mQuery, so at the 500 ms
				// mark one search runs for "Par".
				mQuery = s.toString();
				// Reload after a short delay unless a reload is already pending
				if (!mRestartLoaderHandler.hasMessages(0)) {
					mRestartLoaderHandler.sendMessageDelayed(
						mRestartLoaderHandler.obtainMessage(0), QUERY_DELAY_MILLIS);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void updateLocationData(Intent intent) {
		// The intent is not read. In automatic mode the label shows the automatic string;
		// otherwise it shows the saved city name, falling back to the literal "rolling_automatic"
		// when no city is saved.
		String locationType = PreferencesUtil.getPrefs(getActivity(), "rolling_location_type", "rolling_automatic");
		if ("rolling_automatic".equals(locationType)) {
			locationTextView.setText(R.string.automatic);
		} else {
			String selectedCityLocation = PreferencesUtil.getPrefs(getActivity(), "rolling_selected_city", "rolling_automatic");
			locationTextView.setText(selectedCityLocation);
		}

		// Runs on every call, so onResume, loadPrefs and the location broadcast each start a
		// weather fetch.
		UpdateWeatherService.startWeatherDataService(getContext());
	}

	@Override
	public Loader<List<Place>> onCreateLoader(int id, Bundle args) {
		// args always come from mRestartLoaderHandler, which puts the latest query under "query"
		// and uses loader id 0.
		String query = args.getString("query");
		return new ResultsLoader(query, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Place>> loader, List<Place> data) {
		// Hands the results to the adapter of the dialog opened most recently.
		cityAdapter.setPlaceList(data);
	}

	@Override
	public void onLoaderReset(Loader<List<Place>> loader) {
		// Clears the adapter's list when the loader is reset.
		cityAdapter.setPlaceList(null);
	}

	private RichFaceAdapter richFaceAdapter;

	/**
	 * Fetches a watch list over plain HTTP and parses it with Gson into List<Watch>; any exception
	 * during the call or parsing is logged and yields null. onPostExecute adds the first three
	 * entries only when there are more than two: 2 results add nothing, 5 results add items 0, 1
	 * and 2.
	 */
	private class DownloadFilesTask extends AsyncTask<Void, Void, List<Watch>> {
		@Override
		protected List<Watch> doInBackground(Void... voids) {
			List<Watch> result = null;
			try {
				OkHttpClient client = new OkHttpClient();

				Uri.Builder builder = new Uri.Builder().scheme("http").authority("www.vendor.example").appendEncodedPath("json.php");
				Request request = new Request.Builder().url(builder.build().toString()).build();
				Response response = client.newCall(request).execute();
				// Reads the whole response body into one string before parsing.
				final String responseJson = response.body().string();
				// The anonymous TypeToken subclass keeps the generic element type at runtime so
				// Gson builds Watch objects instead of maps.
				Type collectionType = new TypeToken<List<Watch>>() {
				}.getType();
				result = new Gson().fromJson(responseJson, collectionType);
			} catch (Exception e) {
				Log.e(TAG, "Error occurred during retrieving watch faces");
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected void onPostExecute(List<Watch> result) {
			if (result != null && !result.isEmpty() && result.size() > 2) {
				richFaceAdapter.addAll(result.subList(0, 3));
			}
		}
	}

	/**
	 * Static so it holds no reference to the fragment. It caches the last result in mResults:
	 * onStartLoading redelivers that cache at once and forces a new load only if there is no cache
	 * or content changed, and stopping cancels the running load.
	 */
	private static class ResultsLoader extends AsyncTaskLoader<List<Place>> {
		private List<Place> mResults;
		private String mQuery;

		public ResultsLoader(String query, Context context) {
			super(context);
			mQuery = query;
		}

		@Override
		public List<Place> loadInBackground() {
			// The list holds only what the listener added before findLocationsAutocomplete
			// returned; a null result adds nothing, so the adapter then gets an empty list.
			final List<Place> places = new ArrayList<>();
			LocationUtil.findLocationsAutocomplete(mQuery, new LocationUtil.FoundLocationListener() {
				@Override
				public void onSuccessResult(PlaceResult result) {
					if (result != null) {
						places.addAll(result.place);
					}
				}
			});

			return places;
		}

		@Override
		public void deliverResult(List<Place> places) {
			// The result is cached even when the loader is stopped, and only delivered to
			// callbacks while started; the cache is redelivered on the next onStartLoading.
			mResults = places;

			if (isStarted()) {
				super.deliverResult(places);
			}
		}

		@Override
		protected void onStartLoading() {
			if (mResults != null) {
				deliverResult(mResults);
			}

			// takeContentChanged also clears the changed flag, so one content change triggers one
			// reload.
			if (takeContentChanged() || mResults == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}


		@Override
		protected void onReset() {
			// Stopping on reset cancels any running load, so a query from a closed dialog does not
			// keep running.
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();
		}
	}
}
