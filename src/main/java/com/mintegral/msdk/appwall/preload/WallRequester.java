/*
 * Builds the parameters for an app-wall ad request and sends them through WallAdRequest, after
 * reading the stored ttc ids for the unit on a TaskManager background task. Two paths race to
 * send: the task's FINISH listener and a timeout posted on the handler after 90 seconds (90 * 1000
 * ms). Per-unit flags in pendingFlags let only one of the two paths send. The constructor binds
 * the handler to the calling thread's looper, and both paths post onto it, so posted work runs
 * only while that looper loops. release drops the queue and every callback still pending on the
 * handler.
 */
package com.mintegral.msdk.appwall.preload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mintegral.msdk.appwall.WallConfig;
import com.mintegral.msdk.appwall.model.TabInfo;
import com.mintegral.msdk.appwall.request.wall.WallAdRequest;
import com.mintegral.msdk.appwall.request.wall.WallAdResponseHandler;
import com.mintegral.msdk.base.common.net.params.RequestParams;
import com.mintegral.msdk.base.common.task.CommonTask;
import com.mintegral.msdk.base.common.task.TaskManager;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.DatabaseHelper;
import com.mintegral.msdk.base.db.TtcDao;
import com.mintegral.msdk.base.utils.CommonMD5;
import com.mintegral.msdk.base.utils.CommonUtil;
import com.mintegral.msdk.base.utils.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class WallRequester {
    public static final String tag = "WallRequester";
    private String ttcIds;
    private Context context;
    private DatabaseHelper storage;
    /**
     * Keys are the unit id, prefixed with the device UUID when one exists, plus "_ttc" (ids read)
     * or "_post" (timeout already sent). The map is shared by every request on this instance, so a
     * second request for the same unit resets that unit's flags.
     */
    private Map<String, Boolean> pendingFlags = new HashMap<String, Boolean>();
    private TaskManager requestQueue;
    private Handler handler;
    private CommonTask timeoutTask;

    public WallRequester(Context context) {
        this.context = context;
        // Prepares a looper when the thread has none, since new Handler() throws without one.
        if (android.os.Looper.myLooper() == null) {
            android.os.Looper.prepare();
        }
        handler = new Handler();
    }

    private void requestWall(
            final String unitId,
            final WallAdRequest wallRequest,
            final RequestParams requestParams,
            final WallAdResponseHandler callback,
            int requestType) {
        if (context == null) {
            return;
        }

        // 数据预处理
        final UUID uuid = DeviceUtil.getUuid();
        // Without a UUID the keys use the unit id alone; the later lookups try both key forms.
        if (uuid == null) {
            pendingFlags.put(unitId + "_ttc", false);
            pendingFlags.put(unitId + "_post", false);
        } else {
            pendingFlags.put(uuid + unitId + "_ttc", false);
            pendingFlags.put(uuid + unitId + "_post", false);
        }

        // positng ttc id
        CommonTask gainTtcIdsTask = new CommonTask() {
            @Override
            public final void runTask() {
                if(storage == null){
                    storage = DatabaseHelper.getInstance(context);
                }
                TtcDao ttcDao = TtcDao.getInstance(storage);
                ttcDao.clearExpired();
                ttcIds = ttcDao.getTtcIds(unitId);
                if (pendingFlags != null && !pendingFlags.isEmpty()) {
                    if (uuid == null && pendingFlags.containsKey(unitId + "_ttc")) {
                        pendingFlags.put(unitId + "_ttc", true);
                    } else if (uuid != null && pendingFlags.containsKey(uuid + unitId + "_ttc")) {
                        pendingFlags.put(uuid + unitId + "_ttc", true);
                    }
                }
            }

            @Override
            public final void cancelTask() {

            }
        };

        timeoutTask = new CommonTask() {
            @Override
            public final void runTask() {
                boolean needContinue = false;
                if (pendingFlags != null && !pendingFlags.isEmpty()) {
                    if (pendingFlags.containsKey(unitId + "_ttc")) {
                        needContinue = pendingFlags.get(unitId + "_ttc");
                        pendingFlags.remove(unitId + "_ttc");
                    }
                    if (pendingFlags.containsKey(uuid + unitId + "_ttc")) {
                        needContinue = pendingFlags.get(uuid + unitId + "_ttc");
                        pendingFlags.remove(uuid + unitId + "_ttc");
                    }
                }
                if (!needContinue) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (pendingFlags != null && !pendingFlags.isEmpty()) {
                                if (pendingFlags.containsKey(unitId + "_post")) {
                                    pendingFlags.put(unitId + "_post", true);
                                }
                                if (pendingFlags.containsKey(uuid + unitId + "_post")) {
                                    pendingFlags.put(uuid + unitId + "_post", true);
                                }
                            }
                            if (!TextUtils.isEmpty(ttcIds)) {
                                requestParams.add("ttc_ids", ttcIds);
                            }
                            if (requestQueue != null) {
                                requestQueue.cancel(gainTtcIdsTask);
                            }
                            wallRequest.request(1, WallConfig.REQUEST_URL, requestParams, callback);
                        }
                    });
                }
            }

            @Override
            public final void cancelTask() {
            }
        };
        handler.postDelayed(timeoutTask, 90 * 1000);

        CommonTask.OnStateChangeListener finishListener = new CommonTask.OnStateChangeListener() {
            @Override
            public final void onStateChanged(CommonTask.State status) {
                if (status == CommonTask.State.FINISH) {
                    //任务完成 执行回调
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (!TextUtils.isEmpty(ttcIds)) {
                                requestParams.add("ttc_ids", ttcIds);
                            }
                            boolean needContinue = false;
                            if (pendingFlags != null && !pendingFlags.isEmpty()) {
                                if (pendingFlags.containsKey(unitId + "_post")) {
                                    needContinue = pendingFlags.get(unitId + "_post");
                                    pendingFlags.remove(unitId + "_post");
                                }
                                if (pendingFlags.containsKey(uuid + unitId + "_post")) {
                                    needContinue = pendingFlags.get(uuid + unitId + "_post");
                                    pendingFlags.remove(uuid + unitId + "_post");
                                }
                            }
                            if (!needContinue) {
                                wallRequest.request(1, WallConfig.REQUEST_URL, requestParams, callback);
                            }
                        }
                    });
                }
            }
        };

        // The queue is created once and reused by later requests on this instance until release
        // sets it to null.
        if (requestQueue == null) {
            requestQueue = new TaskManager(context);
        }
        if (requestQueue != null) {
            requestQueue.execute(gainTtcIdsTask, finishListener);
        }
    }

    public final void release() {
        if (requestQueue != null) {
            requestQueue.release();
            requestQueue = null;
        }
        // removeCallbacksAndMessages(null) also drops the FINISH path's pending posts; it runs
        // only after at least one request has set timeoutTask.
        if (timeoutTask != null) {
            handler.removeCallbacksAndMessages(null);//every load's timeout and pending request
        }
    }

    /**
     * An offset of -1 or lower leaves "offset" out. excludeIds is sent only when not empty, and
     * install_ids only when SdkController reports installed ids. sign is the MD5 of the app id
     * followed by the app key.
     */
    public final void loadWallAds(
            int category,
            String unitId,
            int offset,
            String excludeIds,
            final TabInfo tabInfo,
            WallAdResponseHandler callback,
            String reqType) {
        WallAdRequest wallRequest = new WallAdRequest(context);
        RequestParams params = new RequestParams();
        params.add("app_id", SdkController.getInstance().getAppId());
        params.add("unit_id", unitId);
        params.add("category", "" + category);
        params.add("req_type", reqType);
        params.add("ad_num", "" + tabInfo.getAdNum());
        params.add("tnum", "" + tabInfo.getTotalNum());
        params.add("sign",
                CommonMD5.getMD5(SdkController.getInstance().getAppId()
                        + SdkController.getInstance().getAppKey()));
        params.add("ping_mode", "1");
        params.add("only_impression", "1");
        if (!TextUtils.isEmpty(excludeIds)) {
            params.add("exclude_ids", excludeIds);
        }
        JSONArray jsonArr = new JSONArray();
        List<Long> installedIds = SdkController.getInstance().getInstalledIds();
        if (installedIds != null && installedIds.size() > 0) {
            for (long id : installedIds) {
                jsonArr.put(id);
            }
        }
        if(jsonArr.length() > 0){
            params.add("install_ids", CommonUtil.jsonArrayToString(jsonArr));
        }
        if (offset > -1) {
            params.add("offset", "" + offset);
        }
        params.add("ad_type", "3");
        requestWall(unitId, wallRequest, params, callback, 0);
    }
    /**
     * Requests a single ad (ad_num 1) from the given ad source, with req_type 2 and the same sign
     * as loadWallAds, through the same ttc-and-timeout flow.
     */
    public final void loadAdSource(String unitId, int adSource, WallAdResponseHandler callback){
        WallAdRequest wallRequest = new WallAdRequest(context);
        RequestParams params = new RequestParams();
        params.add("app_id", SdkController.getInstance().getAppId());
        params.add("unit_id", unitId);
        params.add("req_type", "2");
        params.add("ad_source_id", "" + adSource);
        params.add("sign", CommonMD5.getMD5(SdkController.getInstance()
                .getAppId() + SdkController.getInstance().getAppKey()));
        params.add("ad_num", "1");
        params.add("ping_mode", "1");
        params.add("ad_type", "42");
        requestWall(unitId, wallRequest, params, callback, 3);
    }

}
