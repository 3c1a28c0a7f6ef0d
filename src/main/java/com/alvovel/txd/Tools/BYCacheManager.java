/*
 * Decides, for each intercepted request URL, whether to answer it from a bundled preload asset,
 * from a file in the app cache directory, or not at all; in the last case it may start a
 * background download that fills the cache. Cached files are named by the MD5 of the URL without
 * its "?v=" part and kept in one folder per extension, and each folder has a text index of
 * "md5->version;" lines. These indexes are loaded into versionInfoPool on first use and updated in
 * memory after each finished download. They are written back to disk when more than 20 changes
 * build up or when the 10-second timer fires. InitBYCacheManager must run first, since paths, the
 * timer and UI-thread posts all go through the stored activity.
 */
package com.alvovel.txd.Tools;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.alvovel.txd.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资源缓存管理
 */
public class BYCacheManager {
    private static BYCacheManager instance;
    private MainActivity _activity;
    private String TAG = "BYCacheManager";
    private CountDownTimer timer;
    /**
     * Per resource type (file extension), the full text of that type's version index, held as
     * "md5->version;\n" entries.
     */
    private Map <String, String> versionInfoPool = new HashMap <>();
    /**
     * Number of index changes since the last write to disk; read and written only inside this
     * object's synchronized methods.
     */
    private int Count = 0;
    // Cache files whose download is running; a second request for one starts no other download.
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    public BYCacheManager() {


    }
    public static BYCacheManager getInstance(){
        if(instance == null) {
            instance = new BYCacheManager();
        }
        return instance;
    }
    /**
     * 初始化缓存管理
     */
    public void InitBYCacheManager(MainActivity m){
        // A null activity keeps any activity stored before, but the timer is still set up and the
        // preload manager still receives the argument as given.
        if(m != null){
            _activity = m;
        }
        InitTimer();
        PreLoadingResManager.getInstance().initPreLoadingResManager(m);
    }

