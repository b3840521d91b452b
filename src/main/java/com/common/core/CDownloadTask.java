/*
 * Downloads one URL to a local file on a new background thread, and reports progress, completion
 * or failure through the listener. doAllDownload rewrites the file from byte 0. doAppandDownload
 * first reads the status and length, compares them with the local file, then opens a second
 * connection with a Range header to resume from the local length. Both copy loops read 10 KB
 * chunks only while mRun is true, so cancel stops the copy after the current chunk and the task
 * reports onFailed instead of onCompleted. A null listener is skipped, and every callback runs on
 * the download thread.
 */
package com.common.core;

import com.common.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 这个背后用来处理一个下载任务的工具类
 * 
 */

public class CDownloadTask {

    String mUrl;// 下载的url

    String mFilePath;// 保存文件地址

    CDownloadListener mListener;// 下载监听

    /**
     * Volatile so that a cancel from the caller's thread is seen by the read loop; nothing sets it
     * back to true, so a cancelled task object stays stopped.
     */
    volatile boolean mRun = true;// while循环控制

    public CDownloadTask(String url, String filPath, CDownloadListener listener) {
        mUrl = url;
        mFilePath = filPath;
        mListener = listener;
    }

    /**
     * 取消下载 */
    public void cancel() {
        mRun = false;
    }

    /**
     * 下载过程全新下载，不进行断点续传
     */
    public void doAllDownload() {
        // Each call starts a new thread and returns at once, so the result only arrives through
        // the listener.
        new Thread() {
            @Override
            public void run() {
                allDownload();
            }
        }.start();
    }

    public void doAppandDownload() {
        new Thread() {
            @Override
            public void run() {
                appandDownload();
            }
        }.start();
    }

    /**
     * Fresh download: one request, and on a 200 reply the whole body is streamed into the file
     * through a truncating FileOutputStream.
     */
    private void allDownload() {
        URL url = null;// 请求链接地址
        HttpURLConnection conn = null;// Http连接
        FileOutputStream fos = null;// 文件输出流
        BufferedInputStream bis = null;// 带缓存的输入流
        try {

            url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 创建文件
            File file = new File(mFilePath);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();// 防止访问被拒绝
                }
            }
            // createNewFile does nothing when the file already exists; the old content is only cut
            // off once the FileOutputStream is opened after a 200 reply.
            file.createNewFile();// 创建文件

            int code = conn.getResponseCode();// 获取返回代码

            LogUtil.i("responseCode = " + code);

            // Only an exact 200 counts as success; any other code ends in onFailed, and a file
            // that already existed stays untouched.
            if (code != 200) {// 请求失败

                if (mListener != null) {
                    mListener.onFailed(mUrl);
                }

                return;
            }
            // 获取服务器长度
            int serverLen = conn.getContentLength();

            fos = new FileOutputStream(file);
            bis = new BufferedInputStream(conn.getInputStream());
            // 字节缓冲输入流

            // 每次10K
            byte[] buffer = new byte[1024 * 10];
            int len = -1;
            int total = 0;

