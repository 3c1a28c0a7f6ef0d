/*
 * Hosts a full-screen WebView game page and forwards the activity's lifecycle and system callbacks
 * to the BYSDK singleton. onCreate sets window flags, builds a non-cancelable retry/exit dialog,
 * starts a background ping, and initializes BYCacheManager and BYSDK, but it does not show the
 * page. InGame later inflates the layout, configures the WebView, registers an SDKJS object as
 * alvovelNative, and loads the start URL. Page requests pass through shouldInterceptRequest, which
 * serves a BYCacheManager stream when one exists and its type maps to a MIME type. The ping thread
 * and the retry button share isConnect.
 */
package com.alvovel.txd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvovel.txd.SDK.BYSDK;
import com.alvovel.txd.Tools.BYCacheManager;
import com.alvovel.txd.Tools.SDKJS;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends Activity {
	
	public MainActivity _activity;
	private static String TAG = "BYLog";
	public WebView  mWebView;
	/**
	 * Taken when the activity object is constructed, before onCreate calls InitBYCacheManager on
	 * the same singleton.
	 */
	BYCacheManager cacheManager = BYCacheManager.getInstance();
	/**
	 * Volatile because the ping thread writes it and the UI thread reads it in the retry handler.
	 */
	private volatile boolean isConnect;  
    /**
     * Built once in onCreate and reused, so every failed ping shows the same dialog again.
     */
    AlertDialog. Builder builder;
	
    /**
     * Start page that requestMainScreen loads into the WebView.
     */
    private static String URL = "https://portal.game-host.example/txd/Preloading/jh/index.html?txd_pid=21&mirror_js_url=jh_txd_android&game_channel_id=111873";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any window setup; each of its two reflective steps catches its own
		// exceptions, so a failure here does not stop onCreate.
		closeAndroidPDialog();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
	        View decor = getWindow().getDecorView();
	        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw behind the status bar while
	        // the insets stay fixed.
	        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	        decor.setSystemUiVisibility(ui);
	            
	        //适配刘海屏
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
	            WindowManager.LayoutParams lp = getWindow().getAttributes();
	            //设置内容区域可以延伸到耳朵区和刘海区
	            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	            getWindow().setAttributes(lp);
	        }
		builder= new  AlertDialog.Builder(this);
	    builder.setTitle("网络连接失败" );
	    builder.setMessage("连接服务器失败,请确保已连上互联网");
	    // Not cancelable, so back or an outside tap cannot dismiss it; the user has to pick retry
	    // or exit.
	    builder.setCancelable(false);

	    builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
	    	 @Override   public void onClick(DialogInterface dialog, int which) {
	    		 // A retry pings again only if no earlier ping has already succeeded.
	    		 if(!isConnect) {
	    			 isConnectToNet();
	    		 }
	    	 }
	    	});

	    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		System.exit(0);  
	    	}
	    });
	    // Returns at once; the result arrives later from the background thread.
	    isConnectToNet();//判断是否连上网络        

	    BYCacheManager.getInstance().InitBYCacheManager(this);

	    BYSDK.getInstance().initBYSDK(this);
	}
	
	/**
	 * Uses reflection on the private PackageParser$Package constructor and on ActivityThread. The
	 * second block sets the current ActivityThread's mHiddenApiWarningShown field to true. Any
	 * exception is printed and then ignored.
	 */
	private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cl = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cl.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // Invoking the static currentActivityThread with a null receiver returns this
            // process's ActivityThread instance.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = cl.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Swaps the content to the WebView screen; onCreate does not call it, so mWebView stays null
	 * until it runs.
	 */
	public void InGame()
	{
		requestMainScreen();
	}
	
	private void isConnectToNet()  
	{  
	    //ping在后台线程执行,不阻塞UI线程
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	        // Starts nonzero so the connection counts as failed unless ping actually exits with 0.
	        int exitCode = 1;  
	        try { 
	        	
	                Runtime runtime = Runtime.getRuntime();
	                
	                // Sends two echo requests; ping exits with 0 only if it gets a reply.
	                Process proc = runtime.exec("ping -c 2 server.game-host.example");   //ping网址2次
	                // Blocks only this background thread until ping finishes.
	                exitCode = proc.waitFor();  
	                proc.destroy();   //关闭进程及其输入输出流

	                if (exitCode == 0){  
	                	Log.i(TAG, "成功连上网络");  
	                	isConnect = true;
	                }else{  
	                	// Dialogs have to be shown from the UI thread, so the call is posted
	                	// there.
	                	runOnUiThread(new Runnable() {
	                		@Override
	                		public void run() {
	                			builder.show();
	                		}
	                	});
	                }  
	                Log.i(TAG, "Process:" + exitCode);  
	        } catch (Exception e){  
	                e.printStackTrace();  
	        }
	        }
	    }).start();
	}  

	
	
	private void requestMainScreen()
	{
		// The layout and view ids are looked up by name at runtime rather than through generated R
		// constants.
		int layoutId = this.getResources().getIdentifier("activity_main", "layout", this.getPackageName());
		this.setContentView(layoutId);
		
		int webViewId = this.getResources().getIdentifier("by_myWeb", "id", this.getPackageName());
		mWebView = this.findViewById(webViewId);
        //设置webview 项目
        WebSettings settings = mWebView.getSettings();
        
        // Remote debugging of the page is turned on only when the app is built debuggable.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        
        //android和h5互动   允许js脚本
        settings.setJavaScriptEnabled(true);
        //设置可访问文件
        settings.setAllowFileAccess(true);
        //设置js可以直接打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置使用内置缩放机制
        settings.setBuiltInZoomControls(true);
        //不使用缓存
        settings.setAppCacheEnabled(false);
        
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        
        //添加js交互接口类，并起别名
        final SDKJS alvovelJs = new SDKJS(mWebView, this);
        //将SDKJS的实例对象作为baiyouNative的值
        mWebView.addJavascriptInterface(alvovelJs,"alvovelNative"); 

        // Set before loadUrl so that the first request is already intercepted.
        mWebView.setWebViewClient(new WebViewClient() {
        	// The WebResourceRequest overload needs API 21, so the lint check is suppressed.
        	@SuppressLint("NewApi")
            @Override
        	public WebResourceResponse shouldInterceptRequest(WebView view,
        			WebResourceRequest request) {
        		String url = request.getUrl().toString();
        		
        		// A null stream means the cache has nothing for this URL; returning null lets
        		// WebView load it from the network.
        		InputStream is = cacheManager.needToIntercept(url);
        		if (is == null) {
        			return null;
        		}else {
        			String type = BYCacheManager.getInstance().getTypeWithURL(url);
        			
        			// Unknown types keep the empty string. For example, "png" gives image/png,
        			// while "gif" stays empty and falls back to the network.
        			String mime = "";
        			if(type.equals("html"))
        				mime = "text/html";
        			else if(type.equals("jpg"))
        				mime = "image/jpeg";
                    else if(type.equals("data"))
        				mime = "application/octet-stream";
        			else if(type.equals("png"))
        				mime = "image/png";
        			else if(type.equals("json") || type.equals("txt"))
                        mime = "text/plain";
        			else if(type.equals("js"))
                        mime = "application/x-javascript";
                    
        			if(mime.equals(""))
        				return null;
                    // The cached stream becomes the response body, declared as UTF-8.
                    return new WebResourceResponse(mime, "UTF-8", is);
        		
        		}
                

            }
        });
        //get apk cache dir
        Log.i(TAG, this.getApplicationContext().getCacheDir().toString());

		
        // Loads the start URL only after the settings, the JavaScript interface and the client are
        // in place.
        mWebView.loadUrl(URL);
	}
	
    /**
     * Each lifecycle override calls super first and then forwards the same call to the BYSDK
     * singleton.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BYSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BYSDK.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while mWebView is null, which is the case until InGame has run.
        if(mWebView!=null)
        	mWebView.onResume();
        BYSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mWebView!=null)
        	mWebView.onPause();
        BYSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BYSDK.getInstance().onDestroy();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        BYSDK.getInstance().onRestart();
    }
	
    /**
     * super is not called, so the default finish on back happens only if BYSDK does it.
     */
    @Override
    public void onBackPressed() {
    	BYSDK.getInstance().onBackPressed(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BYSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BYSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BYSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BYSDK.getInstance().onSaveInstanceState(outState);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        BYSDK.getInstance().onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key-down is consumed here and goes to BYSDK exit; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            BYSDK.getInstance().exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	
}
