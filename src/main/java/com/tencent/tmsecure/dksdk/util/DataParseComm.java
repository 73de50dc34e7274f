/*
 * Turns JSON text into ResponseInfo and SetInfo beans. Both parsers return null for a null or
 * empty string, and they copy only keys that are present and not JSON null. On a parse or type
 * error they print the error and return the bean filled up to the failing key. Callers therefore
 * get a partial object rather than an exception.
 */
package com.tencent.tmsecure.dksdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmsecure.dksdk.Bean.ResponseInfo;
import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.Bean.ShowAdInfo;

import org.json.JSONObject;

public class DataParseComm {

    public static ResponseInfo parseResponseInfo(String _str) {
        if (TextUtils.isEmpty(_str))
            return null;
        // Created before parsing so the catch block can still return it; for example
        // '{"code":0,"msg":"ok"}' yields status 0, message "ok" and no result.
        ResponseInfo _mResponseInfo = new ResponseInfo();
        try {

            JSONObject mJSONObject = new JSONObject(_str);
            if (null != mJSONObject) {
                // getInt converts a numeric string such as "5"; a non-numeric value throws and
                // ends parsing at this key.
                if (!mJSONObject.isNull("code"))
                    _mResponseInfo.setStatus(mJSONObject.getInt("code"));
                if (!mJSONObject.isNull("msg"))
                    _mResponseInfo.setMessage(mJSONObject.getString("msg"));
                // getString also accepts a nested object or array and gives its JSON text, so
                // callers must parse the result themselves.
                if (!mJSONObject.isNull("data"))
                    _mResponseInfo.setResult(mJSONObject.getString("data"));
            }
        } catch (Exception _ex) {
            Log.e("TAG", "---------- DataParseComm getMessage  =" + _ex.getMessage());
            _ex.printStackTrace();
        }
        return _mResponseInfo;
    }

    public static SetInfo parseSetInfo(String _str) {
        if (TextUtils.isEmpty(_str)) {
            return null;
        }
        SetInfo _SetInfo = new SetInfo();
        try {
            JSONObject mJSONObject = new JSONObject(_str);
            if (null != mJSONObject) {
                if (!mJSONObject.isNull("show_ad"))
                    _SetInfo.setShowAd(mJSONObject.getInt("show_ad"));
                if (!mJSONObject.isNull("show_ad_detail")) {
                    ShowAdInfo _ShowAdInfo = new ShowAdInfo();
                    // Reading the detail as a string and parsing it again accepts either a nested
                    // object or a string holding JSON. If this fails, ShowAdInfo is not attached
                    // and every key after it is skipped.
                    JSONObject mShowAdInfo = new JSONObject(mJSONObject.getString("show_ad_detail"));
                    if (!mShowAdInfo.isNull("app"))
                        _ShowAdInfo.setAppshow(mShowAdInfo.getInt("app"));
                    if (!mShowAdInfo.isNull("coupon"))
                        _ShowAdInfo.setCouponshow(mShowAdInfo.getInt("coupon"));
                    if (!mShowAdInfo.isNull("h5"))
                        _ShowAdInfo.setH5show(mShowAdInfo.getInt("h5"));
                    if (!mShowAdInfo.isNull("video"))
                        _ShowAdInfo.setVideoshow(mShowAdInfo.getInt("video"));
                    _SetInfo.setShowAdInfo(_ShowAdInfo);
                }
                if (!mJSONObject.isNull("show_transfer_dialog"))
                    _SetInfo.setShow_transfer_dialog(mJSONObject.getInt("show_transfer_dialog"));
                if (!mJSONObject.isNull("alert_txt_one"))
                    _SetInfo.setAlertTxtOne(mJSONObject.getString("alert_txt_one"));
                if (!mJSONObject.isNull("alert_txt_two"))
                    _SetInfo.setAlertTxtSecond(mJSONObject.getString("alert_txt_two"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return _SetInfo;
    }


}
