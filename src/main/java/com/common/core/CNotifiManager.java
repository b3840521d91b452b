/*
 * Process-wide holder of the system NotificationManager that posts plain and progress
 * notifications and tracks ids handed out by createOneId. init must run before get, which throws
 * otherwise, and later init calls ignore their context. cancelAll cancels only the ids still in
 * the list without clearing it, while cancel also drops the id from the list.
 */
package com.common.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单封装了Nofity的管理 用于生命周期内操作
 * 
 */

public class CNotifiManager {
    static CNotifiManager mMy;
    /**
     * Static, so the first context given to init is kept and used by every builder this class
     * creates.
     */
    static Context mCtx;
    NotificationManager mNm;

    private CNotifiManager(Context ctx) {
        mCtx = ctx;
        mNm = (NotificationManager) mCtx
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static CNotifiManager get() {
        if (mMy == null) {
            throw new RuntimeException("NotificatManager==null");
        } else {
            return mMy;
        }
    }

    public static CNotifiManager init(Context context) {
        if (mMy == null) {
            mMy = new CNotifiManager(context);
        }
        return mMy;
    }

    List<Integer> mIdList = new ArrayList<>();

    /**
     * The next id is one past the last id still in the list, so after three ids it returns 3.
     */
    public int createOneId() {
        // A cancelled last id is handed out again: after ids 0, 1 and 2, cancel(2) makes the next
        // id 2, while cancel(1) leaves it at 3.
        int id = mIdList.isEmpty() ? 0 : mIdList.get(mIdList.size() - 1) + 1;
        mIdList.add(id);
        return id;
    }

    /**
     * 普通提示
     * 
     */
    public void showNormal(int nofityID, String title, int smallDrawbleID,
            Bitmap largeBitmap, String contentText, String subText,
            PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mCtx);
        builder.setSmallIcon(smallDrawbleID);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification from the system tray when the user taps it, but the
        // id stays in mIdList.
        builder.setAutoCancel(true);
        if (largeBitmap != null) {
            builder.setLargeIcon(largeBitmap);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setSubText(subText);
        mNm.notify(nofityID, builder.build());
    }

    public void showDownload(int nofityID, int smallDrawbleID, String title,
            long max, long progress, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mCtx);
        builder.setSmallIcon(smallDrawbleID);
        builder.setContentTitle(title);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Only the lights default is set, so a progress update makes no sound or vibration.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // setProgress takes ints, so max and progress are narrowed.
        builder.setProgress((int) max, (int) progress, false);
        mNm.notify(nofityID, builder.build());
    }

    public void cancelAll() {
        // Ids posted with numbers that createOneId did not hand out are not in the list and are
        // not cancelled here.
        for (int id : mIdList) {
            mNm.cancel(id);
        }
    }

    public void cancel(int id) {
        mNm.cancel(id);
        // Integer.valueOf makes remove match the id by value instead of treating it as a list
        // index.
        mIdList.remove(Integer.valueOf(id));
    }

}
