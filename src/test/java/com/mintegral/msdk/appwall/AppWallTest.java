/*
 * Tests the app wall's style loading, preloading, ad requests and view recycling against AdServer,
 * which the tests load with canned JSON per URL and query for the parameters each request sent.
 * Style tests serve a two-tab layout and wait for it to reach the key-value cache, which the style
 * manager and preloader then read. Work finishes on background threads and main-looper callbacks,
 * so checks go through a polling helper that also idles the looper.
 */
package com.mintegral.msdk.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.appwall.loader.WallStyleLoader;
import com.mintegral.msdk.appwall.model.TabInfo;
import com.mintegral.msdk.appwall.preload.WallPreloader;
import com.mintegral.msdk.appwall.preload.WallRequester;
import com.mintegral.msdk.appwall.request.wall.WallAdResponseHandler;
import com.mintegral.msdk.appwall.style.WallStyleManager;
import com.mintegral.msdk.appwall.view.ViewRecycler;
import com.mintegral.msdk.base.common.net.AdServer;
import com.mintegral.msdk.base.common.net.params.RequestParams;
import com.mintegral.msdk.base.common.net.response.ResponseFrame;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.CampaignDao;
import com.mintegral.msdk.base.db.cache.KeyValueStore;
import com.mintegral.msdk.base.entity.CampaignUnit;
import com.mintegral.msdk.base.utils.CommonMD5;
import com.mintegral.msdk.out.PreloadListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startSdk() {
        // Clears answers and recorded requests left by earlier tests, then initializes with the
        // app id and key whose concatenation the signature checks expect.
        AdServer.clear();
        SdkController.getInstance().init(context, "app1", "key1");
    }

    /**
     * Tries up to 500 times, about 5 seconds, idling the main looper each round so posted
     * callbacks run, and fails if the condition still does not hold.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Single quotes become double quotes so JSON can be written inline; values therefore cannot
     * contain an apostrophe.
     */
    static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    /**
     * Serves a two-tab style for the unit, requests it and waits for the cache entry keyed by app
     * and unit; tabs A and B carry category 1 and 2, ad_num 3 and 2, tnum 2 and 5.
     */
    void serveStyle(String unitId) throws Exception {
        AdServer.put(WallConfig.url, json("{'style_list':[{'unit_id':'" + unitId + "','tabs':["
                + "{'name':'A','category':1,'ad_num':3,'tnum':2},{'name':'B','category':2,'ad_num':2,'tnum':5}]}]}"));
        new WallStyleLoader(context).requestStyles("app1", "key1", unitId);
        waitUntil(() -> KeyValueStore.getInstance().getString("wall_style_app1_" + unitId) != null);
    }

    @Test
    public void styleLoaderCachesServedStylesAndKeepsTheCacheOnError() throws Exception {
        serveStyle("u1");
        assertEquals(1, AdServer.requests(WallConfig.url).size());
        RequestParams sent = AdServer.requests(WallConfig.url).get(0);
        // The signature is the MD5 of the app id followed by the key.
        assertEquals(CommonMD5.getMD5("app1key1"), sent.get("sign"));
        String cached = KeyValueStore.getInstance().getString("wall_style_app1_u1");

        // With no answer served, the second request still goes out, and the cached style must stay
        // unchanged.
        AdServer.clear();
        new WallStyleLoader(context).requestStyles("app1", "key1", "u1");
        waitUntil(() -> AdServer.requests(WallConfig.url).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cached, KeyValueStore.getInstance().getString("wall_style_app1_u1"));
    }

    @Test
    public void styleManagerParsesTheCachedStyleOrFallsBackToTheDefault() throws Exception {
        serveStyle("u2");
        List<TabInfo> tabs = WallStyleManager.getInstance().loadStyle("app1", "u2").getTabs();
        assertEquals(2, tabs.size());
        assertEquals("B", tabs.get(1).getTabName());
        assertEquals(3, tabs.get(0).getAdNum());
        assertEquals(5, tabs.get(1).getTotalNum());

        // An unknown unit yields the default style of three tabs, and an unparsable cache entry
        // falls back to a default whose first tab is Featured with no ads.
        assertEquals(3, WallStyleManager.getInstance().loadStyle("app1", "none").getTabs().size());
        KeyValueStore.getInstance().putString("wall_style_app1_bad", "{not json");
        TabInfo featured = WallStyleManager.getInstance().loadStyle("app1", "bad").getTabs().get(0);
        assertEquals("Featured", featured.getTabName());
        assertEquals(0, featured.getAdNum());
    }

    /**
     * Records callbacks in order, ok for success and the message for failure, so one list
     * comparison checks both kind and count.
     */
    static class Listener implements PreloadListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onPreloadSucceed() { calls.add("ok"); }
        @Override public void onPreloadFaild(String message) { calls.add(message); }
    }

    /**
     * Builds the parameter map the preloader reads: the unit id and the listener under their
     * expected keys.
     */
    static Map<String, Object> preloadInfo(String unitId, PreloadListener listener) {
        Map<String, Object> info = new HashMap<>();
        info.put("unit_id", unitId);
        info.put("preload_result_listener", listener);
        return info;
    }

    @Test
    public void preloaderRequestsEachTabAndStoresItsCampaigns() throws Exception {
        serveStyle("u3");
        // Both tab requests get the same four ads, two with an offer_type and two without.
        AdServer.put(WallConfig.REQUEST_URL, json("{'ads':[{'id':'1','package_name':'p.one','offer_type':1},"
                + "{'id':'2','package_name':'p.two','offer_type':99},{'id':'3','package_name':'p.three'},"
                + "{'id':'4','package_name':'p.four'}]}"));
        Listener listener = new Listener();
        WallPreloader.getInstance().preload(preloadInfo("u3", listener));
        CampaignDao campaigns = CampaignDao.getInstance(null);
        // From that same answer, category 2 must end with three stored campaigns and category 1
        // with two.
        waitUntil(() -> campaigns.countCampaigns(2, "u3") == 3);
        assertEquals(2, campaigns.countCampaigns(1, "u3"));
        assertEquals(List.of("ok"), listener.calls);
        List<RequestParams> sent = AdServer.requests(WallConfig.REQUEST_URL);
        assertEquals(2, sent.size());
        for (RequestParams params : sent) {
            assertEquals(CommonMD5.getMD5("app1key1"), params.get("sign"));
            String tab = params.get("category");
            // Tab 1 must start at offset 0 and tab 2 at offset 2, each sending its own tnum of 2
            // and 5.
            assertEquals(tab.equals("1") ? "0" : "2", params.get("offset"));
            assertEquals(tab.equals("1") ? "2" : "5", params.get("tnum"));
        }

        serveStyle("u4");
        // Clearing after the style is cached leaves the ad URL with no answer, so the single
        // failure message must name that URL.
        AdServer.clear();
        Listener failed = new Listener();
        WallPreloader.getInstance().preload(preloadInfo("u4", failed));
        waitUntil(() -> !failed.calls.isEmpty());
        assertEquals(List.of("no answer at " + WallConfig.REQUEST_URL), failed.calls);

        AdServer.clear();
        Listener none = new Listener();
        // An empty unit id and a map with no unit must send no style request and call no listener.
        WallPreloader.getInstance().preload(preloadInfo("", none));
        WallPreloader.getInstance().preload(new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdServer.requests(WallConfig.url).isEmpty());
        assertTrue(none.calls.isEmpty());
    }

    @Test
    public void resultsHandledOnAWorkerThreadLeaveNoThreadRunning() throws Exception {
        serveStyle("u6");
        AdServer.put(WallConfig.REQUEST_URL, json("{'ads':[{'id':'6','package_name':'p.six'}]}"));
        // The flag is static and shared by every test, so the finally block must restore it.
        MIntegralConstans.PRELOAD_RESULT_IN_SUBTHREAD = true;
        try {
            WallPreloader.getInstance().preload(preloadInfo("u6", new Listener()));
            CampaignDao campaigns = CampaignDao.getInstance(null);
            waitUntil(() -> campaigns.countCampaigns(1, "u6") == 1 && campaigns.countCampaigns(2, "u6") == 1);
            // Scans every live thread's stack until none is inside a class ending in
            // AdsProcessTask, that is, until the result handling has ended.
            waitUntil(() -> {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().endsWith("AdsProcessTask")) return false;
                    }
                }
                return true;
            });
        } finally {
            MIntegralConstans.PRELOAD_RESULT_IN_SUBTHREAD = false;
        }
    }

    @Test
    public void requesterHandsTheAdSourceAnswerToItsHandler() throws Exception {
        AdServer.put(WallConfig.REQUEST_URL, json("{'ads':[{'id':'9','package_name':'p.nine','wtick':1}]}"));
        List<CampaignUnit> units = new ArrayList<>();
        // Ad source 7 must go out as the string 7, and the handler must get the parsed unit whose
        // first ad has package p.nine.
        new WallRequester(context).loadAdSource("u5", 7, new WallAdResponseHandler() {
            @Override public void onLoadFailed(int requestType, String errorMsg) { }
            @Override public void onLoadSucceed(List<ResponseFrame> resultList, CampaignUnit unit) { units.add(unit); }
        });
        waitUntil(() -> !units.isEmpty());
        assertEquals("p.nine", units.get(0).getAds().get(0).getPackageName());
        assertEquals("7", AdServer.requests(WallConfig.REQUEST_URL).get(0).get("ad_source_id"));
    }

    @Test
    public void recyclerClearsDrawablesAndHidesTheTree() {
        FrameLayout root = new FrameLayout(context);
        FrameLayout inner = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setImageDrawable(new ColorDrawable(0xFFFF0000));
        TextView text = new TextView(context);
        text.setBackground(new ColorDrawable(0xFF00FF00));
        inner.addView(text);
        root.addView(image);
        root.addView(inner);
        // Recycling walks the whole tree: image drawables and view backgrounds are cleared, and
        // every view, root included, becomes GONE.
        ViewRecycler.recycle(root);
        assertNull(image.getDrawable());
        assertNull(text.getBackground());
        for (View view : new View[]{root, inner, image, text}) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }
}
