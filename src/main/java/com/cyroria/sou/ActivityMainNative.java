/*
 * Drives the app's home screen: it wires up the search box, voice button, three category shortcuts
 * and a two-page view switcher, then loads start-up content when the network is up or shows a
 * network dialog when it is not. Server replies come back through handleMessage as RequestTask
 * objects, keyed by their code, and update the search history, an update dialog or app icons in
 * the switcher pages. The accelerometer, registered in onCreate and onResume and dropped in
 * onPause, starts looping background music on a sharp change of the x reading and, once motion
 * settles, plays a sound and flips the switcher. The music player is released in onPause and
 * re-created in each onResume. A second back press logs an exit and posts message 117 to the
 * handler, and exitProcess stops the services and kills the process.
 */
package com.cyroria.sou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.cyroria.sou.util.DeviceUtil;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.NetworkUtil;
import com.cyroria.sou.util.PrefUtil;
import com.cyroria.sou.util.StringUtil;
import com.cyroria.sou.util.DateFormatter;
import com.cyroria.sou.model.TaskInfo;
import com.cyroria.sou.downloads.DownloadDefaults;
import com.cyroria.sou.downloads.DownloadManagerHelper;
import com.cyroria.sou.downloads.DownloadService;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.log.LogService;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.ui.CustomerViewSwitcher;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ActivityMainNative extends HttpServiceSupportForActivity implements SensorEventListener,
		View.OnLongClickListener{
	private static final String TAG = ActivityMainNative.class.getSimpleName();

	Context activityContext ;
	SouApplication app;

	// view
	private View logoLayout;
	ImageView logoImage;

	TextView searchBox;
	ImageView voiceButton;
	CustomerViewSwitcher viewSwitcher;
	ArrayList<String> items;
	private View freshButton;
	private View categoryButton30;
	private View categoryButton40;
	private View categoryButton60;
	private TextView changeLogoHint;

	// app icon layout
	private int appIconHeight = 0;
	private int appIconPaddingTop = 0;

	// other values
	private SensorManager sensorManager;
	TaskInfo updateInfo;
	private MediaPlayer backgroundMusic;
	private MediaPlayer shakeSound;
	private KeyguardManager keyguardManager = null;
	/**
	 * Counts back presses: 0 means the next press only shows a warning, and 1 means the next press
	 * logs the exit and posts message 117.
	 */
	private int backPressCount = 0;

	/**
	 * Set when the activity is started or re-delivered with ACTION_SEARCH; onResume opens the
	 * search dialog once and then clears it.
	 */
	private boolean launchedFromSearch = false;
		
	boolean loaded = false; //whether loaded or not
	/**
	 * Keeps requestAds from posting twice; handleMessage case 104 clears it so a later requestAds
	 * can post again.
	 */
	private boolean adRequested = false;
	private float density;
	
	private int[] backgroundResIds = { R.drawable.log_bg1_selector, R.drawable.log_bg2_selector, R.drawable.log_bg2_selector, R.drawable.log_bg1_selector  };
    /**
     * Slot i holds the icon view of the i-th app entry filled by fillItemLayout, paired with the
     * id in appIconIds[i], so a downloaded icon (case 130) can be put into the matching view.
     */
    private ImageView[] appIconViews = { null, null, null };
    private int[] appIconIds = { 0, 0, 0 };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityContext = this;
		// pageName is passed as fromPage to every page opened from here and tagged on each stat
		// call.
		pageName = "main";
		app = (SouApplication)this.getApplication();

		// open page from search out side call
		Intent curIntent = getIntent();
		launchedFromSearch = isSearchIntent(curIntent);	
		
		// Views are looked up only after the layout is set, so the assignments below must stay
		// after this call.
		setContentView(R.layout.activity_main_native);

		// assign views
		logoLayout = findViewById(R.id.logo_layout);
		logoImage = (ImageView) findViewById(R.id.logo_image);

		searchBox = (TextView) findViewById(R.id.search_box);
		voiceButton = (ImageView) findViewById(R.id.voice_button);

		freshButton = findViewById(R.id.fresh_button);
		categoryButton30 = findViewById(R.id.category_button1);
		categoryButton40 = findViewById(R.id.category_button2);
		categoryButton60 = findViewById(R.id.category_button3);
		
		changeLogoHint = (TextView) findViewById(R.id.logo_hint);

		// The activity itself is the long-click and click listener; onClick dispatches on the view
		// id.
		logoImage.setOnLongClickListener(this);
		searchBox.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		freshButton.setOnClickListener(this);
		categoryButton30.setOnClickListener(this);
		categoryButton40.setOnClickListener(this);
		categoryButton60.setOnClickListener(this);

		// Screen density, used by updateLogo to turn its dp sizes into pixels.
		density = DeviceUtil.getDensity(activityContext);

		// new customer view switcher
		viewSwitcher = (CustomerViewSwitcher)findViewById(R.id.viewSwitcher);
		viewSwitcher.setHandler(handler); //设置一个handler
		// Two pages are inflated into the switcher; while items is still null here, fillItemLayout
		// leaves both pages exactly as inflated.
		for (int iCount = 0; iCount < 2; iCount++) {
			LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(activityContext).inflate(R.layout.activity_main_item_2_col, null);
			fillItemLayout(layoutItem);
			viewSwitcher.addView(layoutItem);
		}

		// set the hint of search box
		AppUtils.applyHint(activityContext, searchBox);

		// apply logo
		if (app.getLogo() != null) {
			updateLogo(app.getLogo());
		} else {
			app.setLogoListener(new MainDrawableForwarder(this));
		}

		// apply background
		if (app.getBackground() != null) {
			logoImage.setImageDrawable(app.getBackground());
		}

		// Registered whether or not a background already exists, unlike the logo listener above.
		app.setBackgroundListener(new MainImageSetter(this));

		// network listener
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The same receiver is registered here and again for package-added below; the single
		// unregisterReceiver call in onDestroy or exitProcess removes both registrations.
		registerReceiver(packageReceiver, filter);

		// package listener
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so without this scheme the
		// filter would match none of them.
		filter2.addDataScheme("package");
		registerReceiver(packageReceiver, filter2);

		// Without a network, nothing is loaded and dialog 111 is shown; its button listener is set
		// up in onCreateDialog.
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			loadContent();
		} else {
			showDialog(111);
		}

		// sensor manager 传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

		// background music
		backgroundMusic = MediaPlayer.create(this, R.raw.bgm4);
		// MediaPlayer.create returns null when the resource cannot be prepared, hence the check;
		// playback waits for onSensorChanged.
		if (backgroundMusic != null) {
			backgroundMusic.setLooping(true);
		}

		// shake sound
		shakeSound = MediaPlayer.create(this, R.raw.power_up_4);
	}

	
	@Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart...");
        // ensure service started
        AppUtils.ensureDownloadService(this, this.getPackageManager());
        // fromPage is tagged on every stat call, and the log service is started only for widget
        // launches.
        if (launchedFromSearch)
        	fromPage = "widget";
        else 
        	fromPage = "splash";
        
        if (fromPage.equals("widget"))
        {
        	this.getPackageManager();
        	AppUtils.ensureLogService(this);
        	LogService.start();
        	StatLogger.logLaunch(pageName);
        }
        
        // onSensorChanged reads this to ignore motion while the keyguard restricts input.
        keyguardManager = (KeyguardManager) activityContext.getSystemService(Context.KEYGUARD_SERVICE);
    }


	@Override
	protected void onNewIntent (Intent intent) {
		Log.d(TAG, "onNewIntent...");
		super.onNewIntent(intent);
		// Only the flag is updated; the onResume that follows a new intent is what opens the
		// search dialog.
		launchedFromSearch = isSearchIntent(intent);
	}
	
	private static boolean isSearchIntent(Intent curIntent)
	{
		// A null action yields false, because the constant is the receiver of equals.
		return Intent.ACTION_SEARCH.equals(curIntent.getAction());
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume.....");
		AnalyticsAgent.onResume(this);
		
		StatLogger.onPageStart(pageName, fromPage);
		
		// show search box and voice button again; they are hidden while the search dialog is open
		if (searchBox != null && voiceButton != null) {
			searchBox.setVisibility(View.VISIBLE);
			voiceButton.setVisibility(View.VISIBLE);
		}
		// Cleared after one use so later resumes do not reopen the search dialog.
		if (launchedFromSearch)
		{
			this.onSearchRequested();
			launchedFromSearch = false;
		}
		
		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}

		// onPause releases the player, so a new one is created on every resume; the first resume
		// lets go of the one onCreate made.
		if (backgroundMusic != null) {
			backgroundMusic.release();
		}
		backgroundMusic = MediaPlayer.create(this, R.raw.bgm4);
		if (backgroundMusic != null) {
			//启动的时候并不播放. 由onSensorChanged来控制何时播放
			backgroundMusic.setLooping(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.....");
		AnalyticsAgent.onPause(this);
		StatLogger.onPageEnd(pageName, fromPage);

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		
		// Looping is turned off and the player released; the released instance stays in the field
		// until the next onResume replaces it.
		if (backgroundMusic != null) {
			if (backgroundMusic.isPlaying()) {
				backgroundMusic.pause();
				backgroundMusic.setLooping(false);
			}
			backgroundMusic.release();
		}	
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop.....");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy.....");

		// 如果背景音乐在播放的时候点击了返回按钮退出软件, 注销释放资源. 
		backgroundMusic.release();
		if (shakeSound != null) {
			shakeSound.release();
		}

		// clear
		unregisterReceiver(packageReceiver);
		// cancelAll removes every notification this app has posted, not only ones from this
		// screen.
		NotificationManager nm = (NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	@Override
	public boolean onSearchRequested() {
				
		// The views are hidden only when both exist; onResume shows the search box and voice
		// button again but leaves the logo image hidden.
		if (searchBox != null && voiceButton != null) {
			SearchManager sm = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
			sm.setOnCancelListener(new MainCancelListener(this));
			sm.setOnDismissListener(new MainDismissListener(this));

			searchBox.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);	
			logoImage.setVisibility(View.GONE);
		}

		// so it can enter search activity from any page
		Bundle bundle = new Bundle();
		bundle.putString("fromPage", pageName);
		// No initial query, nothing preselected and globalSearch false, so the app's own search is
		// used; the bundle reaches the search activity as app data.
		startSearch(null, false, bundle, false);
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only BACK key-down events are consumed here; every other key, and BACK key-up, goes to
		// the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				// backPressCount is never reset in this method, so after the first press every
				// later press takes the exit branch again.
				if (backPressCount == 0) {
					backPressCount++;
					AppUtils.showToast(activityContext, R.string.back_pressed_hint);
					return result;
				} else if (backPressCount == 1) {//退出
					StatLogger.logExit(pageName); // log exit
					handler.sendMessage(Message.obtain(handler, 117, true));
				}
				return result;
			}
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onLongClick(View v) {
		// A hint shown by showLogoHint is closed with its animation before the change-logo page
		// opens.
		if (changeLogoHint.getVisibility() == View.VISIBLE) {
			changeLogoHint.startAnimation(AnimationUtils.loadAnimation(activityContext, R.anim.change_logo_hint_anim_closed));
			changeLogoHint.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
		intent.putExtra("fromPage", pageName);
		intent.setClassName(activityContext, ActivityChangeLogo.class.getName());
		startActivity(intent);

		StatLogger.logClick(pageName, fromPage, "logoChange", "");
		return true;
	}

	protected final void showLogoHint() {
		// Once the preference is written, this method never shows the hint again.
		if (!PrefUtil.getBoolean(activityContext, "change_logo_hint_showed", false)) {
			changeLogoHint.setVisibility(View.VISIBLE);
			changeLogoHint.startAnimation(AnimationUtils.loadAnimation(activityContext, R.anim.change_logo_hint_anim_opening));
			PrefUtil.putBoolean(activityContext, "change_logo_hint_showed", true);
		}
	}

	void updateLogo(Drawable logo) {
		logoLayout.setBackgroundDrawable(logo);

		RelativeLayout.LayoutParams logoParams = null;
		// The logo size depends on the layout's tag; for example "normal" at density 2.0 gives 252
		// x 228 px with a 10 px right margin.
		if (StringUtil.equals((String) logoLayout.getTag(), "normal")) {
			logoParams = new RelativeLayout.LayoutParams((int) (126 * density), (int) (114 * density));
		} else if (StringUtil.equals((String) logoLayout.getTag(), "large")) {
			logoParams = new RelativeLayout.LayoutParams((int) (150 * density), (int) (136 * density));
		}
		else if (StringUtil.equals((String) logoLayout.getTag(), "xlarge"))
		{
			logoParams = new RelativeLayout.LayoutParams((int) (330 * density), (int) (298 * density));
		}
		// An unknown or missing tag leaves logoImage's layout params untouched; only its
		// background is replaced.
		if (logoParams != null) {
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logoParams.addRule(RelativeLayout.ABOVE, R.id.search_box);
			logoParams.setMargins(0, 0, (int)( 5 * density), 0);
			logoImage.setLayoutParams(logoParams);
		}
	}

	/* 加载主界面数据 */
	final void loadContent() {
		// history
		if (app.isHistoryEmpty()) {
			// RefreshCallback is attached to the application only while its history is empty.
			app.setListListener(new RefreshCallback(this));
		}
		
		// After a search, a non-empty history is posted as message 115; without a search, ads are
		// requested. A searched state with an empty history does neither.
		if (app.isSearched()) {
			if (!app.isHistoryEmpty())
			{
				handler.sendMessage(Message.obtain(handler, 115, true));
							
			}
		} else {
			// ads
			requestAds();
		}
		
		// Message 114 is queued five seconds out whichever branch ran above.
		handler.sendEmptyMessageDelayed(114, 5 * 1000);
		
		new InitTask(this).execute();
		
		//如果,摇动或者touch还没有显示超过3次,那么就打开引导页面
		int currentShakeTimes = PrefUtil.getInt(activityContext, "shake_show_times");
		int currentTouchTimes = PrefUtil.getInt(activityContext, "touch_show_times");
		
		// The guide page keeps appearing until both the shake and the touch page have been shown
		// three times, and only for version codes above 14738.
		if (currentShakeTimes < 3 || currentTouchTimes < 3)
		{
			int currentCode = AppUtils.getAppVersionCode(activityContext);
			if (currentCode > 14738)
			{
				Intent intent = new Intent();
				intent.setClass(activityContext, ActivityGuide.class);
				intent.putExtra("currentPage", pageName);
				
				//50%的概率决定是用摇动还是touch显示
				boolean useShake;
				if (currentShakeTimes < 3 && currentTouchTimes < 3)
				{
					// nextInt may be negative: -7 % 2 is -1, which takes the touch branch like any
					// odd value, so each branch has about even odds.
					int value = new Random().nextInt();
					if (value %2 == 0)
					{
						currentShakeTimes++;
						PrefUtil.putInt(activityContext, "shake_show_times", currentShakeTimes);
						useShake = true;
					}
					else
					{
						currentTouchTimes++;
						PrefUtil.putInt(activityContext, "touch_show_times", currentTouchTimes);
						useShake = false;
					}
					
				}
				else if (currentShakeTimes <3)
				{
					currentShakeTimes++;
					PrefUtil.putInt(activityContext, "shake_show_times", currentShakeTimes);
					useShake = true;
				}
				else //touch未满3次.
				{
					currentTouchTimes++;
					PrefUtil.putInt(activityContext, "touch_show_times", currentTouchTimes);
					useShake = false;
				}
				
				//告诉引导页面要显示哪一页. 				
				if (useShake)
				{
					// showPage carries the name of the preference whose count was just raised.
					intent.putExtra("showPage", "shake_show_times");
				}
				else
				{
					intent.putExtra("showPage", "touch_show_times");
				}
				
				startActivity(intent);
			}
		}
		
		//自增main界面显示次数
		app.incrementShowedCount();
		
		// loaded marks that loadContent has run at least once.
		loaded = true;
	}

	final void requestAds() {
		if (!adRequested) {
			dataLoader.postGetEmotion(messageHandler);
			adRequested = true;
		}
	}

	final void requestUpdate() {
		dataLoader.postDeviceInfo(messageHandler);
	}

	final void uploadInstalledPackages() {
		// The whole list from AppUtils.listUserApps is sent in a single post.
		String[] packages = AppUtils.listUserApps(getPackageManager());
		dataLoader.postSetPackageNames(packages);
	}

	/* 清除昨天的分类请求标记 */
	final void clearYesterdayRequestFlags() {
		// Keys are built from yesterday's date as yyyy-MM-dd plus the category id, e.g.
		// <yesterday>_30_requested; today's flags are kept.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		String day = DateFormatter.formatDate(calendar.getTime(), "yyyy-MM-dd");
		PrefUtil.remove(activityContext, day + "_30_requested");
		PrefUtil.remove(activityContext, day + "_40_requested");
		PrefUtil.remove(activityContext, day + "_60_requested");
	}

	final void logCloseAndExit() {
		// The close is logged before exitProcess, because the process does not outlive
		// exitProcess.
		StatLogger.logClose(pageName);
		exitProcess();
	}

	final void downloadUpdate() {
		// Relies on updateInfo set by handleMessage case 103; the file is enqueued under the app's
		// name at the default download location.
		DownloadManagerHelper.getInstance(activityContext).enqueue(updateInfo.downloadUrl, 1, DownloadDefaults.location,
				activityContext.getString(R.string.app_name));
	}

	@Override
	protected final void handleMessage(Message msg) {
		// Every message routed here carries a RequestTask in obj; its code selects the case.
		RequestTask task = (RequestTask) msg.obj;
		switch (task.code) {
		case 103:
			// A reply that does not parse leaves updateInfo null and shows no dialog; one that
			// parses but has needUpdate false shows none either.
			updateInfo = AppDetailRepository.parseTaskInfo((String) task.result);
			if (updateInfo != null) {
				if (updateInfo.needUpdate) {
					// The update dialog opens only when an update is needed.
					showDialog(110);
				}
			}
			break;
		case 104:
			app.pushHistory(AppDetailRepository.parseStringList((String) task.result));
			// Clearing the flag after the history arrives lets requestAds post again.
			adRequested = false;
			break;
		case 130: // icon returned by the server
			byte[] bytes = ((ByteBuffer) task.result).array();
			// Bytes that do not decode give a null bitmap, and then neither the cache nor any view
			// changes.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap != null)
			{
				BitmapDrawable newAdIcon = new BitmapDrawable(bitmap);				
				// The key matches the lookup in fillItemLayout, so later fills take the icon from
				// the cache instead of requesting it again.
				DrawableCache.getInstance().put("app_icon_" + task.extra, newAdIcon);
				
				// Every slot whose id equals task.extra is updated, so an id shown in two slots
				// gets the icon in both.
				for (int i = 0; i < appIconViews.length; i++)
				{
					if (task.extra == appIconIds[i] &&  appIconViews[i] != null)
						appIconViews[i].setImageDrawable(newAdIcon);				
				}
			}
			
			break;
		}
	}

	/* 填充ItemLayout */
	void fillItemLayout(LinearLayout mainItem) {
		// With items null, the page stays as inflated.
		if (items != null) 
		{
			String tag = (String) mainItem.getTag();
			String subString;
			int appCount = 0, emotionCount= 0;
			// At most the first four entries are used; each is a ;-separated record whose first
			// field is its type.
			for (int iCount = 0; iCount < items.size() && iCount < 4; iCount++) {
				subString = items.get(iCount);
				String[] subStrings = subString.split(";");
				String currentType = subStrings[0];
				
				//表情图片
				if (currentType.equals("emotion"))
				{
					//emotion
					emotionCount++; 
					int pos;
					// The first emotion entry goes to row 1 and any later one to row 0; in each
					// case the first child of that row is filled.
					if (emotionCount == 1)
						pos = 1;
					else
						pos = 0;
					
					((LinearLayout) mainItem.getChildAt(pos)).getChildAt(0);
					TextView emotionName =  (TextView) (((LinearLayout) mainItem.getChildAt(pos)).getChildAt(0).findViewById(R.id.emotion_name));
					ImageView emotionImage = (ImageView) (((LinearLayout) mainItem.getChildAt(pos)).getChildAt(0).findViewById(R.id.emotion_image));
					ImageView bottomHintImage =  (ImageView) (((LinearLayout) mainItem.getChildAt(pos)).getChildAt(0).findViewById(R.id.bottom_hint_image));
					// Without an image view the whole method returns, so entries after this one
					// are not filled either.
					if (emotionImage == null)
						return;
					
					if (subStrings.length > 2)
					{
						String logoName = subStrings[2];
						if (emotionName != null)
						{
							emotionName.setText(logoName);
							
							//非头页. 
							if (!StringUtil.equals(tag, "xlarge"))
							{
								// Font size grows with name length: up to 3 chars small, 4 med, 5
								// large, 6 xlarge, 7 xxlarge, longer xxxlarge. Pages tagged xlarge
								// use the single head size.
								if (logoName.length() <=3)
									emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_small));
								else if (logoName.length() ==4)
									emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_med));
								else if (logoName.length() ==5)
									emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_large));
								else if (logoName.length() ==6)
									emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_xlarge));
								else if (logoName.length() ==7)
									emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_xxlarge));
								else
									emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_xxxlarge));

							}
							else //头页, 统一设置同样的大小. 
							{
								emotionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.emotion_name_size_head));
							}
						}
					}
				
					int firstIndex,lastIndex;
					// The image address is everything between the first and last separators:
					// "emotion;a;b;c;newEmotion" gives "a;b;c".
					firstIndex = subString.indexOf(";");
					lastIndex = subString.lastIndexOf(";");
					String imageAddress = subString.substring(firstIndex + 1, lastIndex);
					 
					emotionImage.setTag(imageAddress);
					
					if (lastIndex < subString.length() && subStrings.length > 4)
					{
						// Field 4 chooses the bottom badge; unknown types clear it, and the three
						// listed types leave it as it was.
						String hintType = subStrings[4];
						if (bottomHintImage != null)
						{
							if (StringUtil.equals(hintType, "newEmotion")) 
							{								
								bottomHintImage.setImageResource(R.drawable.hint_new_emotion_round);
							}
							else if (StringUtil.equals(hintType, "newSoft")) 
							{
								bottomHintImage.setImageResource(R.drawable.hint_new_soft_round);
							}
							else if (StringUtil.equals(hintType, "hotPoint") || StringUtil.equals(hintType, "hitRate") || StringUtil.equals(hintType, "userProperty")) 
							{
								// these hint types keep the current image
							}
							else if (StringUtil.equals(hintType, "location")) 
							{
								bottomHintImage.setImageResource(R.drawable.hint_location_round);
							}		
							else
							{								
								bottomHintImage.setImageDrawable(null);
							}
						}						
					}					
					emotionImage.setBackgroundResource(R.drawable.log_bg2_selector);
					emotionImage.setOnClickListener(emotionClickListener);
				} 
				else if (currentType.equals("tagApp"))
				{
					//app
					appCount++;
					
					int posY, posX;
					// App entries fill slots in order: the first at row 0 col 0, the second at row
					// 0 col 1, any later one at row 1 col 1.
					if (appCount == 1)
					{
						posX = 0;
						posY = 0;
					}
					else if (appCount == 2)
					{
						posX = 1;
						posY = 0;
					}
					else
					{
						posX = 1;
						posY = 1;
					}

					// getHeight is 0 before the view has been laid out, which makes imageW below 0
					// too.
					int itemHeight = ((RelativeLayout) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX))).getHeight();
					
					((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.line1);
					((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.line2);
					
					ImageView itemImage = (ImageView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.item_image));					
					((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.package_name);
					

					// The first app entry turns the 0 sentinel into -1; only a positive height or
					// padding changes the icon height or the label's top padding.
					if (appIconHeight == 0)
					{
						appIconHeight = -1;
						appIconPaddingTop = -1;
					}					
					if (appIconHeight > 0)
					{
						ViewGroup.LayoutParams imageParams = itemImage.getLayoutParams();
						imageParams.height = appIconHeight;
						itemImage.setLayoutParams(imageParams);
					}				
					
					// bottom icon size is 19% of the item height
					int imageW = itemHeight * 19 / 100;
					
					TextView packageNameText = (TextView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.package_name));
					if (appIconPaddingTop > 0)
					{
						packageNameText.setPadding(packageNameText.getPaddingLeft(),appIconPaddingTop , packageNameText.getPaddingRight(),packageNameText.getPaddingBottom());
					} 											
					
					TextView starCountText = (TextView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.star_count));
					TextView useCountText = (TextView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.use_count));
					
					ImageView starCountImage = (ImageView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.star_count_image));
					ImageView useCountImage = (ImageView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.use_count_image));

					RelativeLayout currentItemLayout = ((RelativeLayout)(((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX))) ;

					currentItemLayout.setBackgroundResource(R.drawable.log_bg1_selector);
					currentItemLayout.setOnClickListener(appClickListener);
					// The whole record is stored as the tag, where appClickListener can read it.
					currentItemLayout.setTag(subString); //将整个layout的tag设置为当前项.				
					
					if (subStrings.length > 2)
					{
						// Field 1 is shown as the app label, though the check only requires at
						// least three fields.
						String packageName = subStrings[1];

						if (packageNameText != null)
						{
							packageNameText.setText(packageName);
							packageNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.app_name_size));
						}
					}	
					
					// Field 5 is the star count and field 4 the use count, shown with "次"
					// appended; each is shown only when present.
					if (subStrings.length > 5) 
					{
						String starCount = subStrings[5];
						setAppName(starCount, starCountText);
						
						starCountImage.setImageResource(R.drawable.app_star_count);
						
						ViewGroup.LayoutParams imageParams = starCountImage.getLayoutParams();
						imageParams.height =  imageW;
						imageParams.width =  imageW;
						starCountImage.setLayoutParams(imageParams);
					}		
					
					
					if (subStrings.length > 4) 
					{
						String hitCount = subStrings[4];
						setAppName(hitCount + "次", useCountText);
						useCountImage.setImageResource(R.drawable.app_use_count);
						
						ViewGroup.LayoutParams imageParams = useCountImage.getLayoutParams();
						imageParams.height =  imageW;
						imageParams.width =  imageW;
						useCountImage.setLayoutParams(imageParams);
					}
					
					int curId = 0;
					try {
						// A missing or non-numeric id field leaves curId at 0 instead of failing
						// the fill.
						curId = Integer.parseInt(subStrings[2]);
					} catch (Exception e) {
					}
					
					// Icons are stored under a bucket of curId % 5000: id 12345 gives path
					// segments 2345/12345_l.png.
					String iconUrl = "http://res.appicons.example/s/img/" + Integer.toString(curId % 5000) + "/" + Integer.toString(curId) + "_l.png";					

	
					Drawable bgImage = DrawableCache.getInstance().get("app_icon_" + curId).thumbnail;
					//如果没有icon, 则填充进来. 
					this.appIconViews[appCount - 1] = (ImageView) (((LinearLayout) mainItem.getChildAt(posY)).getChildAt(posX).findViewById(R.id.item_image));
					// Slot appCount - 1 pairs this view with curId so handleMessage case 130 can
					// find it.
					this.appIconIds[appCount - 1] = curId;

					// A cached icon is shown at once; otherwise a download is requested with code
					// 130 and curId as the extra that case 130 matches.
					if (bgImage == null) {
						//request using worker handler
						dataLoader.requestImage(iconUrl, curId, 130, messageHandler);
					} else {	
						appIconViews[appCount - 1].setImageDrawable(bgImage);						
					}				
				}
			}
		}
	}

	/**
	 * Sets any text at the small app-name size; a null view is ignored.
	 */
	private void setAppName(String appNameString, TextView appNameText) {
		if (appNameText != null) {
			appNameText.setText(appNameString);
			appNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.app_name_size_small));
		}
	}

	/* 主界面按钮监听器 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_box:
			onSearchRequested();
			StatLogger.logClick(pageName, fromPage, "normalButtonClick", "search_box");

			break;
		case R.id.voice_button:
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// Speech input is offered only if some activity handles the recognize-speech intent;
			// otherwise a toast explains why.
			if (activities.size() != 0) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activityContext.getString(R.string.voice_speak_hint));
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
				// Request code 101 is matched in onActivityResult; at most one result is
				// requested.
				startActivityForResult(intent, 101);
			} else {
				AppUtils.showToast(activityContext, R.string.no_voice_component);
			}
			StatLogger.logClick(pageName, fromPage, "normalButtonClick", "voice_search");

			break;
		case R.id.fresh_button:
			Intent intent = new Intent();
			intent.putExtra("fromPage", pageName);
			intent.setClassName(activityContext, ActivityFreshApps.class.getName());
			startActivity(intent);
			StatLogger.logClick(pageName, fromPage, "freshClick", activityContext.getString(R.string.fresh_apps_hint));
			break;
		case R.id.category_button1:
			openCategory(30, activityContext.getString(R.string.category_hint1));
			StatLogger.logClick(pageName, fromPage, "categoryClick", 30 +  "|" + activityContext.getString(R.string.category_hint1));
			break;
		case R.id.category_button2:
			openCategory(40, activityContext.getString(R.string.category_hint2));
			StatLogger.logClick(pageName, fromPage, "categoryClick", 40 + "|" + activityContext.getString(R.string.category_hint2));
			break;
		case R.id.category_button3:
			openCategory(60, activityContext.getString(R.string.category_hint3));
			StatLogger.logClick(pageName, fromPage, "categoryClick", 60 + "|" + activityContext.getString(R.string.category_hint3));
			break;
		}
	}

	private void openCategory(int cid, String categoryName) {
		Intent intent = new Intent();
		intent.putExtra("categoryId", cid);
		if (categoryName != null)
			intent.putExtra("categoryName", categoryName);

		//add C in front of category is for log, use category name can sum the same category. 
		intent.putExtra("fromPage", pageName + "|" + "C" + categoryName);
		intent.setClassName(activityContext, ActivityCategoryList.class.getName());
		intent.putExtra("isLeaf", false); // not a leaf
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first recognized phrase is searched, and the search page is opened only for a
		// successful result that has at least one phrase.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			//应该只返回一个句子
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() > 0) {
				Intent intent = new Intent();
				intent.setClassName(activityContext, ActivitySearchResult.class.getName());
				intent.putExtra("query", matches.get(0));
				intent.putExtra("wordType", "voiceSearch");
        		intent.putExtra("fromPage", pageName);
        		startActivity(intent);

			}
		}
		// The superclass is always called, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 110 is built only when updateInfo exists; otherwise this returns null for it.
		Dialog dialog = null;
		switch (id) {
		case 110:
			if (updateInfo != null) {
				View textArea = LayoutInflater.from(this).inflate(R.layout.page_text_area, null);
				((TextView) textArea.findViewById(R.id.page_text)).setText(updateInfo.description);
				dialog = new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.dialog_title_update)
								.setView(textArea)
								.setPositiveButton(R.string.ok, new ConfirmDialogListener(this))
								.setNegativeButton(R.string.cancel, new NoopDialogListener(this))
								.create();
			}
			break;
		case 111:
			dialog = new AlertDialog.Builder(this).
					setTitle(R.string.info).
					setMessage(R.string.network_res_not_available).
					setPositiveButton(R.string.close_and_show_network_settings, new DialogOkListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/* 退出主界面 */
	final void exitProcess() {

		//注销日志服务. 
		LogService.stop();
		
		// Unregisters both registrations made in onCreate.
		unregisterReceiver(packageReceiver);
		
		//关闭后台下载服务
		//先停掉下载服务. 这个好像不会立刻结束. 之后在手工结束. 
	    Intent iStopDownloadService = new Intent(activityContext, DownloadService.class);
	    activityContext.stopService(iStopDownloadService);
	    
	    try {
			// Blocks the calling thread for 300 ms so the download service's stop can proceed
			// before the process is killed.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Killing the process ends everything at once, so nothing after this line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}

	private float scaleFactor = 2.3f;
	private int threshold = 200;
	private int sampleCount = 3;
	/**
	 * Ring of the last three x readings; historyIndex points at the newest stored value.
	 */
	private float[] accelHistory = new float[sampleCount];
	private float[] historyBuffer = new float[sampleCount];
	private int historyIndex = 0;
	private boolean shakeDetected = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	Handler handler = new MainHandler(this);
	private BroadcastReceiver packageReceiver = new MainConnectivityReceiver(this);
	private View.OnClickListener emotionClickListener = new EmotionalClickListener(this);
	private View.OnClickListener appClickListener = new TagClickListener(this);

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Motion is ignored while the keyguard restricts input; only accelerometer events are
		// handled.
		if (!keyguardManager.inKeyguardRestrictedInputMode() && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float accelX = event.values[0];
			// Compared against the previous sample, since the index advances only after this.
			// Example: previous 2.0 and now 12.0 give a diff of 10, which counts as a shake. The
			// very first event is compared against 0.
			float currentDiff = Math.abs(accelX - accelHistory[historyIndex]);

			if (currentDiff > 9.0f) {
				shakeDetected = true;
				if (!backgroundMusic.isPlaying()) {
					backgroundMusic.setLooping(true);
					backgroundMusic.start();
				}
			} else if (shakeDetected) {
				// After a shake, a change under 1.0 counts as settled: previous 0.5 and now 0.8
				// give 0.3.
				if (currentDiff < 1.0f) {
					backgroundMusic.setLooping(false);
					if (backgroundMusic.isPlaying()) {
						backgroundMusic.pause();
					}
					// The reset, preference write, page flip and log happen only if the shake
					// sound is not already playing; otherwise the next settled sample tries again.
					if (!shakeSound.isPlaying()) {
						shakeSound.start();
						shakeDetected = false;
						 // Storing 4 pushes the shake count past the limit of 3, so loadContent
						 // stops choosing the shake guide.
						 PrefUtil.putInt(activityContext, "shake_show_times", 4);
						 viewSwitcher.switchView(true);
						 StatLogger.logEvent("shake");
					}
				}
			}

			// The index cycles 0, 1, 2, 0; the new value is written at the advanced index, where
			// the next event reads it.
			historyIndex = ++historyIndex % sampleCount;
			accelHistory[historyIndex] = accelX;
		}
	}
}
