/*
 * Sets up the app process when initCreate runs: it creates the shared HTTP client, loads
 * AppConfig, points crash logs at the configured folder, configures the global image loader,
 * publishes itself as the static instance, and loads the saved user from UserDao. Push
 * registration depends on that loaded user, so it runs only after the user is read, and only in
 * the main process. The current user is held in memory and shared through getInstance(),
 * getUserInfo(), getToken() and setUserInfo().
 */
package com.melvitix.app;

import android.app.ActivityManager;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brinevik.applib.RabbitApplication;
import com.brinevik.applib.exceptions.CrashExceptionHandler;
import com.brinevik.applib.http.AsyncHttpClient;
import com.brinevik.applib.utils.RLog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.melvitix.app.dao.UserDao;
import com.melvitix.app.dao.entity.UserInfo;

import java.io.File;
import java.util.List;

public class MelviTixApplication extends RabbitApplication {
	
	private static MelviTixApplication instance;
	private UserInfo userInfo = null;
	
	@Override
	protected void initCreate() {
		new AsyncHttpClient();
		AppConfig.getAppConfig(getApplicationContext()); 
		// The save path is assigned before getInstance is called, so it is already in place when
		// the crash handler is obtained on the next line.
		CrashExceptionHandler.DEFAULT_ERROR_LOG_SAVE_PATH = AppConfig.DEFAULT_EXCEPTION_SAVE_PATH;
		CrashExceptionHandler.getInstance(getApplicationContext());
		initImageLoader();
		// getInstance() returns null until this line runs, including during the calls above it in
		// this method.
		MelviTixApplication.instance = this;
		UserDao userDao = new UserDao(this);
		userInfo = userDao.getUserInfo();
		// 程序主进程初始化Tpush服务
		if(isMainProcess() && userInfo!=null){
			// registerPubsh reads userInfo.getAccount(), so it must not run without a saved user.
			// The main-process check stops other processes of the app, which also create this
			// Application, from registering a second time.
			registerPubsh();
		}
		RLog.DEFAULT_TAG = "melvitix";
	}
	
	/**
	 * 初始化Tpush服务
	 */
	public void registerPubsh(){
		//1.启动信鸽推送的服务。
		XGPushManager.registerPush(getApplicationContext(), userInfo.getAccount(),new XGIOperateCallback() {            
            // Registers the current user's account with the push service. Both callbacks only log
            // the result: the token on success, or the token, error code and message on failure.
            @Override            
            public void onSuccess(Object data, int flag) {            
                RLog.v("+++ register push sucess. token:" + data);
            }             
            @Override            
            public void onFail(Object data, int errCode, String msg) {  
            	RLog.e("+++ register push fail. token:" + data+ ", errCode:" + errCode+ ",msg:" + msg);     
            }       
        }); 
		XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
            @Override
            public void handleNotify(XGNotifaction xGNotifaction) {
            }        
		});
	}
	/**
	 * 判断是否是主进程
	 */
	public boolean isMainProcess(){
		// Looks for the running process whose pid equals ours, and checks that its name is exactly
		// the package name. A process declared with a suffix, such as ":push", has a different
		// name, so it returns false there.
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	     
	    String mainProcessName = getPackageName();
	    int myPid = android.os.Process.myPid();
	     
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	     
	    return false;
	}
	
	/**
	 * Builds the default display options and the global Universal Image Loader configuration, then
	 * initialises the ImageLoader singleton. Views can load images only after this has run.
	 */
	public void initImageLoader() {
		File cacheDirectory = StorageUtils.getOwnCacheDirectory(this,AppConfig.DEFAULT_IMAGE_CACHE_SAVE_PATH);
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		// URI为空时显示的图片
		displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.ic_load);
		displayImageOptionsBuilder.showImageOnLoading(R.drawable.ic_load);
		// image加载图片失败显示图片
		displayImageOptionsBuilder.showImageOnFail(R.drawable.ic_load);
		// 缓存在内存中
		displayImageOptionsBuilder.cacheInMemory(true);
		// 缓存在磁盘中
		displayImageOptionsBuilder.cacheOnDisk(true);
		// 考虑Exif参数
		displayImageOptionsBuilder.considerExifParams(true);
		// EXACTLY decodes the image scaled to the target view size. RGB_565 uses 2 bytes per pixel
		// instead of the 4 of ARGB_8888, which halves bitmap memory.
		displayImageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		displayImageOptionsBuilder.displayer(new SimpleBitmapDisplayer());
		DisplayImageOptions displayImageOptions = displayImageOptionsBuilder.build();
		ImageLoaderConfiguration.Builder imageConfigBuilder = new ImageLoaderConfiguration.Builder(this);
		// The priority is 5 - 2 = 3, so loader threads run below normal priority. The memory cache
		// set next evicts by use frequency once it holds 2 * 1024 * 1024 = 2,097,152 bytes.
		imageConfigBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
	    // 内存缓存
		imageConfigBuilder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
		// 磁盘缓存
		UnlimitedDiskCache unlimitedDiscCache =  new UnlimitedDiskCache(cacheDirectory,null,new Md5FileNameGenerator());
		// Files are named by an MD5 hash of the image URI inside the app's own cache directory.
		// The null argument means no reserve directory is given.
		imageConfigBuilder.diskCache(unlimitedDiscCache);
		imageConfigBuilder.diskCacheSize(100 * 1024 * 1024);
		imageConfigBuilder.defaultDisplayImageOptions(displayImageOptions);
		ImageLoader.getInstance().init(imageConfigBuilder.build());
	}
	
	public static MelviTixApplication getInstance() {
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	/**
	 * Returns "" rather than null when nobody is logged in, so callers can append it without a
	 * null check.
	 */
	public String getToken(){
		return userInfo!=null?userInfo.getToken():"";
	}
	/**
	 * Replaces only the in-memory user. It neither writes to UserDao nor registers push again.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