    /**
     * 初始化计时器
     */
    private void InitTimer(){
        // Created only once, so calling the initialiser again does not replace a running
        // countdown.
        if(timer == null) {
            // A single 10-second countdown whose 1-second tick does nothing; it runs only after
            // TimeStart.
            timer = new CountDownTimer(10000, 1000) {
                @Override
                public void onFinish() {
                    CacheLog("计时触发");
                    // The timer restarts itself before flushing; initVersionInfo cancels it when
                    // nothing changed, so it keeps running only while downloads keep adding
                    // versions.
                    TimeStart();
                    initVersionInfo();
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            };
        }
    }

    /**
     * 拦截网络请求
     * @param url：请求路径
     * @return ：内容
     */
    String cdnUrl;
    /**
     * Once the preload manager reports no CDN prefix this turns false and nothing sets it back, so
     * every later call returns null at once.
     */
    private boolean loadPreloadRes = true;
    public InputStream needToIntercept(String url){
        if(!loadPreloadRes){
            return null;
        }
        //如果URL为空则直接返回
        if(url == null){
            return null;
        }

        //如果没有预缓存的CDN路径，则不再进行预缓存拦截
        if(cdnUrl == null){
            // getCdnUrl loads the preload JSON on demand, so this may read an asset.
            if(PreLoadingResManager.getInstance().getCdnUrl() == null){
                loadPreloadRes = false;
                return null;
            }
            loadPreloadRes = true;
            cdnUrl = PreLoadingResManager.getInstance().getCdnUrl();
        }
        // Only URLs containing the CDN prefix are looked up; any other URL gets null.
        if(url.contains(cdnUrl)){
            // pathMark and style are taken from the first matching URL that carries them and then
            // kept; style is read by PreLoadingResManager to rename "style" in asset paths.
            if(pathMark == null){
                pathMark = GetFieldWithKey(url,"serverUrl");
            }

            if(style == null){
                String temStyleStr = GetFieldWithKey(url,"xzwd_style");
                if(temStyleStr == null){
                    styleIsFind = false;
                }else {
                    CacheLog("当前连接使用的Style为："+temStyleStr);
                    style = temStyleStr;

                    styleIsFind = true;
                }
            }
            return GetCachePathWithUrl(url);
        }
        return null;
    }
    private boolean styleIsFind = false;
    public String pathMark;
    public String style;
    private String GetFieldWithKey(String url, String key){
        // The value runs up to the next '&' or the end, e.g. "a?serverUrl=x1&b=2" yields "x1";
        // only the first match is used.
        Pattern pattern = Pattern.compile(key+"=([^&]+)");  //解析
        Matcher matcher = pattern.matcher(url);   //解析此次连接

        //组装参数
        if(matcher.find()){
            return matcher.group(1);
        }
        return null;
    }


    /**
     * 时间计数器重启
     * The timer is started on the UI thread, whose onFinish holds the timer's lock while it waits
     * for this manager's; a download thread that holds this manager's lock never waits for the
     * timer's.
     */
    private void TimeStart(){
        // Reached from download threads through addItemToVersionInfoPool as well as from onFinish,
        // so the start is posted to the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer.start();
            }
        });
    }

    /**
     * 获取缓存
     * @param reqUrl：请求URL
     * @return ：内容
     */
    private InputStream GetCachePathWithUrl(String reqUrl){
        //如果请求路径不包括？则表明不进行版本更新不进行缓存
        if(reqUrl.contains("?")){

        }else {
            // A URL with no query string is neither served from cache nor downloaded.
            CacheLog("不缓存文件"+reqUrl);
            return null;
        }
        //获取当前资源请求版本
        String version = getVersionWithUrl(reqUrl);

        //获取资源的类型
        String resType = getTypeWithURL(reqUrl);
        //如果未匹配到类型则不进行
        if(resType == null){
            // A null type means the extension could not be read, e.g. no dot in the last path
            // segment or more than one '?'.
            return null;
        }else if(resType.equals("php")){
            // PHP responses are never cached.
            return null;
        }else {
            //判断预缓存资源中是否包含同样的文件并版本一致
            //如果包含则直接返回预缓存文件
            String localVersion = PreLoadingResManager.getInstance().getLocalVersion(reqUrl);
            // When the preload table knows this file, its version decides: with local "3", "?v=3"
            // serves the asset (or falls through to the disk cache if it cannot be opened), while
            // "?v=4" returns null and starts no download.
            if(localVersion != null){
                if(localVersion.equals(version)){
                    InputStream preLoadingRes = PreLoadingResManager.getInstance().getPreLoadingResWithUrl(reqUrl);
                    if(preLoadingRes != null){
                        CacheLog("找到本地预缓存" + reqUrl);
                        return preLoadingRes;
                    }
                }else {
                    CacheLog("本地缓存和远端版本不一致  当前版本： "+ reqUrl +"  " + version+ "  本地版本" +localVersion);
                    return null;
                }
            }
        }

        String fileName = getMD5NameWithUrl(reqUrl);
        String filePath =  GetPathWithType(resType) + fileName + "." + resType;

        // Opening the file is the existence test: a missing file throws and the catch below starts
        // a download.
        try {
            //获得文件输入流对象
            FileInputStream fis = new FileInputStream(filePath);

            //没有版本信息则不使用缓存
            if(reqUrl.contains("?v=")){

            }
            else {
                // Without "?v=" an existing file is not used and no download starts.
                fis.close();
                return null;
            }

            // Looked up in the in-memory index, which is loaded from disk on first use of this
            // type.
            String localFileVersion = getVersionWithMD5Name(fileName,resType);
            //版本相同返回文件流
            if(version.equals(localFileVersion)){
                CacheLog("找到缓存"+filePath);
                // The caller receives the open stream and owns it from here.
                return fis;
            }else{
                fis.close();
                // The file is closed before the download reopens it for writing; the download runs
                // on its own thread, so this request still gets null.
                downFileToCache(reqUrl,fileName,resType);
                CacheLog("版本更新"+reqUrl+"    " + version +"    "+ localFileVersion);
                return null;
            }

        } catch (Exception e) {
            //文件未找到，需要存储
            CacheLog("未找到缓存"+filePath);
            // Any exception in the try lands here, not only a missing file, and each one starts a
            // download.
            downFileToCache(reqUrl,fileName,resType);
            //发送请求更新缓存
            return null;
        }
    }
    /**
     * Returns the version stored for an MD5 name in the type's index, loading the index from disk
     * first if needed. The name is hex, so it is literal in the regex, and ".+" cannot cross the
     * line break after each entry, so "ab12->7;\n" yields "7". Only the first match is returned.
     */
    private synchronized String getVersionWithMD5Name(String fileName,String type){

        if(versionInfoPool.get(type) == null){
            versionInfoPool.put(type,GetCacheVersionListWithType(type));
        }
        String listStr = versionInfoPool.get(type);
        if(listStr == null){
            return null;
        }
        Pattern pattern = Pattern.compile(fileName+"->(.+);");  //解析
        Matcher matcher = pattern.matcher(listStr);   //解析此次连接
        while(matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * 获取URL后缀
     * @param url：地址
     * @return ：路径后缀
     */
    public String getTypeWithURL(String url){
        //如果URL为空返回null
        if(url == null){
            return null;
        }
        //如果URL不带？则不处理
        if(url.contains("?")){

        }else{
            return null;
        }

        String []strArr = url.split("\\?");
        if(strArr.length == 2){

        }else {
            return null;
        }
        // The extension is the text after the last '.' before the '?', e.g. "/a/b.min.js?v=3"
        // gives "js"; with no dot in the last segment the result reaches back into the path, holds
        // a '/', and is rejected below.
        String fileType = strArr[0].substring(strArr[0].lastIndexOf(".")+1);
        //后缀中包含路径分隔符则不是有效类型
        if(fileType.contains("/") || fileType.contains("\\")){
            return null;
        }

        return fileType;
    }
    /**
     * Records the URL's version in the type's in-memory index, either replacing the version of an
     * existing entry or appending a new "md5->version;\n" line. It then counts the change: the
     * first change since a flush starts the timer, and the 21st flushes at once. It is
     * synchronized because download threads call it.
     */
    private synchronized void addItemToVersionInfoPool(String url,String type){

        if(versionInfoPool.get(type) == null){
            versionInfoPool.put(type,GetCacheVersionListWithType(type));
        }
        String reqFileInfo = getMD5NameWithUrl(url);
        String listStr = versionInfoPool.get(type);
        if(listStr.contains(reqFileInfo)){
            //获取初始版本号
            Pattern pattern = Pattern.compile(reqFileInfo+"->(.+);");  //解析
            Matcher matcher = pattern.matcher(listStr);   //解析此次连接
            if(matcher.find()){
                String nowVersion = matcher.group(1);
                // For a "?v=9" URL, "ab12->7;" becomes "ab12->9;".
                listStr = listStr.replace(reqFileInfo + "->" +nowVersion,reqFileInfo + "->" +getVersionWithUrl(url));
                versionInfoPool.put(type,listStr);
            }
        } else{
            listStr += (reqFileInfo + "->" +getVersionWithUrl(url) +";\n");
            versionInfoPool.put(type,listStr);
        }

        if(Count == 0){
            CacheLog("计时重启");
            TimeStart();
        }
        Count ++;
        CacheLog("count" +Count);
        if(Count > 20){
            initVersionInfo();
        }
    }
    /**
     * Writes each type's in-memory index over its index file and resets Count; with no changes
     * since the last flush it cancels the timer instead, which is what stops the self-restarting
     * timer. The file is deleted and recreated empty before the full text is written.
     * GetVersionInfoPathWithType creates a missing file, so a type is skipped only when that
     * creation failed.
     */
    private synchronized void initVersionInfo(){
        // Returns before the Count check, so an empty pool does not cancel the timer.
        if(versionInfoPool.isEmpty()){
            return;
        }
        if(Count == 0){
            CacheLog("计时触发无效更新,计时暂停");
            timer.cancel();
            return;
        }

        if(Count < 20){
            CacheLog("计时触发更新");
        } else {
            CacheLog("计数触发更新");
        }
        Count = 0;
        for(Map.Entry<String, String> entry : versionInfoPool.entrySet()) {
            String type = entry.getKey();
            String listStr = entry.getValue();

            String typePath = GetVersionInfoPathWithType(type);

            File file = new File(typePath);

            if(listStr == null){
                continue;
            }else {
                if(file.exists()){
                    file.delete();
                    try {
                        file.createNewFile();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    continue;
                }
                FileWriter outfw = null;
                try {
                    outfw = new FileWriter(file);
                    outfw.write(listStr);
                    outfw.flush();
                    outfw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Hashes everything before the last "?v=" that has at least one character after it, or the
     * whole URL when it has no "?v=". A URL ending in "?v=" gives null.
     */
    private String getMD5NameWithUrl(String url){
        //获取路径
        String mdPath;
        if(url.contains("?v=")){

            //获取文件路径信息
            Pattern pattern = Pattern.compile("(.+)\\?v=(.+)");  //解析
            Matcher matcher = pattern.matcher(url);   //解析此次连接


            if(matcher.find()){
                mdPath = matcher.group(1);
            }else {
                CacheLog("匹配版本信息失败:"+url);
                return null;
            }
        }
        else {
            mdPath = url;
        }

        return md5(mdPath);
    }


    /**
     * 获取URL版本信息
     * @param url：地址
     * @return ：版本信息
     */
    private String getVersionWithUrl(String url){
        //如果URL没有V=则不进行版本更新管理
        if(url.contains("?v=")){

        }else {
            // Without "?v=" the version is null; otherwise it is everything after the last "?v=",
            // e.g. "b.js?v=12&x=1" gives "12&x=1".
            return null;
        }


        //获取时间戳
        return url.substring(url.lastIndexOf("?v=")+3);
    }
    /**
     * Runs on a new thread, unless a download of the same cache file is still running. The file is
     * opened for output only after a 200 reply, so a failed download leaves the cached file as it
     * was. A version entry is recorded only after the body has been fully written. The streams are
     * closed, and a reply other than 200 is disconnected, whether the download succeeds or not.
     */
    private void downFileToCache(String reqUrl,String fileName,String resType){
        // add returns false when the name is already present, so checking and claiming the name is
        // one step on the synchronized set.
        if(!downloading.add(fileName)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL url = new URL(reqUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);//设置超时时间
                    conn.setReadTimeout(5000);//读取超时
                    conn.setRequestProperty("Charset", "UTF8");
                    conn.setRequestMethod("GET");//默认GET


                    // The same path that GetCachePathWithUrl opens: <type folder>/<md5>.<type>.
                    File file=new File(GetPathWithType(resType),fileName+"."+resType);

                    int respCode = conn.getResponseCode();
                    if(respCode == HttpURLConnection.HTTP_OK){
                        //接收中转
                        try (FileOutputStream fos = new FileOutputStream(file);
                             InputStream iS=conn.getInputStream();
                             //获得输入流
                             BufferedInputStream bis = new BufferedInputStream(iS)) {

                            // The returned text is discarded; the call only creates the type's
                            // index file if it is missing.
                            GetCacheVersionListWithType(resType);

                            //将输入流的内容写入到输出流
                            byte[] buffer = new byte[1024];
                            int len;
                            while((len = bis.read(buffer)) != -1){
                                fos.write(buffer, 0, len);
                            }
                            CacheLog("缓存文件完成"+url.toString());
                            if(url.toString().contains("?v=")){
                                // Reached only after the whole body has been copied, so the index
                                // never names a partly written version.
                                addItemToVersionInfoPool(url.toString(),resType);
                            }

                            // Called only for its log line, and CacheLog discards it.
                            GetCacheSize();
                        }
                    }else {
                        conn.disconnect();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Released in finally, so after a failure a later request can try the download
                    // again.
                    downloading.remove(fileName);
                }
            }
        }).start();
    }


    /**
     *
     * @param type:资源类型，比如：js
     * @return 返回路径
     */
    private String GetPathWithType(String type){
        // The path ends in '/', so callers append a file name directly, e.g. type "js" gives
        // <cacheDir>/jsCache/.
        String path = _activity.getApplicationContext().getCacheDir().getPath()+ "/" +type+"Cache/";
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
        }
        return path;
    }
    private String GetVersionInfoPathWithType(String type){
        // A missing file is created holding the text "content", which matches no "md5->version;"
        // entry.
        String fileName = GetPathWithType(type)+type+"Cache.txt";
        File file = new File(fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
                FileWriter outfw = null;
                try {
                    outfw = new FileWriter(fileName);
                    outfw.write("content");
                    outfw.flush();
                    outfw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileName;
    }
    /**
     * Returns the type's full index text. It returns "" when the file had to be created or could
     * not be read.
     */
    private String GetCacheVersionListWithType(String type){
        String fileName = GetPathWithType(type)+type+"Cache.txt";
        File file = new File(fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(fileName);
            StringBuilder sb = new StringBuilder("");
            //新建一个1024字节的缓冲数组
            byte[] b = new byte[1024];
            int length = fin.read(b);
            // read returns -1 at end of file, which ends the loop.
            while (length > 0) {
                sb.append(new String(b, 0, length));
                length = fin.read(b);
            }
            fin.close();

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lowercase hex MD5 of the string's bytes in the platform charset, two digits per byte (0x0a
     * gives "0a"), 32 characters in all. Null or empty input gives "".
     */
    private static String md5(String strSrc) {
        if (TextUtils.isEmpty(strSrc)){
            return  "";
        }
        try {
            byte[] bt = strSrc.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bt);
            StringBuilder des = new StringBuilder();
            for (byte c : md.digest()){
                String tmp = Integer.toHexString(c & 0xFF);
                des.append(tmp.length() == 1 ? "0" + tmp : tmp);
            }
            return des.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * //清除缓存文件
     */
    public void CleanCachePath(){
        // Deletes the whole app cache directory tree, not only the type folders and index files;
        // GetPathWithType recreates a type folder on its next use.
        String path = _activity.getApplicationContext().getCacheDir().getPath();
        File dir = new File(path);
        CleanCacheDirectory(dir);
        CacheLog("移除成功");
    }

    /**
     * 获取缓存文件大小，写死了，小于1000B单位为B  小于1000KB单位为KB  后面的同理
     * @return 缓存大小（字节）
     */
    private long GetCacheSize(){
        // The thresholds are decimal while the shown value divides by 1024, e.g. 1,500,000 bytes
        // is logged as 1.43MB.
        String path = _activity.getApplicationContext().getCacheDir().getPath();
        File dir = new File(path);

        long size = GetDirectorySize(dir);

        DecimalFormat df = new DecimalFormat("0.00");
        if (size>1000*1000){
            //转化为MB并保留两位小数
            CacheLog("缓存文件大小为：" + df.format((float) size /1024/1024) + "MB");
        }else if (size>1000){
            //当未满1MB时转化为KB并保留两位小数
            CacheLog("缓存文件大小为：" + df.format((float) size /1024) + "KB");
        }else {
            //当未满1KB时显示字节
            CacheLog("缓存文件大小为：" + size + "B");
        }

        return size;
    }

    private long GetDirectorySize(File path) {
        long size = 0;
        //获得该目录下的文件与目录 以供递归
        File[] files = path.listFiles();
        //遍历files
        for (int i=0;i<files.length;i++){
            // The test is on the full path, so once a folder name contains "Cache", every file
            // below it is counted.
            if(files[i].toString().contains("Cache")) {
                if (files[i].isDirectory()) {
                    //若是目录 则递归
                    size += GetDirectorySize(files[i]);
                } else {
                    //若是文件 则统计大小
                    size += files[i].length();
                }
            }
        }
        return size;
    }

    /**
     *
     * @param dir：目录
     * 清楚目录文件
     * 同当前目录与下属目录
     */
    private void CleanCacheDirectory(File dir){
        //如果是文件则删除
        if(dir.isFile()){
            dir.delete();
            return;
        }
        //如果是目录
        if(dir.isDirectory()){
            //获取目录下面的文件集合
            File []filesArr = dir.listFiles();

            // Depth-first: children are deleted before their directory, since File.delete removes
            // only empty directories.
            if(filesArr == null || filesArr.length == 0){
                dir.delete();
                //如果是空目录直接删除
                return;
            }else {
                //遍历内容
                for(File f : filesArr){
                    CleanCacheDirectory(f);
                }
                dir.delete();
                //如果删除所有内容则删除当前目录
                return;
            }
        }
    }

    /**
     * Logging is switched off: every message passed here is discarded.
     */
    public void CacheLog(String message){
        return;
    }
}
