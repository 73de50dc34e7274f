package com.tencent.tmsecure.dksdk.util;

/**
 * Single holder that forwards ad events to one DkAppDownloadListener; every forwarding method is a
 * no-op while no listener is set.
 */
public class DownloadListenerManage {
     private  DownloadListenerManage(){
    }
    public DkAppDownloadListener mListener;

    private static DownloadListenerManage manager =new DownloadListenerManage();
    public static  DownloadListenerManage getInstance(){
        return  manager;
    }

    /**
     * 设置下载监听
     * @param mListener  监听实体
     */
    public void setDownStateListener(DkAppDownloadListener  mListener){
            // Replaces any earlier listener; only one receiver gets events at a time, and passing
            // null stops delivery.
            this.mListener = mListener;
    }

    public DkAppDownloadListener getDkAppDownloadLister() {
        return mListener;
    }

    /**
     * 视频广告展示回调
     * @param adkey  广告ID
     * @param type  广告类型
     */
    public void onShow(String adkey,String type){
        if(mListener!=null){
            mListener.onShow(adkey,type);
        }
    }

    /**
     * 视频广告关闭回调
     * @param adkey  当前点击的视频广告id
     * @param mes  错误信息
     * @param type   广告类型
     * @param isPlay true 播放完成 false 没有播放完成
     */
    public void onClosed(String  adkey,boolean isPlay,String mes,String type){
        if(mListener!=null){
            mListener.onClosed(adkey,isPlay,mes,type);
        }
    }

    /**
     *  视频广告开始播放监听
     * @param adkey  广告ID
     */
    public void onPlayed(String adkey){
        if(mListener!=null){
            mListener.onPlayed(adkey);
        }
    }

    /**
     * 广告被点击的回调
     * @param pkgName  包名
     * @param adkey  广告ID
     */
    public  void onAdClick(String pkgName,String adkey){
        if(mListener!=null){
            mListener.onAdClick(pkgName,adkey);
        }
    }

    /**
     *  视图广告失败回调
     */
    public void onLoadFail(String mes,String adkey){
        if(mListener!=null){
            mListener.onLoadFail(mes,adkey);
        }
    }

    /**
     * 广告下载完成回调
     * @param pkgName 包名
     * @param adkey 广告ID
     */
    public void onDownloadFinished(String pkgName,String adkey){
        if(mListener!=null){
            mListener.onDownloadFinished(pkgName,adkey);
        }
    }

    /**
     * 广告安装成功回调
     * @param pkgName 包名
     * @param adkey 广告ID
     */
    public void onInstalled(String pkgName,String adkey){
        if(mListener!=null){
            mListener.onInstalled(pkgName,adkey);
        }
    }

    /**
     * 广告唤醒成功数量回调
     * @param successCount 唤醒成功的广告数
     */
    public void onAwakened(int successCount){
        // Forwards the count unchanged, including zero.
        if(mListener!=null){
            mListener.onAwakened(successCount);
        }
    }
}
