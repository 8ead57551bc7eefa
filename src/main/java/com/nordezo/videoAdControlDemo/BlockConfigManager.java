/*
 * Keeps the ad-block configuration and global settings fetched from the server, and answers
 * whether a block may show an ad and which third-party platform should serve it. synConfig starts
 * a network request. saveConfig parses the returned JSON, keeps the first parsed copies in the
 * static fields, writes them to VideoAggregationInfoDB, and posts a delayed synConfig so the fetch
 * repeats after lifeCycle milliseconds. The query methods read the static block list:
 * judgeBlockIsAllow rolls the block's rate, getCacheReady and choseLuckyPlatform look for
 * platforms whose status code is 2, and impressionLimit compares stored impressions with the
 * block's showLimit.
 */
package com.nordezo.videoAdControlDemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.bean.BlockConfigBean;
import com.nordezo.bean.GlobalConfigBean;
import com.nordezo.bean.ShowLimitBean;
import com.nordezo.bean.ThirdPartyVideoPlatformInfoBean;
import com.nordezo.database.VideoAggregationInfoDB;
import com.nordezo.lib.utils.JsonKit;
import com.nordezo.listener.VideoNordeZoRequestStateListener;
import com.nordezo.network.NetworkExecute;
import com.nordezo.platform.BasePlatform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockConfigManager  {
    private static final String TAG = "VideoAd_"+ BlockConfigManager.class.getSimpleName();
    /**
     * Set by saveConfig only while it is still null, so it holds the first parsed block list; each
     * method that reads it gives its negative result while it is null or empty.
     */
    public static List<BlockConfigBean> blockConfigBeanList = null;
    /**
     * Also set only while null; saveConfig's local variable of the same name shadows it, so later
     * configs reach only the database.
     */
    public static GlobalConfigBean globalConfigBean = null;
    private static BlockConfigManager     blockConfigManager;
    /**
     * Created lazily on the main looper by saveConfig and reused for every scheduled resync.
     */
    private Handler mHandler;

    private BlockConfigManager() {
    }

    public static synchronized BlockConfigManager getInstance() {
        if (blockConfigManager == null)
            blockConfigManager = new BlockConfigManager();
        return blockConfigManager;
    }

    //配置更新机制，根据后台给的时间重新请求configs
    public void synConfig(final Context context,final String ourAppkey,final String channelID, final VideoNordeZoRequestStateListener videoNordeZoRequestStateListener){

        // channelID may be null and is still passed on; a missing context, appkey or listener
        // drops the request without notifying the listener.
        if( context == null ||ourAppkey == null || videoNordeZoRequestStateListener ==null)
            return;

        NetworkExecute.getInstance().executorConfigRequest(context,ourAppkey,channelID,videoNordeZoRequestStateListener);

    }


    /**
     * Steps run in order: parse, schedule the next sync, persist, then notify. A config that does
     * not parse fails the request; any other exception stops the remaining steps.
     */
    public void saveConfig(final Context context, String globalConfig,String result, final String ourAppkey, final String channelID , final VideoNordeZoRequestStateListener videoNordeZoRequestStateListener){
        Log.v(TAG,"saveConfig");
        try{
            // The listener is checked before anything can throw, so the failure callback in the
            // catch block always has a listener.
            if(result == null|| videoNordeZoRequestStateListener ==null)
                return;
            Gson gson = new Gson();
            // Gson yields null for null or empty input; the defaults are used then.
            GlobalConfigBean globalConfigBean = gson.fromJson(globalConfig, new TypeToken<GlobalConfigBean>() {
            }.getType());
            if (globalConfigBean == null)
                globalConfigBean = new GlobalConfigBean();

            // The appkey and the current time overwrite whatever the JSON held, before the bean is
            // stored.
            globalConfigBean.appkey = ourAppkey;
            globalConfigBean.timeStamp = String.valueOf(System.currentTimeMillis());
            if(BlockConfigManager.globalConfigBean ==null)
                BlockConfigManager.globalConfigBean = globalConfigBean;

            String[] excludedFields = new String[1];
            excludedFields[0] = "basePlatform";
            // The block list is parsed with a JsonKit exclusion strategy given the field name
            // basePlatform.
            Gson blockGson = new GsonBuilder().setExclusionStrategies(new JsonKit(excludedFields)).create();
            List<BlockConfigBean> blockConfigBean = blockGson.fromJson(result, new TypeToken<List<BlockConfigBean>>() {
            }.getType());
            if(blockConfigBeanList ==null)
                blockConfigBeanList = blockConfigBean;

            if(mHandler ==null)
                mHandler = new Handler(Looper.getMainLooper());
            // isDigitsOnly is true for an empty string, hence the separate empty check; a negative
            // value such as -5 fails isDigitsOnly and also falls back. Example: a lifeCycle of abc
            // becomes 1800000, so the next sync runs 30 minutes later.
            if (globalConfigBean.lifeCycle ==null|| "".equals(globalConfigBean.lifeCycle) || !TextUtils.isDigitsOnly(globalConfigBean.lifeCycle)) {
                //如果lifeCycle就是null或者""，发送异常就进行默认处理
                globalConfigBean.lifeCycle = "1800000";//lifeCycle是毫秒级
            }
            // Earlier runnables are not removed, so each saveConfig call adds its own pending
            // synConfig. A digit string beyond the long range makes Long.valueOf throw, which ends
            // the call with no listener callback.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synConfig(context,ourAppkey,channelID,videoNordeZoRequestStateListener);
                }
            }, Long.valueOf(globalConfigBean.lifeCycle));

            VideoAggregationInfoDB.insertOrUpdateGlobalConfig(ourAppkey,globalConfigBean);
            VideoAggregationInfoDB.insertOrUpdateBlockConfig(blockConfigBean);
            for(int i =0;i<blockConfigBean.size();i++){
                VideoAggregationInfoDB.insertShowLimitBean(blockConfigBean.get(i).blockId);
            }
            videoNordeZoRequestStateListener.onConfigRequestFinished(ourAppkey);
        }catch (Exception e){
            e.printStackTrace();
            if (e instanceof JsonParseException)
                videoNordeZoRequestStateListener.onRequestFailed();
        }
    }

    // 收集含有未就绪（状态不是2）平台的广告位
    public List<BlockConfigBean> getNotReadyPlatform(){
        Log.v(TAG,"getNotReadyPlatform");
        List<BlockConfigBean> notReadyBlockList = null;
        // Returns null, not an empty list, when no config is loaded; once a config is loaded, the
        // result is a list, empty when no block qualifies.
        if(blockConfigBeanList ==null ||blockConfigBeanList.isEmpty()){
            return null;
        }
        try {
            notReadyBlockList = new ArrayList<BlockConfigBean>();
            for (int i = 0; i < blockConfigBeanList.size(); i++) {//遍历blockList
                BlockConfigBean blockConfigbean = blockConfigBeanList.get(i);
                if (blockConfigbean != null && !TextUtils.isEmpty(blockConfigbean.rate) && blockConfigbean.configs != null) {
                    for (int j = 0; j < blockConfigbean.configs.size(); j++) {//遍历config
                        ThirdPartyVideoPlatformInfoBean thirdPartyVideoPlatformInfoBean = blockConfigbean.configs.get(j);
                        if (thirdPartyVideoPlatformInfoBean != null && !TextUtils.isEmpty(thirdPartyVideoPlatformInfoBean.rate)) {
                            // A block rate of 0 or below skips the block for every config entry. A
                            // non-numeric rate throws NumberFormatException, which the catch below
                            // absorbs, and the blocks gathered so far are returned.
                            if (Float.valueOf(blockConfigbean.rate) <= 0) {
                            } else {
                                if (thirdPartyVideoPlatformInfoBean.basePlatform != null) {
                                    // A block is added at most once, as soon as any one of its
                                    // rated configs is not ready. Example: a block with rate 0.5
                                    // and configs A (status 2) and B (no basePlatform) is added
                                    // because of B.
                                    if (!notReadyBlockList.contains(blockConfigbean)) {
                                        BasePlatform basePlatform = thirdPartyVideoPlatformInfoBean.basePlatform;
                                        // The status is queried with an empty block id here,
                                        // unlike the per-block queries in choseLuckyPlatform and
                                        // getCacheReady.
                                        if(2!=basePlatform.getStatusCode("")){
                                            notReadyBlockList.add(blockConfigbean);
                                        }
                                    }

                                } else {
                                    if (!notReadyBlockList.contains(blockConfigbean)) {
                                        notReadyBlockList.add(blockConfigbean);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return notReadyBlockList;
    }


    //抽取config后台得到结果
    public static ThirdPartyVideoPlatformInfoBean choseThirdPartyInfoBean(List<ThirdPartyVideoPlatformInfoBean> thirdPartyInfoBeanList) {

        ThirdPartyVideoPlatformInfoBean luckyThirdPartyInfoBean = null;

        // An empty list matches neither branch and returns null; a single entry is returned
        // whatever its rate.
        if (thirdPartyInfoBeanList.size() == 1) {
            luckyThirdPartyInfoBean = thirdPartyInfoBeanList.get(0);
        } else if (thirdPartyInfoBeanList != null && thirdPartyInfoBeanList.size() > 1) {

            int totalRate = 0;

            float rates = 0;

            int[] rate = new int[thirdPartyInfoBeanList.size()];


            // Builds cumulative thresholds in hundredths, truncated to int, so rates act as
            // relative weights and need not add up to 1. Example: rates 0.25, 0.25 and 0.5 give
            // 25, 50 and 100, and nextInt(100) picks the first entry for 0-24, the second for
            // 25-49 and the third for 50-99.
            for (int i = 0; i < thirdPartyInfoBeanList.size(); i++) {
                rates += Float.valueOf(thirdPartyInfoBeanList.get(i).rate);
                rate[i] = (int) (rates * 100);
                totalRate = rate[i];
            }


            Random random = new Random();
            // nextInt needs a positive bound, so the rates must add up to at least 0.01; otherwise
            // IllegalArgumentException reaches the caller.
            int result = random.nextInt(totalRate);
            //当score小于数组随机值应该正好在那个阶段中
            for (int j = 0; j < rate.length; j++) {

                int maxRate = rate[j];

                if (result < maxRate) {
                    luckyThirdPartyInfoBean = thirdPartyInfoBeanList.get(j);
                    break;
                }
            }
        }
        return luckyThirdPartyInfoBean;
    }

    /**
     * @param ourBlockId
     * @return true:Impression之内，反之
     */
    public boolean impressionLimit(String ourBlockId) {


        // Gives false when there is no record or impression, no loaded config, no matching block
        // with a showLimit, or a number that fails to parse.
        ShowLimitBean showLimitBean = VideoAggregationInfoDB.queryShowLimit(ourBlockId);

        if (showLimitBean == null || showLimitBean != null && TextUtils.isEmpty(showLimitBean.impression)) {
            return false;
        }
        if (blockConfigBeanList == null || blockConfigBeanList != null && blockConfigBeanList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < blockConfigBeanList.size(); i++) {
            BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
            if (blockConfigBean == null || blockConfigBean != null && TextUtils.isEmpty(blockConfigBean.showLimit)
                    || blockConfigBean != null && TextUtils.isEmpty(blockConfigBean.blockId)) {
                continue;
            } else if (blockConfigBean != null && !TextUtils.isEmpty(blockConfigBean.blockId) && blockConfigBean.blockId.equals(ourBlockId)) {
                try {
                    Log.v(TAG, "impression: " + showLimitBean.impression + " showLimit：" + blockConfigBean.showLimit);
                    // A showLimit of 0 means no cap. Otherwise the stored impressions must be
                    // below the limit: 3 impressions with showLimit 5 gives true, while 5 with 5
                    // falls through to any later block with the same id.
                    if (Integer.valueOf(blockConfigBean.showLimit) == 0) {
                        return true;
                    }
                    if (Integer.valueOf(showLimitBean.impression) < Integer.valueOf(blockConfigBean.showLimit)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }

    /**
     * 做flow与blockId对应的流量分配
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        boolean isAllowed = false;
        if (TextUtils.isEmpty(ourBlockId) || blockConfigBeanList == null || blockConfigBeanList != null && blockConfigBeanList.isEmpty()) {
            return isAllowed;
        } else {
            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
                if (blockConfigBean == null || blockConfigBean != null && TextUtils.isEmpty(blockConfigBean.blockId)) {
                } else {
                    // Only the first block with this id decides. An empty rate gives false, and a
                    // non-numeric rate throws NumberFormatException to the caller.
                    if (blockConfigBean.blockId.equals(ourBlockId)) {
                        if (!TextUtils.isEmpty(blockConfigBeanList.get(i).rate)) {
                            isAllowed = random(Float.valueOf(blockConfigBeanList.get(i).rate));
                        }
                        return isAllowed;
                    }
                }
            }
        }
        return isAllowed;
    }

    /**
     * Succeeds when a draw from 0-99 falls below the rate in hundredths, truncated. Example: a
     * rate of 0.25 gives 25, so draws 0-24 succeed, a 25% chance. A rate of 0 or below always
     * fails, and a rate above 1 always succeeds.
     */
    public static boolean random(float rate) {//true:随机到了,反之
        boolean  isRandom =true;
        Random random = null;
        if(rate==1){
            isRandom = true;
        }else if(rate<=0&&rate>1){
            isRandom = false;
        }else{
            int number =(int) (100*rate);
            random = new Random();
            int n = random.nextInt(100);//0到99之间
            if(n>=number){//产生的随机数是比任何数都大时，随机不到
                isRandom = false;
            }
        }

        return isRandom;
    }

    /**
     * 随机取出有效config中某第三方平台
     * @param ourBlockId
     * @return
     */
    public ThirdPartyVideoPlatformInfoBean choseLuckyPlatform(String ourBlockId) {
        List<ThirdPartyVideoPlatformInfoBean> thirdPartyInfoBeanList = null;
        ThirdPartyVideoPlatformInfoBean luckyThirdPartyInfoBean = null;
        if (TextUtils.isEmpty(ourBlockId) || blockConfigBeanList == null || blockConfigBeanList != null && blockConfigBeanList.isEmpty()) {
            return luckyThirdPartyInfoBean;
        }
        thirdPartyInfoBeanList = new ArrayList<ThirdPartyVideoPlatformInfoBean>();
        // Collects configs from every block with this id whose platform reports status 2 for the
        // block, so weights are compared among ready platforms only. Example: A and B both rated
        // 0.5 with only A ready leave one candidate, and A is returned every time.
        for (int i = 0; i < blockConfigBeanList.size(); i++) {
            BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
            if (blockConfigBean == null || blockConfigBean != null && TextUtils.isEmpty(blockConfigBean.blockId)
                    || blockConfigBean != null && blockConfigBean.configs == null) {
                continue;
            } else if (blockConfigBean != null && blockConfigBean.configs != null && !blockConfigBean.configs.isEmpty()) {
                if (blockConfigBean.blockId.equals(ourBlockId) && blockConfigBean.configs != null) {
                    for (int j = 0; j < blockConfigBean.configs.size(); j++) {
                        ThirdPartyVideoPlatformInfoBean thirdPartyVideoPlatformInfoBean = blockConfigBean.configs.get(j);
                        if (thirdPartyVideoPlatformInfoBean.basePlatform != null) {
                            BasePlatform basePlatform = blockConfigBeanList.get(i).configs.get(j).basePlatform;
                            if (2 == basePlatform.getStatusCode(ourBlockId)) {//为ready状态
                                thirdPartyInfoBeanList.add(thirdPartyVideoPlatformInfoBean);
                            }
                        }
                    }
                }
            }
        }
        // Yields null when no platform is ready.
        luckyThirdPartyInfoBean = choseThirdPartyInfoBean(thirdPartyInfoBeanList);
        if(luckyThirdPartyInfoBean !=null)
            Log.v(TAG, "choseThirdPartyPlatform：" + luckyThirdPartyInfoBean.thirdPartyName + "      " + luckyThirdPartyInfoBean.basePlatform);
        return luckyThirdPartyInfoBean;
    }


    /**
     * Returns true at the first platform with status 2 for this block, provided impressionLimit
     * allows the block. That frequency check does not depend on which platform matched, so a
     * denied check repeats for each ready platform before false is returned.
     */
    public boolean getCacheReady(String ourBlockId){
        // STATUS_READY = 2;
        if(blockConfigBeanList == null || blockConfigBeanList != null && blockConfigBeanList.isEmpty() || TextUtils.isEmpty(ourBlockId))
            return false;
        BasePlatform basePlatform =null;
        for (int i = 0; i < blockConfigBeanList.size(); i++) {
            BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
            if (blockConfigBean == null || blockConfigBean != null && TextUtils.isEmpty(blockConfigBean.blockId)
                    || blockConfigBean != null && blockConfigBean.configs == null) {
                continue;
            } else if (blockConfigBean != null && blockConfigBean.configs != null && !blockConfigBean.configs.isEmpty()) {
                if (blockConfigBean.blockId.equals(ourBlockId) && blockConfigBean.configs != null) {
                    if(blockConfigBean.configs.size() ==0){
                        return false;
                    }
                    for (int j = 0; j < blockConfigBean.configs.size(); j++) {
                        ThirdPartyVideoPlatformInfoBean thirdPartyVideoPlatformInfoBean = blockConfigBean.configs.get(j);
                        if (thirdPartyVideoPlatformInfoBean.basePlatform != null) {
                            basePlatform = thirdPartyVideoPlatformInfoBean.basePlatform;
                            if (2 ==basePlatform.getStatusCode(ourBlockId) ) {//当前第三方平台状态是2
                                if(impressionLimit(ourBlockId)){//当前blockid在频控中
                                    //可以请求
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


}
