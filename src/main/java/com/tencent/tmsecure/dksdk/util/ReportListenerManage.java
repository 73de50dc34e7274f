/*
 * Eagerly created singleton that relays seven ad report events to one ReportListener: show, click,
 * download start and finish, install, activation and awakening, each with its ad id. Every relay
 * checks for a listener first, so reports made before setReportListener are dropped, not queued.
 */
package com.tencent.tmsecure.dksdk.util;

import com.tmsdk.module.ad.StyleAdEntity;

public class ReportListenerManage {
    private  ReportListenerManage(){
    }
    /**
     * Public field: assigning it directly has the same effect as setReportListener, and null
     * switches reporting off.
     */
    public ReportListener mListener;

    private static ReportListenerManage manager =new ReportListenerManage();

    public static  ReportListenerManage getInstance(){
        return  manager;
    }

    public void setReportListener(ReportListener mListener){
        this.mListener = mListener;
    }
    public void onShow(int value){
        if(mListener!=null){
            mListener.onShow(value);
        }
    }
    public  void onAdClick(int value ){
        if(mListener!=null){
            mListener.onAdClick(value);
        }
    }
    public void onDown(int value){
        if(mListener!=null){
            mListener.onDown(value);
        }
    }
    /**
     * The install path is passed on unchanged with the id.
     */
    public void onDownloadFinished(int value  ,String ApkInstallPath){
        if(mListener!=null){
            mListener.onDownloadFinished(value ,ApkInstallPath);
        }
    }
    public void onInstalled(int value){
        if(mListener!=null){
            mListener.onInstalled(value);
        }
    }
    public void onAppActive(int value){
        if(mListener!=null) {
            mListener.onAppActive(value);
        }

    }
    public void onAwakened(StyleAdEntity mAdEntity, int value){
        if (this.mListener != null){
            mListener.onAwakened(mAdEntity,value);
        }
    }
}
