/*
 * Static, stateless helpers for the ad screens: device and permission queries, package lookups,
 * apk naming, the state of the system download service, styled text, a custom toast, a button
 * animation and number formatting.
 */
package com.tencent.tmsecure.dksdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmsecure.dksdk.R;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Small static helpers shared by the ad screens.
 */
public class ToolUtil {

    /**
     * Device id used in reports; "" when the phone permission is missing or the id can't be read.
     */
    public static String getIMEI(Context context) {
        // Any exception from the permission check or the lookup also ends as "".
        try {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the user granted every permission of a request. */
    public static boolean isAllGranted(int[] grantResults) {
        // One refusal is enough to return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty result array, as given for an interrupted request, gives false rather than
        // true.
        return grantResults.length > 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static boolean isPkgInstalled(Context context, String pkgName) {
        // Null or empty names return false without asking the package manager.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        try {
            // Flags 0 is enough for a presence check; NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lower-case hex MD5 of the text, used to name downloaded apks.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads leading
            // zeros, so the result is always 32 hex characters even when the first byte is below
            // 0x10.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Missing MD5 or UTF-8 support surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static boolean fileIsExists(String path) {
        // A null path returns false instead of reaching File.
        return path != null && new File(path).exists();
    }

    /**
     * False when the system download service is disabled or missing.
     */
    public static boolean checkDownloadManagerEnable(Context context) {
        try {
            // This is the system downloads provider; when it is not installed the call throws
            // IllegalArgumentException, which gives false.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // The default and enabled states both count as enabled; only the three disabled states
            // return false.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Shows text with the part [start, end) in the colour and relative size given.
     */
    public static void setTextViewColor(Context context, TextView textView, String text, int start, int end, int color, float size) {
        // start and end must lie within the text with start not above end, or setSpan throws; e.g.
        // "+20金币" with 1 and 3 styles "20", and size 1.5 draws it one and a half times larger.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public static void toastView(Context context, int iconRes, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(msg);
        layout.addView(text);
        // The toast shows the layout built above instead of the default text view, for the short
        // duration.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static boolean isMeiZu() {
        // Case-insensitive, so any capitalisation of the manufacturer name matches.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void startAnim(View view) {
        // A fresh animation is loaded on every call.
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.jl_btn_scale));
    }

    /**
     * The number with one decimal, e.g. 2 gives "2.0".
     */
    public static String getFoalt(float value) {
        // Locale.US keeps a dot as separator; rounding is half-up, e.g. 1.26 gives "1.3".
        return String.format(Locale.US, "%.1f", value);
    }
}
