/*
 * Shows app update prompts and download progress as a small rounded overlay drawn at the top-left
 * of the activity. The VersionUpdateListener callbacks drive it in order. onFoundNewVersion asks
 * the user with a modal dialog and blocks its caller until they answer. onDownloadStart attaches
 * the view, and onDownloadProgress updates the byte counts and redraws. onDownloadComplete records
 * the APK path and starts the install. After completion, onDraw shows an install prompt, and
 * tapping retries the install. All text depends on m_GidType, and null or unmatched values get the
 * same strings as zh_CN.
 */
package com.lanrinex.blueclient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.UIThreadSynter;

public class VersionUpdateView extends View implements VersionUpdateListener {
	private Activity mActivity;
	/**
	 * Null while downloading; once set, onDraw shows the install prompt and a touch can start the
	 * install.
	 */
	private String mWaitInstallAPK = null;
	
	/**
	 * Fixed 260x50 pixel size, used both for the background rectangle and as the view's width and
	 * height in show().
	 */
	private static final RectF ViewBounds = new RectF(0, 0, 260, 50); 
	
	private Paint mPaint;
	/**
	 * Offset from a vertical center line to the text baseline, so text drawn at y plus this offset
	 * is centered on y.
	 */
	private float mFontOffsetY;
	
	/**
	 * Written by listener callbacks and read by onDraw; stays 0 until onDownloadStart.
	 */
	private long mBytesLoaded;
	private long mBytesTotal;
	
	public MainActivity.GidType m_GidType;
	
	public VersionUpdateView(Activity context) {
		super(context);
		mActivity = context;
	}

	/**
	 * Picks the largest binary unit that fits and truncates by integer division, e.g. 1536 bytes
	 * gives 1536/1024 = 1, shown as "1K", while 1023 gives "1023B".
	 */
	private String sizeToStr(long bytes) {
		if(bytes >= 1024L*1024L*1024L*1024L) {
			return String.valueOf(bytes/(1024L*1024L*1024L*1024L)) + "T";
		} else if(bytes >= 1024L*1024L*1024L) {
			return String.valueOf(bytes/(1024L*1024L*1024L)) + "G";
		} else if(bytes >= 1024L*1024L) {
			return String.valueOf(bytes/(1024L*1024L)) + "M";
		} else if(bytes >= 1024L) {
			return String.valueOf(bytes/(1024L)) + "K";
		} else {
			return String.valueOf(bytes) + "B";
		}
	}
	
