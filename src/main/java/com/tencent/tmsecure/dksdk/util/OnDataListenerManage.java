/*
 * Eagerly created singleton that forwards ad load results, either the entity list with its ad key
 * or a failure message, to one DkOnDataListener; each forward does nothing while no listener is
 * set.
 */
package com.tencent.tmsecure.dksdk.util;

import com.tmsdk.module.ad.StyleAdEntity;

import java.util.List;

public class OnDataListenerManage {
    private OnDataListenerManage() {
    }

    /**
     * Public, so it can be replaced directly as well as through setDkOnDataListener.
     */
    public DkOnDataListener mListener;

    private static OnDataListenerManage manager = new OnDataListenerManage();

    public static OnDataListenerManage getInstance() {
        return manager;
    }

    public void setDkOnDataListener(DkOnDataListener mListener) {
        this.mListener = mListener;
    }

    public DkOnDataListener getDkOnDataListener() {
        return mListener;
    }

    public void onSucess(List<StyleAdEntity> _adEntityList, String adkey) {
        if (mListener != null) {
            mListener.onLoadSuccess(_adEntityList,adkey);
        }
    }

    public void onLoadFail(String _mes, String adkey) {
        if (mListener != null) {
            mListener.onLoadFail(_mes, adkey);
        }
    }
}
