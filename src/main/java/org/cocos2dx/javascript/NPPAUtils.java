/*
 * Wraps a few GET calls to the service at base_url, each built from a parameter map passed to
 * HttpUtils.sendGet and judged by one integer field of the JSON reply. subLoginOut and
 * shiMingQuery block the caller and return true only when that field equals 1, and false when the
 * request fails. ReportShiming instead sends on a new thread and stores the reply in the shared
 * static res. When that reply reports success, it calls chenkSucc, which shows WebViewActivity's
 * exit dialog.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * NPPAUtils
 * 防沉迷工具类
 *
 */

public class NPPAUtils {

    public static final int NPPA_NOT_NEED = -1;

    public static final int NPPA_COLSE = 0;

    public static final int NPPA_OPEN = 1;

    public static final int NPPA_MUST_OPEN = 2;

    public static final int xiaxian = 0;

    public static final int shangxian = 1;
    /**
     * Written only by ReportShiming's background thread; the other methods declare a local res
     * that hides this field.
     */
    static String res = "0";

    public static final String base_url = "http://nppa-api.example/nppa/";

    public static boolean subLoginOut(int ai,String sessionid,int bt,String di){
        // A null di is sent as an empty string.
        String diStr = di ==null?"":di ;
        Map<String, String> params = new HashMap();
        params.put("ai", String.valueOf(ai));
        params.put("sessionid", sessionid);
        params.put("bt", String.valueOf(bt));
        params.put("di", diStr);
        String res = HttpUtils.sendGet(
                base_url + "subLoginOutInfo"
                , params);
        if(res!=null){
            // fastjson's getIntValue gives 0 for a missing field, so a reply without suc counts as
            // failure.
            return JSONObject.parseObject(res).getIntValue("suc")==1;
        }else{
            return false;
        }
    }

    public static boolean shiMingQuery(int ai){
        Map<String, String> params = new HashMap();
        params.put("ai", String.valueOf(ai));
        String res = HttpUtils.sendGet(
                base_url + "shiMingQuery"
                , params);
        if(res!=null){
            return JSONObject.parseObject(res).getIntValue("isShiming")==1;
        }else{
            return false;
        }
    }

    /**
     * Returns true at once, before the request completes. The outcome reaches the app only through
     * chenkSucc, and only on success.
     */
    public static boolean ReportShiming(final int ai, final String shiming, final String id){

        final Map<String, String> params = new HashMap();
        params.put("ai", String.valueOf(ai));
        params.put("name", shiming);
        params.put("idNum", id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                res = HttpUtils.sendGet(
                        base_url + "reportShiMing"
                        , params);
                if(res!=null && JSONObject.parseObject(res).getIntValue("suc")==1){
                    chenkSucc();
                }
            }
        }).start();
        return true;
    }
    public static void chenkSucc(){
        // Runs on ReportShiming's worker thread, not on the thread that called ReportShiming.
        WebViewActivity.showExitGameDialog();
        Log.d("jswrapper", "showInterstitialAD sssss" );
    }
}
