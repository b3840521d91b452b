package com.zensatra.mall.core;

import android.app.ProgressDialog;
import android.content.Context;

import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.zensatra.mall.App;
import com.zensatra.mall.utils.MyUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One call to the shop server: posts the body parameters (and the logged-in user's token) to the
 * address, reads the answer {"code":0,"msg":"...","data":...} and calls the listener on the main
 * thread: onSuccess with data (the JSON text of a list or object, or the plain value) for code 0,
 * else onFailed. Shows a progress dialog and the server's messages unless turned off.
 */
public class HttpTask {
    /** no answer from the server, or an answer that could not be read or handled */
    public static final int CODE_ERROR = -1;

    Context mCtx;
    RequestParams mParams;
    ResponseListener mListener;
    boolean mShowPd = true, mShowSuccessMsg = true, mShowFailedMsg = true;
    ProgressDialog mPd;

    public HttpTask(Context ctx, String url) {
        mCtx = ctx;
        mParams = new RequestParams(url);
    }

    public HttpTask setShowPd(boolean show) {
        mShowPd = show;
        return this;
    }

    public HttpTask setShowSuccessMsg(boolean show) {
        mShowSuccessMsg = show;
        return this;
    }

    public HttpTask setShowFailedMsg(boolean show) {
        mShowFailedMsg = show;
        return this;
    }

    public HttpTask addBodyParameter(String name, String value) {
        mParams.addBodyParameter(name, value);
        return this;
    }

    public HttpTask addResponseListener(ResponseListener l) {
        mListener = l;
        return this;
    }

    public void start() {
        if (App.get().user != null) {
            mParams.addBodyParameter("token", App.get().user.token);
        }
        if (mShowPd) {
            mPd = ProgressDialog.show(mCtx, null, "加载中...");
        }
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(mParams.getUri() + " -> " + result);
                String msg = "";
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    msg = json.optString("msg");
                    if (code != 0) {
                        failed(code, msg);
                        return;
                    }
                    if (mShowSuccessMsg && !CUtil.isEmpty(msg)) {
                        MyUtil.toast(msg);
                    }
                    if (mListener != null) {
                        mListener.onSuccess(json.opt("data"), msg);
                    }
                } catch (Exception e) {
                    LogUtil.i("HttpTask: " + e);
                    failed(CODE_ERROR, "数据出错");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(mParams.getUri() + " failed: " + ex);
                failed(CODE_ERROR, "网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (mPd != null && mPd.isShowing()) {
                    mPd.dismiss();
                }
            }
        });
    }

    void failed(int code, String msg) {
        if (mShowFailedMsg && !CUtil.isEmpty(msg)) {
            MyUtil.toast(msg);
        }
        if (mListener != null) {
            mListener.onFailed(code, msg);
        }
    }

    public interface ResponseListener {
        void onSuccess(Object data, String msg) throws Exception;

        void onFailed(int code, String msg);
    }
}
