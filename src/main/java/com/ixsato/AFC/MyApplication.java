/*
 * Application subclass that sets up process-wide statics when the app starts. It stores itself and
 * the application context, registers MyLifecycleHandler, and initialises the shared ImageLoader
 * that MainActivity later clears. It also builds two text-style strings into Constants, and keeps
 * a current-activity reference through a setter and getter.
 */
package com.ixsato.AFC;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixsato.AFC.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static Context mContext;
    public static ImageLoader imageLoader;
    public static boolean isAppRunnning = false;
    public static MyApplication mInstance;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mContext;
    }

    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        mContext = getApplicationContext();

        // Init image loader
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // getDimension returns pixels as a float, so a size of 18.0 gives "18.0,normal,#ffffff".
        Constants.HEADER_TEXT_STYLE =getResources().getDimension(R.dimen.header_text_size)+",normal,#ffffff";
        Constants.TEST_TEXT_STYLE =getResources().getDimension(R.dimen.test_content_text_size)+",normal,#1a1a1a";
    }

    private Activity mCurrentActivity = null;
    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }
}
