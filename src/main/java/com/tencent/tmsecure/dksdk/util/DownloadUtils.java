/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder, then hands
 * it to the system package installer once that download completes. downloadApk enqueues the
 * request and registers this instance's receiver. The receiver checks each completion broadcast
 * against the stored downloadId, resolves the downloaded file's uri, calls installApk and
 * unregisters itself. installApk turns a file or content uri into a filesystem path. It then uses
 * a FileProvider uri on Android N and later, a plain file uri before that, or the original content
 * uri when no path is known. downloadManager and downloadId are written by downloadApk and read by
 * the receiver, so the receiver only acts on the id from the latest downloadApk call.
 */
package com.tencent.tmsecure.dksdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts for any other id.
     */
    private long downloadId;
    private Context mContext;
    public DownloadUtils(Context context) {
        mContext = context;
    }
    public void downloadApk(String url, String title) {
        // The file name is the text after the last slash, so a url ending in /dir/b.apk gives
        // b.apk; a url with no slash gives lastIndexOf -1, plus 1 is 0, so the whole string is
        // used.
        String strPath = url.substring(url.lastIndexOf("/") + 1);
        DownloadManager.Request request = null;
        try {
            // The Request constructor throws for a malformed or non-http(s) uri, so the method
            // logs and returns before anything is enqueued or registered.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            Log.d(TAG, "downLoad failed :%s" + e.getLocalizedMessage());
            return;
        }
        request.setTitle(title);
        request.setDescription(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves under the shared Downloads directory with that name, the same place
        // getDownloadApkPath builds a path to.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strPath);
        downloadManager = (DownloadManager)mContext.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        // The receiver is registered on the caller's context and later unregisters from that same
        // context, so that context must stay alive until the completion broadcast arrives.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    /**
     * Starts the system installer for an apk uri, logging and returning when the uri is null or
     * when a resolved path points to a file that no longer exists.
     */
    public static void installApk(Context context, Uri downLoadApkUri) {
        // 检测路径是否存在
        if (downLoadApkUri == null) {
            Log.e(TAG, "Download apk failed,empty apk uri");
            return;
        }
        Log.e(TAG, "Download apk finish ,apkUri:" + downLoadApkUri.toString());
        // a provider that gives no file path leaves the installer the download's own content uri
        String path = getRealFilePath(context, downLoadApkUri);
        File apkFile = path == null ? null : new File(path);
        if (apkFile != null && !apkFile.exists()) {
            Log.e(TAG, "Apk file is not exist.");
            return;
        }

        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String strStartLog = "Install apk,\ndata:";
        Uri uriDest = null;
        String strDataType = "application/vnd.android.package-archive";
        // With no path, the content uri itself is sent, and the read grant lets the installer open
        // it.
        if (apkFile == null) {
            uriDest = downLoadApkUri;
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StringBuilder sbProviderName = new StringBuilder();
            sbProviderName.append(ToolUtil.getPackageName(context));
            sbProviderName.append(".fileprovider");
            String strTemp = sbProviderName.toString();
            Log.d(TAG, strTemp);
            uriDest = FileProvider.getUriForFile(context, strTemp, apkFile);

            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before N a raw file uri can be passed to another app without a grant.
            uriDest = Uri.fromFile(apkFile);
        }

        installIntent.setDataAndType(uriDest, strDataType);
        Log.d(TAG, strStartLog + uriDest);
        try {
            // A launch failure, such as no activity handling the intent, is logged and swallowed.
            context.startActivity(installIntent);
        } catch (Exception e) {
            Log.e(TAG, "Start system install activity exception: %s" + e.getLocalizedMessage());
        }
    }

    /**
     * Maps a uri to a filesystem path: scheme-less and file uris use their own path, content uris
     * are queried for the MediaStore DATA column, and any other scheme or a failed lookup returns
     * null.
     */
    private static String getRealFilePath(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return path;
        }

        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver cr = context.getContentResolver();
            String strColumn = MediaStore.Images.ImageColumns.DATA;
            Cursor cursor = cr.query(uri, new String[] {strColumn}, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty cursor or a missing column leaves path
                // null.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(strColumn);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }

        return path;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG","----- getDownloadPercent   ="+getDownloadPercent(downloadId));
            Log.e("TAG","----- getDownloadPercent  intent.getAction() ="+intent.getAction());
            // The completion broadcast fires for every download on the device, so the id check
            // keeps other downloads from triggering an install.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                // getUriForDownloadedFile gives null for a download that did not succeed, which
                // installApk logs and returns on.
                installApk(context, downloadManager.getUriForDownloadedFile(downloadId));
                // its own download is over, so it stops listening
                mContext.unregisterReceiver(this);
            }

        }
    };

    //获取下載百分比
    private int getDownloadPercent(long downloadId) {
        // The percent is bytes so far times 100 over total, for example 30 of 120 bytes gives 3000
        // / 120 = 25; multiplying first keeps integer precision, and no matching row returns 0.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(new long[] {downloadId});
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            int percent = (int) (soFar * 100l / total);

            cursor.close();
            return percent;
        }
        cursor.close();
        return 0;
    }

    /**
     * Builds the external storage root plus /Download/ plus the name, where downloadApk saves
     * files; it does not check that the file exists.
     */
    public static String getDownloadApkPath(String apkName){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory());
        stringBuilder.append("/Download/");
        stringBuilder.append(apkName);
        return stringBuilder.toString();
    }

    /**
     * 安装app
     *
     * @param downLoadApkUri 安装包的Uri
     * @param context
     */
    public static void installApk(Uri downLoadApkUri,Context context) {
        // 检测路径是否存在
        if (downLoadApkUri == null) {
            Log.e(TAG, "Download apk failed,empty apk uri");
            return;
        }
        Log.i(TAG, "Download apk finish ,apkUri:%s" + downLoadApkUri.toString());
        // This overload needs a resolvable file path; unlike the Context-first one, it never hands
        // the original content uri to the installer.
        File apkFile = new File(getRealFilePath(context, downLoadApkUri));
        if (!apkFile.getAbsoluteFile().exists()) {
            Log.e(TAG, "Apk file is not exist.-->"+apkFile.getAbsolutePath());
            return;
        }

        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String strStartLog = "Install apk,\ndata: %s";
        // Same Android N split as the other overload, with the read grant added only on the
        // FileProvider branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String strTemp = ToolUtil.getPackageName(context)+".fileprovider";
            Uri uriForFile = FileProvider.getUriForFile(context,strTemp, apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            Log.i(TAG, strStartLog + uriForFile);
        } else {
            Uri localUri = Uri.fromFile(apkFile);
            installIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
            Log.i(TAG, strStartLog + localUri);
        }
        try {
            context.startActivity(installIntent);
        } catch (Exception e) {
            Log.i(TAG, "Start system install activity exception: %s" + e.getLocalizedMessage());
        }
    }
}
