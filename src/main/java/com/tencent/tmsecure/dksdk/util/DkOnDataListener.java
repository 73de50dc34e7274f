/*
 * Receives the result of an ad load, either the ads or a failure text, each paired with an ip
 * string.
 */
package com.tencent.tmsecure.dksdk.util;

import com.tmsdk.module.ad.StyleAdEntity;

import java.util.List;

public interface DkOnDataListener {

    void onLoadSuccess(List<StyleAdEntity> list, String ip);
    void onLoadFail(String s,String ip);

}
