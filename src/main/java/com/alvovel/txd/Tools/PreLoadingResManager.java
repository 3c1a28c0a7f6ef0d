/*
 * Reads the bundled asset PreLoading/fileVersionRes.json to get the CDN prefix (base_cdn_url) and
 * a table of file versions grouped by directory (game_res). It then opens matching assets under
 * PreLoading/ in place of CDN files. BYCacheManager calls getCdnUrl first, which loads the table
 * on demand, and then getLocalVersion and getPreLoadingResWithUrl for URLs containing that prefix.
 * Every asset access needs the activity passed to initPreLoadingResManager; without it nothing
 * loads and the prefix stays null.
 */
package com.alvovel.txd.Tools;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoadingResManager {

    private static PreLoadingResManager instance = null;
    private String TAG = "PreLoadingManager";
    private BYTools byTools = BYTools.getInstance();

    private JSONObject preLoadingVersionPool;
    private static String StyleVersion;
    private String preLoadingPrefix;

    private Activity _activity;
    public static PreLoadingResManager getInstance(){
        if(instance == null){
            instance = new PreLoadingResManager();
        }
        return instance;
    }



    void initPreLoadingResManager(Activity activity){
        _activity = activity;
    }

    /**
     * While the prefix is still null, each call tries the JSON load again, e.g. until an activity
     * is set.
     */
    String getCdnUrl(){
        if(preLoadingPrefix == null){
            LoadPreLoadResInfo();
        }
        return preLoadingPrefix;
    }

    public void LoadPreLoadResInfo(){
        //fileVersionRes.json
        //读取资源版本信息
        try {
            String preLoadingVersionJson = "PreLoading/fileVersionRes.json";
            InputStream is= getPreLoadingResWithPath(preLoadingVersionJson);
            if(is != null)
            {
                JSONObject fileVersionResJson = new JSONObject(inputStreamToString(is));
                // game_res maps a directory prefix such as "res/img/" to an object of file name →
                // version.
                preLoadingVersionPool = fileVersionResJson.getJSONObject("game_res");

                preLoadingPrefix = fileVersionResJson.getString("base_cdn_url");
            }
        }catch (Exception e){
            byTools.BYLog("获取缓存信息失败，不进行预缓存信息加载");
            e.printStackTrace();
        }
    }
    String getLocalVersion(String reqUrl){
        //忽略cdn
        String []urlStrArr = reqUrl.split(preLoadingPrefix);
        String urlStr = urlStrArr[1];
        // A rest of exactly "style" returns StyleVersion without a table lookup.
        if(urlStr.equals("style")){
            //如果是style则返回样式版本
            return StyleVersion;
        }

        String [] ary = urlStr.split("\\?");
        urlStr = ary[0];
        byTools.BYLog(urlStr);
        if(urlStr.contains("/")){

        }else {
            return null;
        }
        String fName = urlStr.substring(urlStr.lastIndexOf("/")+1);
        String [] pathArr = urlStr.split(fName);
        String prePath = pathArr[0];

        byTools.BYLog(fName);
        byTools.BYLog(prePath);

        try {
            String rVal = preLoadingVersionPool.getJSONObject(prePath).getString(fName);
            byTools.BYLog("找到对应版本信息" + reqUrl);
            return rVal;
        } catch (JSONException e) {
            byTools.BYLog("找不到对应文件版本信息" + reqUrl);
            return null;
        }
    }
    /**
     * Maps a CDN URL to the asset path "PreLoading/" plus the path without its query.
     */
    InputStream getPreLoadingResWithUrl(String reqUrl){
        String resPath = "PreLoading/";
        //去除域名
        String []urlStrArr = reqUrl.split(preLoadingPrefix);
        String urlStr = urlStrArr[1];
        //去除参数
        String [] checkStrArr = urlStr.split("\\?");
        urlStr = checkStrArr[0];
        resPath = resPath+urlStr;

        //样式包替换
        if(BYCacheManager.getInstance().style != null){
            // Every "style" in the asset path is replaced, e.g. "PreLoading/style/a.css" with
            // style "blue" becomes "PreLoading/blue/a.css".
            if(reqUrl.contains("style")){
                resPath = resPath.replace("style",BYCacheManager.getInstance().style);
            }
        }
        InputStream is = getPreLoadingResWithPath(resPath);
        if(is != null){
            byTools.BYLog("获取信息成功");
            return is;
        }else {
            return null;
        }
    }
    /**
     * Returns null instead of throwing when there is no activity, the path is empty or the asset
     * is absent.
     */
    private InputStream getPreLoadingResWithPath(String resPath){
        if(_activity == null){
            return null;
        }
        if(resPath.isEmpty()){
            return null;
        }
        try {
            return _activity.getAssets().open(resPath);
        }catch (IOException e){
            byTools.BYLog("本地预加载资源中未找到文件:" + resPath);
            return null;
        }
    }
    /**
     * Appends "\n" after each line, reads with the default charset, and closes the stream when
     * done.
     */
    private String inputStreamToString(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        bufReader.close();
        return buffer.toString();
    }
}
