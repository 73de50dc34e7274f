/*
 * Holds one process-wide list of StyleAdEntity objects behind an eagerly created singleton; the
 * setter replaces the list reference and the getter returns it, or null until something is set.
 */
package com.tencent.tmsecure.dksdk.util;

import com.tmsdk.module.ad.StyleAdEntity;

import java.util.List;

/**
 * 获取广告点击实体
 */


public class AdEntityManage {
    /**
     * Static, so every caller sees the same list through the instance methods or through this
     * public field directly.
     */
    public static List<StyleAdEntity> myStyleAdEntity;
    private AdEntityManage(){
    }
    private static AdEntityManage manager =new AdEntityManage();
    public static  AdEntityManage getInstance(){
        return  manager;
    }
    public  void setMyStyleAdEntity(List<StyleAdEntity> _myStyleAdEntity){
        myStyleAdEntity  = _myStyleAdEntity;
    }
    public List<StyleAdEntity> getMyStyleAdEntity() {
        return myStyleAdEntity;
    }
}