	/**
	 * This getter and the ones below compare m_GidType in the same order and fall to the zh_CN
	 * text when nothing matches.
	 */
	public String getBeginUpdate(){
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "开始更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "開始更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "開始更新";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "업데이트 시작";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "bắt đầu Cập nhật";
		}
		else
		{
			a = "开始更新";
		}
		return a;		  
	}
	
	public String getCancelUpdate(){ 
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "以后再说";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "以後再說";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "以後再說";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "나중에";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "ngày sau đó";
		}
		else
		{
			a = "以后再说";
		}
		return a;  		  
	}
	
	public String getConfirmText(){
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "确定";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "確定";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "確定";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "결정";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "xác định";
		}
		else
		{
			a = "确定";
		}
		return a;
	}
	
	public String getDownLoadText(){
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "下载更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "下載更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "下載更新";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "업데이트 다운로드";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "tải về các bản cập nhật";
		}
		else
		{
			a = "下载更新";
		}
		return a;
	}
	
	/**
	 * Message prefix; onTouchEvent appends the downloaded file name to it.
	 */
	public String getGameUpdateContent(){ 
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "若自动安装不成功，请手动安装SD卡中";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "若自動安裝不成功，請手動安裝SD卡中";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "若自動安裝不成功，請手動安裝SD卡中";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "자동 설치에 실패하면, 수동 SD 카드보기 설치";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "Nếu việc cài đặt tự động không thành công, tự cài đặt các thẻ SD";
		}
		else
		{
			a = "若自动安装不成功，请手动安装SD卡中";
		}
		return a;  		  
	}

	public String getInstallText(){ 
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "点击安装更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "點擊安裝更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "點擊安裝更新";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "클릭하여 업데이트 진행";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "Nhấp vào Cài đặt cập nhật";
		}
		else
		{
			a = "点击安装更新";
		}
		return a;
	}
	
	public String getUpdateTitle(){ 
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "游戏更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "遊戲更新";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "遊戲更新";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "게임 업데이트";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "trò chơi cập nhật";
		}
		else
		{
			a = "游戏更新";
		}
		return a;  		  
	}
	
	public String getVersonContent(){
		String a = "";									
		if(m_GidType == MainActivity.GidType.zh_CN)
		{
			a = "发现新版本，是否开始更新？";																			
		}
		else if(m_GidType == MainActivity.GidType.zh_TW)
		{
			a = "發現新版本，是否開始更新？";
		}
		else if(m_GidType == MainActivity.GidType.zh_HK){
			a = "發現新版本，是否開始更新？";
		}
		else if(m_GidType == MainActivity.GidType.ko_KR){
			a = "새 버전을 발견, 업데이트를 시작할까요?";
		}
		else if(m_GidType == MainActivity.GidType.vn_VN){
			a = "Khám phá phiên bản mới, cho dù để bắt đầu cập nhật?";
		}
		else{
			a = "发现新版本，是否开始更新？";
		}
		return a;
	}

	@Override
	public void onDownloadComplete(String taskid, String versionfilename) {
		// Marks the counters complete; with mWaitInstallAPK set, onDraw shows the install prompt
		// instead of the counts.
		mBytesLoaded = mBytesTotal;
		mWaitInstallAPK = versionfilename;
		// postInvalidate schedules a redraw and may be called from a non-UI thread, unlike
		// invalidate.
		postInvalidate();
		VersionUpdate.installAPK(getContext(), mWaitInstallAPK);
	}
	
	@Override
	public void onDownloadProgress(String taskid, long loaded, long total) {
		mBytesLoaded = loaded;
		mBytesTotal = total;
		postInvalidate();
	}
	
	@Override
	public void onDownloadStart(String taskid, long total) {
		mBytesLoaded = 0;
		mBytesTotal = total;
		// Attaches the view only if it has no parent yet, so repeated starts reuse the same view.
		show();
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// Paint is built lazily on first draw. With made-up metrics top=-20 and bottom=5, the
		// offset is (25)/2-5 = 7.5.
		if(mPaint == null) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextSize(20);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			mFontOffsetY = (fm.bottom - fm.top)/2 - fm.bottom;
		}
		
		mPaint.setStyle(Paint.Style.FILL);
		// Semi-transparent black background, alpha 0xc0.
		mPaint.setColor(0xc0000000);
		canvas.drawRoundRect(ViewBounds, 4, 4, mPaint);
		
		String text;
		if(mWaitInstallAPK != null) {
			text = getInstallText();
			// Green for the install prompt, white for progress text.
			mPaint.setColor(0xff00ff00);
		} else {
			// Whole-number percent done with long arithmetic. For example, 512K loaded of 2048K
			// gives 25%; an unknown total shows 0%.
			text = getDownLoadText() + sizeToStr(mBytesLoaded) + "/" + sizeToStr(mBytesTotal) + "(" + String.valueOf(mBytesTotal > 0 ? mBytesLoaded*100/mBytesTotal : 0) + "%)";
			
				mPaint.setColor(0xffffffff);
		}
		// Centers the text horizontally in the 260-pixel width. Text wider than that gets a
		// negative left and is clipped at both sides.
		float left = (ViewBounds.width() - mPaint.measureText(text))/2;
		// Baseline placed so the text is centered near y=24 of the 50-pixel height.
		canvas.drawText(text, left, 24+mFontOffsetY, mPaint);
	}

	@Override
	public boolean onFoundNewVersion(String newVersion, String releaseDate) {

		// Mutable holders let the button handlers, which run on the UI thread, pass the answer
		// back to this waiting thread.
		final VersionUpdate.OverlapedBoolean result = new VersionUpdate.OverlapedBoolean();
		final VersionUpdate.OverlapedBoolean confirmed = new VersionUpdate.OverlapedBoolean();
		UIThreadSynter uiThreadSynter = new UIThreadSynter(mActivity);

		uiThreadSynter.run(new Runnable() {
			@Override
			public void run() {
				// The dialog cannot be cancelled, so only a button press can set confirmed; a
				// back-press dismissal would leave the loop below waiting.
				new AlertDialog.Builder(mActivity)
					.setTitle(getUpdateTitle()) 
					.setMessage(getVersonContent())
					.setCancelable(false)
					.setPositiveButton(getBeginUpdate(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.value = true;
							UpdateDialog.dialogIsShow = false;
							// confirmed is set after result, so the waiting loop only reads result
							// once the answer has been written.
							confirmed.value = true;
						}} )
					.setNegativeButton(getCancelUpdate(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.value = false;
							UpdateDialog.dialogIsShow = false;
							confirmed.value = true;
						}} )
					.show();
				// Marks the dialog as showing; either button clears it.
				UpdateDialog.dialogIsShow = true;
			}
		});
		
		// Block the calling thread until the user answers the dialog.
		while(!confirmed.value) {
			// Polls every 10 ms. The caller must not be on the UI thread, because the button
			// handlers that end this loop run there.
			SystemClock.sleep(10);
		}
		
		return result.value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on a finger lift, and only after the download has finished.
		boolean downloadcompleted = (event.getAction() == MotionEvent.ACTION_UP) && (mWaitInstallAPK != null);
		
		if(downloadcompleted) {
			// Retries the install and shows a dialog naming the file: the text after the last "/",
			// e.g. "/sdcard/x/b.apk" gives "b.apk". With no slash, lastIndexOf gives -1, so the
			// whole path is used.
			VersionUpdate.installAPK(getContext(), mWaitInstallAPK);
			new AlertDialog.Builder(mActivity)
				.setTitle(getUpdateTitle()) 
				.setMessage(getGameUpdateContent() + mWaitInstallAPK.substring(mWaitInstallAPK.lastIndexOf("/")+1))
				.setCancelable(false)
				.setPositiveButton(getConfirmText(), null)
				.show();
		}
		// Consumes every event, including ACTION_DOWN, which the view must accept to receive the
		// later ACTION_UP.
		return true;
	}
	
	/**
	 * Changes take effect on the next draw or dialog; text already shown keeps its language.
	 */
	public void setGidType(MainActivity.GidType gidType){
		m_GidType = gidType;
	}
	
	public void show() {
		// Keeps a reference to this view for use inside the Runnable, where this means the
		// Runnable.
		final VersionUpdateView thiz = this;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Adding a view that already has a parent would throw, so a second call does
				// nothing.
				if(getParent() == null) {
					WindowManager.LayoutParams flp = new WindowManager.LayoutParams();
					flp.type = WindowManager.LayoutParams.TYPE_PHONE;
					flp.format = PixelFormat.RGBA_8888;
					flp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					flp.gravity = Gravity.TOP | Gravity.LEFT;
					flp.x = 0;
					flp.y = 0;
					flp.width = (int) ViewBounds.width();
					flp.height = (int) ViewBounds.height();
					
					// Adds the view to the activity's content area, sized to ViewBounds.
					mActivity.addContentView(thiz,flp);
				}
			}
		});
	}
}
