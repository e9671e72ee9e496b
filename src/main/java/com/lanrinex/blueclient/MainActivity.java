/*
 * Hosts the game as its single activity: it loads the native library, sends manifest meta-data to
 * native code, asks for the phone-state permission, and queues startup steps that install the
 * read-only resource disk and then may start a version update. Other components plug in by
 * registering listeners on the instance. Per-event listeners go into Vectors, and plain lifecycle
 * callbacks go into a map from HandlerType to Runnable lists. Each Android callback walks its list
 * in registration order and catches exceptions per listener, and the new-intent and
 * activity-result callbacks also have a pre list that runs before super. Registration needs the
 * lists that onCreate allocates.
 */
package com.lanrinex.blueclient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;

import com.lanrinex.blueclient.sp.MNNB.AlertHandlerUtil;
import com.lanrinex.blueclient.sp.MNNB.MNNBServiceProvider;
import com.lanrinex.blueclient.sp.MNNB.PermissionUtil;
import com.lanrinex.blueclient.sp.core.ServiceProvider;
import com.lanrinex.blueclient.update.VersionUpdate;
import com.lanrinex.blueclient.update.VersionUpdateView;
import com.lanrinex.sg2d.android.GLESView;
import com.lanrinex.sg2d.android.SG2DActivity;
import com.lanrinex.sg2d.android.SG2DAppIniter;
import com.lanrinex.sg2d.android.os.ExtUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class MainActivity extends SG2DActivity {
	static {
		// Runs once when the class loads, so the native methods declared below are bound before
		// any instance calls them.
		System.loadLibrary("blueClient");
		Log.i("jdoe", "loadLibrary over");
	}

	/**
	 * Listener for permission results; it receives every request code, not only this activity's
	 * own.
	 */
	public interface RequestPermissionsResultHandler {
		void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
	}

	public interface ConfigurationChangedHandler {
		void onConfigurationChanged(Configuration newConfig);
	}

	/**
	 * Called at the end of onCreate with the saved state, which Android passes as null on a fresh
	 * launch.
	 */
	public interface ActivityCreateHandler {
		void onResult(Bundle b);
	}

	public interface WindowFocusChangedHandler {
		void onWindowFocusChanged(boolean hasFocus);
	}

	public interface NewIntentHandler {
		void onNewIntent(Intent intent);
	}

	public interface SaveInstanceStateHandler {
		void onSaveInstanceState(Bundle outState);
	}

	public interface ActivityResultHandler {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Keys of mRunnableHandlers; each lifecycle override looks up its own key and runs the
	 * Runnables stored under it.
	 */
	public enum HandlerType
	{
		typeCreate,
		typePause,
		typeResume,
		typeStart,
		typeStop,
		typeDestory,
		typeNewIntent,
		typeFocusChanged,
		typeOnBackPressed,
		typeRestart
	}

	/**
	 * Request code that marks this activity's own permission request, so
	 * onRequestPermissionsResult can tell it apart from requests made by other code.
	 */
	private static final int QYSG_REQUIRED_PERMISSION_CODE = 666;

	private Vector<RequestPermissionsResultHandler> mRequestPermissionsHandlers;
	private Vector<ConfigurationChangedHandler> mConfigurationChangedHandlers;
	private Vector<ActivityCreateHandler> mActivityCreateHandlers;
	private Vector<WindowFocusChangedHandler> mWindowFocusChangedHandlers;
	private Vector<NewIntentHandler> mNewIntentHandlers;
	/**
	 * Run before super.onNewIntent, while mNewIntentHandlers run after it.
	 */
	private Vector<NewIntentHandler> mPreNewIntentHandlers;
    private Vector<SaveInstanceStateHandler> mSaveInstanceHandlers;
	private Vector<ActivityResultHandler> mActivityResultHandlers;
	/**
	 * Run before super.onActivityResult, while mActivityResultHandlers run after it.
	 */
	private Vector<ActivityResultHandler> mPreActivityResultHandlers;
	/**
	 * A list for a key is created only by the first register call for that key, so a key with no
	 * registrations is absent and every dispatcher checks containsKey first.
	 */
	private Map<HandlerType, Vector<Runnable> > mRunnableHandlers;

	private RespackManager mRespackManager;
	private VersionUpdateView mUpdateView;
	private VersionUpdate mUpdater;
	/**
	 * Permissions still needed; filled only on API 23 and up, and reused each time the request is
	 * repeated.
	 */
	private LinkedList<String> mPermissionList;
	private String mSpid;

	/**
	 * The channel provider the game sends its messages to.
	 */
	public ServiceProvider mServiceProvider;

	/**
	 * Set by the first onCreate only; a later instance leaves it pointing at the first one.
	 */
	public static MainActivity singleton;
	public static final String type = "";

	/**
	 * Read when the last init step runs, so setting it to false before then skips
	 * mUpdater.start().
	 */
	public boolean updateEnabled = true;

	public enum GidType
	{
		zh_CN,
		zh_TW,
		zh_HK,
		ko_KR,
		vn_VN,
		gtEnd
	}

	/**
	 * Stays null when the manifest language matches none of the codes, which sends the text
	 * choosers to their final else branch.
	 */
	public GidType m_GidType;

	private static final String TAG = "MainActivity";

	/**
	 * Passes one named setting to native code; prepareAppParams sends each manifest value this
	 * way.
	 */
	public static native void applicationSetParam(String key, String value);
	/**
	 * When this returns true, onBackPressed stops there and shows no dialog.
	 */
	public static native boolean applicationDoCustomExit(String param);
	
	/**
	 * Shows a one-button dialog whose button ends the whole process with System.exit(0).
	 */
	private void showErrorAndDown(String title, String message)
	{
		new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(message).setPositiveButton(getConfirmText(), new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which){
			System.exit(0);
		}
		}).show();
	}
	
	/**
	 * A null or unmatched m_GidType falls to the simplified Chinese text of the last branch.
	 */
	public String getConfirmText()
	{
		if(m_GidType == GidType.zh_CN)
			return "确定";
		else if(m_GidType == GidType.zh_TW)
			return "確定";
		else if(m_GidType == GidType.zh_HK)
			return "確定";
		else if(m_GidType == GidType.ko_KR)
			return "결정";
		else if(m_GidType == GidType.vn_VN)
			return "xác định";
		else
			return "确定";
	}
	
	/**
	 * Reads this package's manifest meta-data, forwards each value to native code, then maps the
	 * language code to m_GidType. Example: language "ko-KR" sends language=ko-KR and sets ko_KR,
	 * while "en-US" is sent but leaves m_GidType unchanged.
	 */
	private void prepareAppParams()
	{
		String readOnlyDiskPath = mRespackManager.getReadOnlyDiskInstallLocation();
		PackageManager packageManager = getPackageManager();
		try
		{
			// GET_META_DATA is needed, or metaData would not be filled in.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			applicationSetParam("readOnlyDisk", readOnlyDiskPath);
			applicationSetParam("language", appInfo.metaData.getString("language"));
			applicationSetParam("resourceURL", appInfo.metaData.getString("resourceURL"));
			applicationSetParam("resourceBackupURL", appInfo.metaData.getString("resourceBackupURL"));
			applicationSetParam("serverListFile", appInfo.metaData.getString("serverListFile"));
			// Kept in mSpid because onCreate also hands it to the service provider.
			mSpid = appInfo.metaData.getString("spid");
			applicationSetParam("spid", mSpid);
			applicationSetParam("rechargeid", appInfo.metaData.getString("rechargeid"));
			applicationSetParam("spLogo", appInfo.metaData.getString("spLogo"));
			applicationSetParam("verName", packageManager.getPackageInfo(getPackageName(), 0).versionName);

			// Only presence matters: any value, even "false", turns the flag on.
			GLESView.UseAndroidEdit = appInfo.metaData.getString("useAndroidEdit") != null;

			//语言ID
			String language = appInfo.metaData.getString("language");
			// Matching ignores case, so "zh-cn" also gives zh_CN.
			if(language.equalsIgnoreCase("zh-CN"))
				m_GidType = GidType.zh_CN;
			else if(language.equalsIgnoreCase("zh-TW"))
				m_GidType = GidType.zh_TW;
			else if(language.equalsIgnoreCase("zh-HK"))
				m_GidType = GidType.zh_HK;
			else if(language.equalsIgnoreCase("ko-KR"))
				m_GidType = GidType.ko_KR;
			else if(language.equalsIgnoreCase("vn-VN"))
				m_GidType = GidType.vn_VN;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// Reached when the lookup of this package fails; the dialog's button then exits the
			// process.
			showErrorAndDown("ERROR BI", e.getMessage());
		}
	}

	/**
	 * Init step that installs the read-only resource disk; the step itself is passed to the
	 * install call.
	 */
	private void prepareReadOnlyDisk(SG2DAppIniter.InitTerm term) {
		String installPath = mRespackManager.getReadOnlyDiskInstallLocation();
		if (installPath != null) {
			mRespackManager.installReadOnlyDisk(installPath, term);
		} else {
			// An Error rather than an Exception, so catch (Exception) blocks do not swallow it;
			// the message tells the user to free storage and restart.
			throw new Error("可用空间不足，请清理系统空间后重新开启程序！");
		}
	}

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the screen stays on from the moment the window exists.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState, 1, true);
		mRespackManager = new RespackManager(this);
		mUpdateView = new VersionUpdateView(this);
		mUpdater = new VersionUpdate(this, mRespackManager, mUpdateView);
		// Listener lists are built here; register methods called before this point would find them
		// null.
		mRunnableHandlers = new HashMap<HandlerType, Vector<Runnable>>();
		mActivityResultHandlers = new Vector<ActivityResultHandler>();
		mSaveInstanceHandlers = new Vector<SaveInstanceStateHandler>();
		mNewIntentHandlers = new Vector<NewIntentHandler>();
		mWindowFocusChangedHandlers = new Vector<WindowFocusChangedHandler>();
		mConfigurationChangedHandlers = new Vector<ConfigurationChangedHandler>();
		mActivityCreateHandlers = new Vector<ActivityCreateHandler>();
		mPreNewIntentHandlers = new Vector<NewIntentHandler>();
		mPreActivityResultHandlers = new Vector<ActivityResultHandler>();
		mRequestPermissionsHandlers = new Vector<RequestPermissionsResultHandler>();
		if(singleton == null)
			singleton = this;
		// Only starts the permission flow; on API 23 and up the answer arrives later in
		// onRequestPermissionsResult.
		getImeiPermissions();
		Log.d("imei",ExtUtil.getImei());
		Log.d("NaNo",ExtUtil.getUniquenessId());
		// Must run before the setGidType calls below, since it is what sets m_GidType.
		prepareAppParams();
		mRespackManager.setGidType(m_GidType);
		mUpdateView.setGidType(m_GidType);
		mUpdater.setGidType(m_GidType);
		// The provider registers its handlers on singleton, so they are in place before the create
		// handlers run below.
		mServiceProvider = new MNNBServiceProvider();
		mServiceProvider.initialize(mSpid, this);
		// Runs every create listener registered so far, including those the provider just added;
		// an exception in one is printed and the rest still run.
		for(int i = 0; i < mActivityCreateHandlers.size(); ++i)
		{
			try
			{
				mActivityCreateHandlers.get(i).onResult(savedInstanceState);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Below API 23 permissions are granted at install time, so nothing is asked. Otherwise
	 * READ_PHONE_STATE is checked, and if it is missing an explaining dialog appears first, with
	 * the system request following only when the user taps OK.
	 */
	private void getImeiPermissions() {

		//不是安卓六，就不用管权限
		if (Build.VERSION.SDK_INT < 23) {
			hasImeiPermissions();
		} else {
			//如果全部通过了这些获取imei需要的权限，则执行后续步骤
			mPermissionList = new LinkedList<String>();
			mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
			if (PermissionUtil.checkPermissionAllGranted(singleton, mPermissionList)) {
				hasImeiPermissions();
			} else {
				//如果没有得到权限，先提示再请求
				AlertHandlerUtil.showAlertDialog(singleton, "提示", getString(R.string.cldz_per_required_msg1), getString(R.string.cldz_ok), null, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions();
					}
				}, null);
			}
		}
	}

	private void hasImeiPermissions() {

	}

	/**
	 * Copies mPermissionList into an array for the system request; relies on getImeiPermissions
	 * having filled the list.
	 */
	private void requestPermissions()
	{
		//请求权限的方法
		String[] permission = new String[mPermissionList.size()];
		mPermissionList.toArray(permission);
		ActivityCompat.requestPermissions(singleton, permission, QYSG_REQUIRED_PERMISSION_CODE);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// Every registered listener sees every result first, whatever the request code.
		for(int i = 0; i < mRequestPermissionsHandlers.size(); ++i)
		{
			try
			{
				mRequestPermissionsHandlers.get(i).onRequestPermissionResult(requestCode, permissions, grantResults);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (QYSG_REQUIRED_PERMISSION_CODE == requestCode)
		{
			// An empty result array means the request was interrupted, so nothing more is done.
			if (grantResults.length < 1)
				return;
			// Stays true only if every entry is PERMISSION_GRANTED; one denial is enough to clear
			// it.
			boolean reallyGott = true;
			for (int nGrantResult : grantResults)
			{
				if (PackageManager.PERMISSION_GRANTED != nGrantResult)
				{
					reallyGott = false;
					break;
				}
			}
			//如果确实得到所有权限，调用后续操作
			if (reallyGott)
			{
				hasImeiPermissions();
			}
			else
			{
				PermissionUtil.checkPermissionAllGranted(singleton, mPermissionList);
				// Asks again only when the rationale check is true for every permission. The check
				// turns false once the user chooses not to be asked again, and then no further
				// dialog appears.
				boolean canAskAgain = true;
				for (String permiss : mPermissionList) {
					if (!shouldShowRequestPermissionRationale(permiss)) {
						canAskAgain = false;
						break;
					}
				}
				//如果所有权限都还可以再次请求
				if (canAskAgain) {
					AlertHandlerUtil.showAlertDialog(singleton, "提示", getString(R.string.cldz_per_required_msg1), getString(R.string.cldz_ok), null, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							requestPermissions();
						}
					}, null);
				}
			}
			return;
		}
	}

	@Override
	protected void setupInitializer(SG2DAppIniter initer) {
		// Added before super.setupInitializer, so it is queued ahead of any step the base class
		// adds.
		initer.addInitializer(new SG2DAppIniter.InitTerm() {
			@Override
			public void run() {
				prepareReadOnlyDisk(this);
			}
		});
		super.setupInitializer(initer);
		// Queued after the base class steps; complete() is called as soon as mUpdater.start()
		// returns, or at once when updates are disabled.
		initer.addInitializer(new SG2DAppIniter.InitTerm() {
			@Override
			public void run() {
				if (updateEnabled) {
					mUpdater.start();
				}
				complete();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Pre listeners see the intent before the base class handles it; a failure in one is
		// printed and does not stop the rest.
		for(int i = 0; i < mPreNewIntentHandlers.size(); ++i)
		{
			try
			{

				mPreNewIntentHandlers.get(i).onNewIntent(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onNewIntent(intent);
		for(int i = 0; i < mNewIntentHandlers.size(); ++i)
		{
			try
			{
				mNewIntentHandlers.get(i).onNewIntent(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		// Restart Runnables run after super, in registration order, each inside its own try.
		if (true == mRunnableHandlers.containsKey(HandlerType.typeRestart))
		{
			for (int i = 0; i < mRunnableHandlers.get(HandlerType.typeRestart).size(); ++i)
			{
				try
				{
					mRunnableHandlers.get(HandlerType.typeRestart).get(i).run();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (true == mRunnableHandlers.containsKey(HandlerType.typeStart))
		{
			for (int i = 0; i < mRunnableHandlers.get(HandlerType.typeStart).size(); ++i)
			{
				try
				{
					mRunnableHandlers.get(HandlerType.typeStart).get(i).run();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (true == mRunnableHandlers.containsKey(HandlerType.typeStop))
		{
			for (int i = 0; i < mRunnableHandlers.get(HandlerType.typeStop).size(); ++i)
			{
				try
				{
					mRunnableHandlers.get(HandlerType.typeStop).get(i).run();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (true == mRunnableHandlers.containsKey(HandlerType.typeDestory))
		{
			for (int i = 0; i < mRunnableHandlers.get(HandlerType.typeDestory).size(); ++i)
			{
				try
				{
					mRunnableHandlers.get(HandlerType.typeDestory).get(i).run();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Ends the whole process once the destroy Runnables have run, so a finish() from the back
		// dialog also ends native code.
		System.exit(0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (true == mRunnableHandlers.containsKey(HandlerType.typeResume))
		{
			for (int i = 0; i < mRunnableHandlers.get(HandlerType.typeResume).size(); ++i)
			{
				try
				{
					mRunnableHandlers.get(HandlerType.typeResume).get(i).run();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (true == mRunnableHandlers.containsKey(HandlerType.typePause))
		{
			for (int i = 0; i < mRunnableHandlers.get(HandlerType.typePause).size(); ++i)
			{
				try
				{
					mRunnableHandlers.get(HandlerType.typePause).get(i).run();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pre listeners see the result before the base class does; the others see it after.
		for(int i = 0; i < mPreActivityResultHandlers.size(); ++i)
		{
			try
			{
				mPreActivityResultHandlers.get(i).onResult(requestCode, resultCode, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		for(int i = 0; i < mActivityResultHandlers.size(); ++i)
		{
			try
			{
				mActivityResultHandlers.get(i).onResult(requestCode, resultCode, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// cApplication comes from the base class; when it is zero, the platform's default back
		// handling runs instead.
		if(cApplication != 0)
		{
			// Checks in order: checkHideKeyBoard returning true ends the press here, then native
			// code may take it, then registered back Runnables replace the built-in quit dialog.
			if(!this.glView.checkHideKeyBoard())
			{
				if(!applicationDoCustomExit(null))
				{
					if(true == mRunnableHandlers.containsKey(HandlerType.typeOnBackPressed))
					{
						for(int i = 0; i < mRunnableHandlers.get(HandlerType.typeOnBackPressed).size(); ++i)
						{
							try
							{
								mRunnableHandlers.get(HandlerType.typeOnBackPressed).get(i).run();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Picks text by m_GidType; unlike getConfirmText, the fallback here is
						// English.
						String title, message, ok, cancel;
						if(m_GidType == GidType.zh_CN)
						{
							title = "退出";
							message = "确定要退出游戏吗？";
							ok = "确定";
							cancel = "取消";
						}
						else if(m_GidType == GidType.zh_TW)
						{
							title = "退出";
							message = "確定要退出遊戲嗎？";
							ok = "確定";
							cancel = "取消";
						}
						else if(m_GidType == GidType.zh_HK)
						{
							title = "退出";
							message = "確定要退出遊戲嗎？";
							ok = "確定";
							cancel = "取消";
						}
						else if(m_GidType == GidType.ko_KR)
						{
							title = "종료";
							message = "정말로 게임을 종료하시겠습니까?";
							ok = "확인";
							cancel = "취소";
						}
						else if(m_GidType == GidType.vn_VN)
						{
							title = "bỏ";
							message = "Chắc chắn rằng bạn muốn bỏ cuộc chơi?";
							ok = "xác định";
							cancel = "hủy bỏ";
						}
						else
						{
							title = "Quit";
							message = "Sure to quit the game?";
							ok = "Quit";
							cancel = "Cancel";
						}
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(ok, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which){
										// finish() leads to onDestroy, which exits the process.
										finish();
									}
								}).setNegativeButton(cancel, null).show();
					}
				}
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Listeners are told after the base class has applied the new configuration.
		super.onConfigurationChanged(newConfig);
		for(int i = 0; i < mConfigurationChangedHandlers.size(); ++i)
		{
			try
			{
				mConfigurationChangedHandlers.get(i).onConfigurationChanged(newConfig);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Listeners write into outState after the base class has saved its own state.
		super.onSaveInstanceState(outState);
		for(int i = 0; i < mSaveInstanceHandlers.size(); ++i)
		{
			try
			{
				mSaveInstanceHandlers.get(i).onSaveInstanceState(outState);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Listeners are kept in order and never removed; adding the same one twice makes it run twice.
	 */
	public void registerNewIntentHandler(NewIntentHandler handler)
	{
		this.mNewIntentHandlers.add(handler);
	}
	
	public void registerPreNewIntentHandler(NewIntentHandler handler)
	{
		this.mPreNewIntentHandlers.add(handler);
	}
	
	public void registerSaveInstanceStateHandler(SaveInstanceStateHandler handler)
	{
		this.mSaveInstanceHandlers.add(handler);
	}
	
	public void registerActivityResultHandler(ActivityResultHandler handler)
	{
		this.mActivityResultHandlers.add(handler);
	}
	
	public void registerPreActivityResultHandler(ActivityResultHandler handler)
	{
		this.mPreActivityResultHandlers.add(handler);
	}
	
	public void registerConfigurationChanged(ConfigurationChangedHandler handler)
	{
		this.mConfigurationChangedHandlers.add(handler);
	}
	
	public void registerWindowFocusChanged(WindowFocusChangedHandler handler)
	{
		this.mWindowFocusChangedHandlers.add(handler);
	}
	
	public void registerActivityCreateHandler(ActivityCreateHandler handler)
	{
		this.mActivityCreateHandlers.add(handler);
	}

	public void registerRequestPermissionsHandlers(RequestPermissionsResultHandler handler)
	{
		this.mRequestPermissionsHandlers.add(handler);
	}
	
	/**
	 * Creates the Runnable list for this key on first use and appends to it afterwards; the other
	 * Runnable register methods below follow the same pattern for their own key.
	 */
	public void registerRestartHandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typeRestart))
		{
			mRunnableHandlers.get(HandlerType.typeRestart).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typeRestart, tmpList);
		}
	}
	
	public void registerStartHandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typeStart))
		{
			mRunnableHandlers.get(HandlerType.typeStart).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typeStart, tmpList);
		}
	}
	
	public void registerResumeHandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typeResume))
		{
			mRunnableHandlers.get(HandlerType.typeResume).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typeResume, tmpList);
		}
	}
	
	public void registerPauseHandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typePause))
		{
			mRunnableHandlers.get(HandlerType.typePause).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typePause, tmpList);
		}
	}
	
	public void registerStopHandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typeStop))
		{
			mRunnableHandlers.get(HandlerType.typeStop).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typeStop, tmpList);
		}
	}
	
	public void registerDestoryandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typeDestory))
		{
			mRunnableHandlers.get(HandlerType.typeDestory).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typeDestory, tmpList);
		}
	}
	
	public void registerOnBackPressedHandler(Runnable handler)
	{
		if (true == mRunnableHandlers.containsKey(HandlerType.typeOnBackPressed))
		{
			mRunnableHandlers.get(HandlerType.typeOnBackPressed).add(handler);
		}
		else
		{
			Vector<Runnable> tmpList = new Vector<Runnable>();
			tmpList.add(handler);
			mRunnableHandlers.put(HandlerType.typeOnBackPressed, tmpList);
		}
	}

	/**
	 * Errors reported by the base class get a dialog that exits the process when confirmed.
	 */
	@Override
	public void reportError(String title, String message)
	{
		showErrorAndDown(title, message);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Each focus change is passed to the listeners after super, one try per listener.
		for(int i = 0; i < mWindowFocusChangedHandlers.size(); ++i)
		{
			try
			{
				mWindowFocusChangedHandlers.get(i).onWindowFocusChanged(hasFocus);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
