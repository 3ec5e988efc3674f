/*
 * Preloads app-wall ads for a unit so that campaigns are already stored in the local campaign
 * database before the wall is shown. preload reads the caller's map, may start a settings refresh
 * and a style request, and then starts one PreloadTask thread per tab of the stored wall style.
 * Each task skips the network when campaigns for its category and unit are already stored;
 * otherwise it posts a WallRequestTask to the main looper, which sends the request through
 * WallRequester. On success, WallResultCallback passes the returned CampaignUnit to
 * AdsProcessTask, which filters the ads and inserts them. All tab tasks share one listener
 * wrapper, and notifyResult lets only the first reported outcome reach it.
 */
package com.mintegral.msdk.appwall.preload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.appwall.loader.WallStyleLoader;
import com.mintegral.msdk.appwall.model.NativeCampaignInfo;
import com.mintegral.msdk.appwall.model.TabInfo;
import com.mintegral.msdk.appwall.model.WallSetting;
import com.mintegral.msdk.appwall.request.wall.WallAdResponseHandler;
import com.mintegral.msdk.appwall.style.WallStyleManager;
import com.mintegral.msdk.base.common.net.response.ResponseFrame;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.CampaignDao;
import com.mintegral.msdk.base.db.DatabaseHelper;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.CampaignUnit;
import com.mintegral.msdk.base.entity.InstalledApp;
import com.mintegral.msdk.base.utils.CommonUtil;
import com.mintegral.msdk.base.utils.LogUtil;
import com.mintegral.msdk.click.ClickController;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.PreloadListener;
import com.mintegral.msdk.preload.listener.PreloadListenerWrapper;
import com.mintegral.msdk.setting.AppSetting;
import com.mintegral.msdk.setting.SettingManager;
import com.mintegral.msdk.setting.SettingRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallPreloader {
    static final String logTag = "WallPreloader";
    private static WallPreloader instance;
    /**
     * Main-looper handler: WallRequester is built inside runnables posted here, so its Handler,
     * its timeout and its send step all run on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private WallPreloader() {

    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static WallPreloader getInstance() {
        if (instance == null) {
            synchronized (WallPreloader.class) {
                if (instance == null) {
                    instance = new WallPreloader();
                }
            }
        }
        return instance;
    }

    /**
     * Reads "unit_id" (required, a non-empty String), "catetory" (optional, a numeric String) and
     * "preload_result_listener" (optional PreloadListener). Any exception, such as a bad cast or
     * an unparsable category, lands in the outer catch and is only logged, so the listener is not
     * told in that case.
     */
    public final void preload(Map<String, Object> preloadInfo) {
        try {
            if(!preloadInfo.containsKey("unit_id")){
                LogUtil.d(logTag, "preload error,make sure you have unitid");
                return;
            }
            final String unitId = (String) preloadInfo.get("unit_id");
            if (TextUtils.isEmpty(unitId)) {
                LogUtil.d(logTag, "preload error,make sure you have correct unitid");
                return;
            }
            int category = 0;
            // A category of 0 means any tab may report. With "catetory" = "5", only the tab whose
            // category is 5 notifies the listener.
            if (preloadInfo.containsKey("catetory") && preloadInfo.get("catetory") != null) {
                category = Integer.parseInt((String) preloadInfo.get("catetory"));
            }
            final PreloadListenerWrapper listenerWrapper;
            if (preloadInfo.containsKey("preload_result_listener") && preloadInfo.get("preload_result_listener") != null) {
                PreloadListener listener = (PreloadListener) preloadInfo.get("preload_result_listener");
                listenerWrapper = new PreloadListenerWrapper(listener);
            } else {
                listenerWrapper = null;
            }

            // The settings request starts only when all three checks pass, and it is not awaited,
            // so the app setting read further down may still be the earlier one.
            if (SettingManager.getInstance() != null
                    && SettingManager.getInstance().checkAppSetting(SdkController.getInstance().getAppId())
                    && SettingManager.getInstance().checkSettingUpdate(SdkController.getInstance().getAppId(), 1, null)) {
                new SettingRequester().requestSetting(SdkController.getInstance().getContext(),
                        SdkController.getInstance().getAppId(), SdkController.getInstance().getAppKey());
            }

            // Style request errors are swallowed, so the preload carries on with whatever style
            // WallStyleManager already holds.
            try {
                WallStyleLoader styleLoader = new WallStyleLoader(SdkController.getInstance().getContext());
                styleLoader.requestStyles(SdkController.getInstance().getAppId(), SdkController.getInstance().getAppKey(), unitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            WallSetting wallSetting = WallStyleManager.getInstance().loadStyle(SdkController.getInstance().getAppId(), unitId);
            // With no tabs nothing is preloaded and the listener is never called.
            if (wallSetting.getTabs() != null && wallSetting.getTabs().size() > 0) {
                List<TabInfo> tabs = wallSetting.getTabs();
                final String appId = SdkController.getInstance().getAppId();
                AppSetting appSetting = SettingManager.getInstance().getAppSetting(appId);
                if (appSetting == null) {
                    appSetting = SettingManager.getInstance().getDefaultAppSetting();
                }
                final int wallImpWhenPro = appSetting.getWallImpWhenPro();
                final int isPreload = appSetting.getPreloadWall();
                // Only the first tab's native campaign info is used for the native preload.
                NativeCampaignInfo nativeCampaignInfo = tabs.get(0).getNativeCampaignInfo();
                String nativeUnitId = "";
                String facebookPlacementId = "";
                if (nativeCampaignInfo != null) {
                    nativeUnitId = nativeCampaignInfo.getUnitId();
                    facebookPlacementId = nativeCampaignInfo.getFacebookPlacementId();
                }
                // Decision table. wallImpWhenPro 1 always preloads the wall. A value of 0 preloads
                // the wall only when isPreload is 1. Any other value first preloads one native ad
                // for nativeUnitId, if set, and then preloads the wall only when isPreload is 1.
                // For example, 2 with isPreload 0 runs the native preload and returns.
                if (wallImpWhenPro != 1 && wallImpWhenPro != 0) {//预请求native
                    if (!TextUtils.isEmpty(nativeUnitId)) {
                        try {
                            // Class.forName throws when that class is not on the classpath, so the
                            // catch logs and skips the native preload without stopping the wall
                            // preload.
                            Class.forName("com.mintegral.msdk.mtgnative.c.b");
                            MIntegralSDK integralSDK = MIntegralSDKFactory.getMIntegralSDK();
                            Map<String, Object> preloadMap = new HashMap<String, Object>();
                            preloadMap.put("layout_type", 0);
                            preloadMap.put("unit_id", nativeUnitId);
                            preloadMap.put("facebook_placementid", facebookPlacementId);
                            preloadMap.put("ad_num", 1);
                            integralSDK.preload(preloadMap);
                        } catch (Exception e) {
                            LogUtil.d(logTag, "please make sure that mintegral_native.jar in the project");
                        }
                    }
                    if (isPreload != 1) {//不需要预请求appwall
                        return;
                    }
                }
                if (wallImpWhenPro == 0 && isPreload != 1) {//不需要预加载appwall
                    return;
                }

                // The first matching tab gets notify = true and sets category to -1, so later
                // tabs, whose categories differ from -1 and 0, do not notify. With category 0 and
                // tabs [3, 7], tab 3 notifies and tab 7 does not. With category 9 and no tab of
                // category 9, no tab notifies and the listener is never called.
                for (int i = 0; i < tabs.size(); i++) {
                    final TabInfo tabInfo = tabs.get(i);
                    // 第一组 offset 为 0，其余为 2
                    int offset = i > 0 ? 2 : 0;
                    boolean notify;
                    if (category != tabInfo.getCategory() && category != 0) {
                        notify = false;
                    } else {
                        notify = true;
                        category = -1;
                    }
                    new Thread(new PreloadTask(this, tabInfo.getCategory(), unitId, notify, listenerWrapper, tabInfo, offset)).start();
                }

            }

        } catch (Exception e) {
            LogUtil.d(logTag, "preload wall error");
        }
    }

    /**
     * The isNotified flag on the wrapper makes the first call win; any later success or failure
     * for the same wrapper is dropped.
     */
    public final void notifyResult(boolean success, PreloadListenerWrapper listener, String failedMsg) {
        if (success) {
            if (listener != null && !listener.isNotified()) {
                listener.setNotified(true);
                listener.onPreloadSucceed();
            }
        } else {
            if (listener != null && !listener.isNotified()) {
                listener.setNotified(true);
                listener.onPreloadFaild(failedMsg);
            }
        }
    }

    /**
     * Runs on its own thread per tab and checks the local cache before any request is made.
     */
    final class PreloadTask implements Runnable {
        final WallPreloader preloader;
        final int category;
        final String unitId;
        final boolean notifyListener;
        final PreloadListenerWrapper listener;
        final TabInfo tabInfo;
        final int offset;

        PreloadTask(WallPreloader preloader, int category, String unitId, boolean notifyListener, PreloadListenerWrapper listener, TabInfo tabInfo, int offset) {
            this.preloader = preloader;
            this.category = category;
            this.unitId = unitId;
            this.notifyListener = notifyListener;
            this.listener = listener;
            this.tabInfo = tabInfo;
            this.offset = offset;
        }

        @Override
        public final void run() {
            boolean needLoad = false;
            CampaignDao campaignDao = CampaignDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext()));
            // Expired rows are cleared before counting, so stale campaigns do not count as cached.
            campaignDao.clearExpired();
            if (CampaignDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext())).countCampaigns(category, unitId) <= 0) {
                needLoad = true;
            }
            // When campaigns are already stored, a notifying task reports success at once and
            // sends no request.
            if (notifyListener && !needLoad) {
                preloader.notifyResult(true, listener, null);
            }
            if (!needLoad) {
                return;
            }

            // The request is posted to the main looper instead of being sent from this plain
            // thread, so WallRequester's constructor finds a looper that is running.
            preloader.mainHandler.post(new WallRequestTask(this));
        }

        final class WallRequestTask implements Runnable {
            final PreloadTask preloadTask;

            WallRequestTask(PreloadTask preloadTask) {
                this.preloadTask = preloadTask;
            }

            @Override
            public final void run() {
                final WallRequester requester = new WallRequester(SdkController.getInstance().getContext());
                WallResultCallback callback = new WallResultCallback(this);
                callback.unitId = preloadTask.unitId;
                // When the tab's adNum is 0 or less, no request is sent, and a notifying task then
                // never reports.
                if (preloadTask.tabInfo.getAdNum() > 0) {
                    requester.loadWallAds(preloadTask.category, preloadTask.unitId, preloadTask.offset, null, preloadTask.tabInfo, callback, "1");
                }
            }

            final class WallResultCallback extends WallAdResponseHandler {
                final WallRequestTask requestTask;

                WallResultCallback(WallRequestTask requestTask) {
                    this.requestTask = requestTask;
                }

                @Override
                public final void onLoadFailed(int requestType, String errorMsg) {
                    LogUtil.d(logTag, "preload wall failed");
                    if (requestTask.preloadTask.notifyListener) {
                        requestTask.preloadTask.preloader.notifyResult(false, requestTask.preloadTask.listener, errorMsg);
                    }
                }

                @Override
                public final void onLoadSucceed(List<ResponseFrame> resultList, CampaignUnit unit) {
                    if (requestTask.preloadTask.notifyListener) {
                        requestTask.preloadTask.preloader.notifyResult(true, requestTask.preloadTask.listener, null);
                    }
                    // 处理数据（解析、入库）
                    Thread thread = new Thread(new AdsProcessTask(this, unit));

                    // When PRELOAD_RESULT_IN_SUBTHREAD is false, thread.run() runs the task
                    // synchronously on the callback's thread and no new thread starts; otherwise
                    // start() runs it on a new thread.
                    if (!MIntegralConstans.PRELOAD_RESULT_IN_SUBTHREAD) {
                        thread.run();
                    } else {
                        thread.start();
                    }
                }

                final class AdsProcessTask implements Runnable {
                    final WallResultCallback resultCallback;
                    final CampaignUnit campaignUnit;

                    AdsProcessTask(WallResultCallback resultCallback, CampaignUnit campaignUnit) {
                        this.resultCallback = resultCallback;
                        this.campaignUnit = campaignUnit;
                    }

                    @Override
                    public final void run() {
                        boolean preparedLooper = false;
                        // A looper is prepared only on a fresh subthread that lacks one, so code
                        // in this task that needs a looper on the current thread can run there.
                        if (MIntegralConstans.PRELOAD_RESULT_IN_SUBTHREAD && Looper.myLooper() == null) {
                            Looper.prepare();
                            preparedLooper = true;
                        }
                        if (campaignUnit != null && campaignUnit.getAds() != null && campaignUnit.getAds().size() > 0) {
                            List<CampaignEx> ads = campaignUnit.getAds();
                            CommonUtil.prepareCampaigns(ads);
                            for (CampaignEx ad : ads) {
                                // Each ad is tagged with the category requested for this tab,
                                // which is the category that countCampaigns checks later.
                                ad.setTab(requestTask.preloadTask.category);
                            }
                            boolean shouldRefresh = false;
                            List<CampaignEx> campaigns = new ArrayList<CampaignEx>();
                            // 初始化点击
                            new ClickController(SdkController.getInstance().getContext(), resultCallback.unitId);
                            for (CampaignEx ad : ads) {
                                boolean isInstall = CommonUtil.isAppInstalled(SdkController.getInstance().getContext(), ad.getPackageName());
                                // The installed check runs for every ad, even after the list is
                                // full. Installed ads are added to SdkController's installed list,
                                // and shouldRefresh is set only when that list exists.
                                if (isInstall && SdkController.getInstalledApps() != null) {
                                    shouldRefresh = true;
                                    InstalledApp installedApp = new InstalledApp(ad.getId(), ad.getPackageName());
                                    SdkController.getInstalledApps().add(installedApp);
                                }
                                // The stored list is capped at the tab's total number. Ads with
                                // offer type 99 are dropped. An installed app is kept only when
                                // getWtick() is 1 or one of the two CommonUtil checks allows it.
                                // With a total of 10 and 15 eligible ads, the first 10 are stored.
                                if (campaigns.size() < requestTask.preloadTask.tabInfo.getTotalNum()) {
                                    if (ad.getOfferType() == 99) { // 跳过 offer type 99
                                    } else if (!isInstall || ad.getWtick() == 1 || CommonUtil.isRetargetOffer(ad)
                                            || CommonUtil.isInstalledOfferAllowed(ad)) {
                                        campaigns.add(ad);
                                    }
                                }
                            }

                            // 入库
                            CampaignDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext())).insertCampaigns(campaigns, resultCallback.unitId);
                            if (shouldRefresh) {
                                // 有已安装的广告时通知控制器
                                SdkController.getInstance().refreshInstalledApps();
                            }
                        }
                        // The looper is quit only when this task prepared it, so a looper the
                        // thread already owned is left alone.
                        if (Looper.myLooper() != null && preparedLooper) {
                            Looper.myLooper().quitSafely();//run what is already posted, then end the thread
                            Looper.loop();
                        }
                    }
                }
            }
        }
    }
}