            while ((mRun) && ((len = bis.read(buffer)) != -1)) {

                total += len;// 每次写入后获取已经写入的总字节数

                fos.write(buffer, 0, len);// 将缓冲数据写入文件中

                if (mListener != null) {
                    // serverLen is -1 when the server sends no Content-Length, so listeners must
                    // not assume totalLen is positive.
                    mListener.onLoading(mUrl, serverLen, total);
                }
            }
            // mRun being false here means cancel stopped the loop, so a partly written file is
            // reported as a failure.
            if (mRun) {
                if (mListener != null) {
                    mListener.onCompleted(mUrl, mFilePath, serverLen);
                }
            } else {
                if (mListener != null) {
                    mListener.onFailed(mUrl);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onFailed(mUrl);
            }
        } finally {
            // Each stream is closed in the finally block so that failed and cancelled downloads
            // also release the file and the connection.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Resuming download: the first request only decides the start offset from the server length,
     * and the second sends "bytes=offset-" and writes at that offset through a RandomAccessFile.
     */
    private void appandDownload() {

        // 使用　HttpUrlConnnection抓网络
        URL url = null;// 请求链接地址
        HttpURLConnection conn = null;// Http连接
        RandomAccessFile raf = null;// 任意地方进行读写的文件
        BufferedInputStream bis = null;// 带缓存的输入流
        try {
            url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();// 打开链接
            // Starts at 0 for a new file; an existing file resumes from its current length.
            long localLength = 0;

            // 创建文件
            File file = new File(mFilePath);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();// 防止访问被拒绝
                }
                file.createNewFile();// 创建文件
            } else {
                // 获取本地长度
                localLength = file.length();
            }

            int responseCode = conn.getResponseCode();

            LogUtil.i("responseCode1 = " + responseCode);

            if (responseCode != 200) {// 请求失败

                if (mListener != null) {
                    mListener.onFailed(mUrl);
                }

                return;
            }

            // 获取服务器长度
            int serverLen = conn.getContentLength();
            LogUtil.i("serverLen=" + serverLen + "   localLength=" + localLength);
            // Examples: local 4000 and server 10000 resumes at 4000; local 10000 and server 10000
            // reports completed with no copy; local 12000 and server 10000 deletes the file and
            // restarts at 0; an unknown server length (-1) also restarts at 0.
            if (serverLen <= 0) {
                localLength = 0;
            } else if (serverLen == localLength) {
                if (mListener != null) {
                    mListener.onCompleted(mUrl, mFilePath, serverLen);
                    return;
                }
            } else if (serverLen < localLength) {

                // 本地文件比服务器的大，重新创建
                file.delete();
                file.createNewFile();// 创建文件

                localLength = 0;
            }

            conn.disconnect();
            // A second connection is opened because request headers such as Range cannot be set on
            // a connection that has already sent its request.
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "NetFox");
            conn.setRequestProperty("RANGE", "bytes=" + localLength + "-");// 此处添加头，用于断点续传指定Range
            responseCode = conn.getResponseCode();

            LogUtil.i("responseCode2 = " + responseCode);

            // 206 is the partial reply that honours the Range; 200 and 416 are also let through
            // here.
            if (responseCode != 200 && responseCode != 206
                    && responseCode != 416) {// 正常　服务器返回的请求码
                if (mListener != null) {
                    mListener.onFailed(mUrl);
                }
                return;
            }

            // A 200 reply ignores the Range and sends the whole file, so it is written from byte 0.
            if (responseCode == 200) {
                localLength = 0;
            }
            // Opened in read-write mode so the existing bytes before the offset are kept.
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(localLength);// drops bytes after the write position
            raf.seek(localLength);// 指定写入的位置(断点位置)

            bis = new BufferedInputStream(conn.getInputStream());
            // 字节缓冲输入流

            // 每次10K
            byte[] buffer = new byte[1024 * 10];
            int len = -1;
            // total starts at the offset so progress counts bytes on disk: 4000 saved plus one
            // 10240-byte chunk gives 14240, measured against serverLen, the full length from the
            // first request.
            int total = (int) localLength;

            while ((mRun) && ((len = bis.read(buffer)) != -1)) {

                total += len;// 每次写入后获取已经写入的总字节数

                raf.write(buffer, 0, len);// 将缓冲数据写入文件中

                if (mListener != null) {
                    mListener.onLoading(mUrl, serverLen, total);
                }
            }
            if (mRun) {
                if (mListener != null) {
                    mListener.onCompleted(mUrl, mFilePath, serverLen);
                }
            } else {
                if (mListener != null) {
                    mListener.onFailed(mUrl);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onFailed(mUrl);
            }
        } finally {
            try {
                // The input stream is closed before disconnecting, and the file is closed last,
                // whichever step failed.
                if (bis != null) {
                    bis.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onLoading receives the full server length (possibly -1) and the bytes now in the file;
     * onCompleted receives that server length and the saved path.
     */
    public interface CDownloadListener {

        public void onCompleted(String url, String filePath, long totalLen);

        public void onLoading(String url, long totalLen, long loadLen);

        public void onFailed(String url);
    }

}
