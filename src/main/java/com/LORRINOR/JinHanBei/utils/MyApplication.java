package com.LORRINOR.JinHanBei.utils;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.LORRINOR.JinHanBei.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：全局 SharedPreferences、图片加载初始化
 */
public class MyApplication extends Application {

    //全局存储
    private static SharedPreferences sp;
    //应用上下文
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sp = getSharedPreferences("JinHanBei", MODE_PRIVATE);
        //初始化图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The app's one preferences file, usable from any component once the application is created.
     */
    public static SharedPreferences getSp() {
        return sp;
    }

    /**
     * Sets the push notification style. Callers use a throw-away instance, so only the static
     * application context is used here.
     */
    public void setJpushNotification() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.home_boy;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
}
