/*
 * Hosts the app's two-page screen, with recording on page 0 and the recording list on page 1, and
 * relays both pages' actions to an AudioService that is started and bound here. onCreate applies
 * the saved theme, sets up the toolbar and checks runtime permissions, then builds the pager and
 * binds the service; when ads are enabled it also prepares exit, app wall, interstitial and popup
 * ads. Pages register their list and effect controllers through the setters, and these reach the
 * service whether they arrive before or after the binding completes. The action bar title follows
 * whatever the service is recording or playing.
 */
package com.quasavia.voicerecording.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.adapters.MainPagerAdapter;
import com.quasavia.voicerecording.models.RecordingItem;
import com.quasavia.voicerecording.interfaces.EffectController;
import com.quasavia.voicerecording.interfaces.PlaybackListener;
import com.quasavia.voicerecording.interfaces.RecordListController;
import com.quasavia.voicerecording.interfaces.RecordingControlListener;
import com.quasavia.voicerecording.helpers.AdConfig;
import com.quasavia.voicerecording.helpers.AppState;
import com.quasavia.voicerecording.helpers.PreferencesManager;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.ui.dialogs.AdLoader;
import com.quasavia.voicerecording.ui.dialogs.RatingDialog;
import com.quasavia.voicerecording.ui.dialogs.VipDialog;
import com.cody.supads.activity.StartActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Serves as the recording and playback listener for its pages, so most callbacks forward directly
 * to audioService and then refresh the action bar title.
 */
public class MainActivity extends AppCompatActivity implements RecordingControlListener, PlaybackListener {

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * settingsRequestCode is matched in onActivityResult for the settings screen, and
     * permissionRequestCode is matched in onRequestPermissionsResult.
     */
    private final int settingsRequestCode = 3, permissionRequestCode = 2;
    /**
     * Checked one at a time in checkPermissionsAndSetup, but requested all together whenever any
     * one of them is denied.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.BROADCAST_STICKY,
            "android.permission.BLUETOOTH",
    };
    /**
     * Resource id of the theme applied in onCreate; onResume compares it with the stored
     * preference to detect a theme change.
     */
    int theme;

    /**
     * Kept here so it can be handed to the service once binding finishes, if the page registers it
     * first.
     */
    private EffectController effectController;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; getAudioService
     * returns it as is.
     */
    private AudioService audioService;
    private ServiceConnection audioConnection;
    private boolean serviceBound = false;
    /**
     * Set when the launch intent's action is "go_to_list"; setupViewPager then opens page 1
     * instead of page 0.
     */
    private boolean openToList = false;
    /**
     * Assigned in onCreateOptionsMenu; the tab listener shows the effect item on page 0 and the
     * sort item on page 1.
     */
    private MenuItem effectMenuItem;
    private MenuItem sortMenuItem;
    private com.android.library.admatrix.interstitial.InterstitialAd interstitialAd;
    private com.android.library.admatrix.appwall.AppWall appWall;
    /**
     * Shown or hidden by the app wall's load result, and hidden outright when ads are disabled.
     */
    private MenuItem adMenuItem;
    private com.android.library.admatrix.ui.ExitAdDialog exitAdDialog;
    private com.android.library.admatrix.ui.PopupAdDialog popupAd;

    private RecordListController recordListController;
    private MainPagerAdapter pagerAdapter;

    /**
     * Each call replaces audioConnection with a new instance, and setupViewPager makes that call
     * on every run.
     */
    private void initServiceConnection() {
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to AudioService, cast the IBinder and get the AudioService instance
                AudioService.AudioServiceBinder binder = (AudioService.AudioServiceBinder) service;
                audioService = binder.getService();

                // The pages may have registered their controllers before the binding finished, so
                // they are passed on here; the setters handle the opposite order.
                if (recordListController != null)
                    audioService.setRecordListController(recordListController);

                if (effectController != null)
                    audioService.setEffectController(effectController);

                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                audioService = null;
                serviceBound = false;
            }
        };
    }

    /**
     * Can run more than once, because checkPermissionsAndSetup always calls it and a full grant in
     * onRequestPermissionsResult calls it again, each time building a new adapter and adding
     * another tab listener.
     */
    private void setupViewPager() {
        initServiceConnection();
        // Starts the service as well as binding it, so by standard Android behaviour it keeps
        // running after the unbind in onDestroy until it is stopped.
        if (audioService == null) {
            Intent audioServiceIntent = new Intent(getApplicationContext(), AudioService.class);
            startService(audioServiceIntent);
            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        viewPager = findViewById(R.id.main_view_pager);
        tabLayout = findViewById(R.id.main_tab_layout);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(pagerAdapter);
        // Posted to the tab layout's queue, so the tabs are linked to the pager after the current
        // setup pass.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabItem) {

                switch (tabItem.getPosition()) {
                    case 0:
                        effectMenuItem.setVisible(true);
                        sortMenuItem.setVisible(false);
                        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                        // On the recording page, the title shows the service's current recording
                        // name while its recorder is recording, and the app name otherwise.
                        if (audioService != null && audioService.getRecorder() != null
                                && audioService.getRecorder().isRecording())
                            getSupportActionBar().setTitle(audioService.recordingName);
                        else
                            getSupportActionBar().setTitle(getString(R.string.app_name));
                        break;
                    case 1:
                        effectMenuItem.setVisible(false);
                        sortMenuItem.setVisible(true);
                        // On the list page, the title shows the current recording's name while the
                        // service holds a media player.
                        if (audioService != null && audioService.getMediaPlayer() != null)
                            getSupportActionBar().setTitle(audioService.currentRecording.getName());
                        else
                            getSupportActionBar().setTitle(getString(R.string.app_name));
                        break;
                }

                // Hides the soft keyboard on every tab change. A throwaway View stands in when
                // nothing has focus so there is still a window token to pass, and any exception is
                // only printed.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View currentFocusedView = getCurrentFocus();
                    if (currentFocusedView == null) {
                        currentFocusedView = new View(MainActivity.this);
                    }
                    inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setCurrentItem(openToList ? 1 : 0);
    }

    /**
     * Back presses show this dialog. Cancel only dismisses it, while exit dismisses it and
     * finishes the activity.
     */
    private void setupExitAd() {
        exitAdDialog = new com.android.library.admatrix.ui.ExitAdDialog(this);
        exitAdDialog.setAdUnit(com.android.library.admatrix.AdUnits.create(AdConfig.resolve(AdConfig.EXIT_AD_ID)));
        exitAdDialog.setExitListener(new com.android.library.admatrix.ui.ExitAdDialog.ExitListener() {
            @Override
            public void onCancel() {
                exitAdDialog.dismiss();
            }

            @Override
            public void onExit() {
                exitAdDialog.dismiss();
                finish();
            }
        });
        exitAdDialog.loadAd();
    }

    /**
     * The listener checks adMenuItem for null because the load result can arrive before
     * onCreateOptionsMenu has assigned it.
     */
    private void setupAppWall() {
        appWall = new com.android.library.admatrix.appwall.AppWall(this);
        appWall.setAdUnit(com.android.library.admatrix.AdUnits.createAppWall(AdConfig.resolve(AdConfig.APP_WALL_ID)));
        appWall.setAdListener(new com.android.library.admatrix.AdListener() {
            @Override
            public void onAdFailed() {
                if (adMenuItem != null)
                    adMenuItem.setVisible(false);
            }

            @Override
            public void onAdLoaded() {
                if (adMenuItem != null)
                    adMenuItem.setVisible(true);
            }
        });

        appWall.getStyle()
                .setStatusBarColor(R.color.ad_matrix_app_wall_default_status_bar_color)
                .setNavigationBarColor(R.color.ad_matrix_app_wall_default_navigation_bar_color)
                .setTitle(R.string.ad_matrix_market)
                .setTitleColor(R.color.ad_matrix_app_wall_default_title_color)
                .setTitleBackgroundColor(R.color.ad_matrix_app_wall_default_title_background_color)
                .setTabBackgroundColor(R.color.ad_matrix_app_wall_default_tab_background_color)
                .setTabIndicatorColor(R.color.ad_matrix_app_wall_default_tab_indicator_line_color)
                .setTabSelectedTextColor(R.color.ad_matrix_app_wall_default_tab_selected_text_color)
                .setTabUnselectedTextColor(R.color.ad_matrix_app_wall_default_tab_unselected_text_color)
                .setBackgroundColor(R.color.ad_matrix_app_wall_default_main_background_color)
                .setButtonBackground(R.drawable.ad_matrix_app_wall_default_button_selector);
        appWall.load();
    }

    private void setupInterstitialAd() {
        interstitialAd = new com.android.library.admatrix.interstitial.InterstitialAd(this);
        interstitialAd.setAdUnit(com.android.library.admatrix.AdUnits.create(AdConfig.resolve(AdConfig.INTERSTITIAL_ID)));
        // With auto load on, the ad library handles later loads itself; this class only checks
        // isLoaded before calling show.
        interstitialAd.setAutoLoad(true);
        interstitialAd.load();
    }

    private void setupPopupAd() {
        popupAd = new com.android.library.admatrix.ui.PopupAdDialog(this);
        popupAd.load();
    }

    /**
     * Selects the newly added recording in the service and puts its name in the title.
     */
    @Override
    public void onRecordingAdded(RecordingItem item) {
        audioService.selectRecording(item);
        getSupportActionBar().setTitle(item.getName());
    }

    /**
     * Reloads the list as soon as a controller registers and forwards it to the service if already
     * bound; passing null only clears the field.
     */
    public void setRecordListController(RecordListController recordListController) {
        this.recordListController = recordListController;
        if (recordListController != null) {
            recordListController.reloadRecords();
            if (audioService != null)
                audioService.setRecordListController(this.recordListController);
        }
    }

    public void setEffectController(EffectController effectController) {
        this.effectController = effectController;
        if (audioService != null && effectController != null)
            audioService.setEffectController(this.effectController);
    }

    /**
     * Stores the name in the service first, then reads it back from the service for the title.
     */
    public void updateTitle(String title) {
        getAudioService().setRecordingName(title);
        getSupportActionBar().setTitle(audioService.recordingName);
    }

    @Override
    public void seekTo(int position) {
        audioService.seekTo(position);
    }

    void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    /**
     * The single-choice list preselects the stored sort type. Picking an item stores it, then
     * dismisses and reopens the dialog so the button labels, looked up by that index in
     * sort_positive and sort_negative, match the new type. For example, picking index 2 stores 2,
     * and the new dialog's buttons read sort_positive[2] and sort_negative[2], so both arrays need
     * an entry for every index of sort_array.
     */
    void showSortDialog() {
        final int selected = PreferencesManager.getInstance(this).getSortType();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setSingleChoiceItems(R.array.sort_array, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferencesManager.getInstance(MainActivity.this).setSortType(which);
                dialog.dismiss();
                showSortDialog();
            }
        })
                .setPositiveButton(getResources().getStringArray(R.array.sort_positive)[selected],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //positive
                                PreferencesManager.getInstance(MainActivity.this).setSortDescending(false);
                                if (recordListController != null)
                                    recordListController.sortRecords();
                            }
                        }
                )
                .setNegativeButton(getResources().getStringArray(R.array.sort_negative)[selected],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //negative
                                PreferencesManager.getInstance(MainActivity.this).setSortDescending(true);
                                if (recordListController != null)
                                    recordListController.sortRecords();
                            }
                        }
                );
        builder.create().show();
    }

    /**
     * Runtime checks apply only on API 23 and above. The loop stops at the first denied
     * permission, which triggers a toast and a request for the whole list. setupViewPager runs in
     * every case, without waiting for the user's answer.
     */
    void checkPermissionsAndSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Starts as denied, so an empty permission list would still request.
            int permissionCheck = PackageManager.PERMISSION_DENIED;
            for (String per : permissions) {
                permissionCheck = checkSelfPermission(per);
                if (permissionCheck == PackageManager.PERMISSION_DENIED)
                    break;
            }

            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "请授予软件请求的权限，否则功能无法正常使用", Toast.LENGTH_SHORT).show();
                requestPermissions(permissions, permissionRequestCode);
            }
        }
        setupViewPager();
    }

    @Override
    public void togglePlayback() {
        // Does anything only when the service has a media player: it pauses if playing and resumes
        // otherwise, then titles the bar with the current recording.
        if (audioService.getMediaPlayer() != null) {
            if (audioService.getMediaPlayer().isPlaying())
                audioService.pausePlayback();
            else
                audioService.resumePlayback();
            getSupportActionBar().setTitle(audioService.currentRecording.getName());
        }

    }

    @Override
    public void stopPlayback() {
        // Pauses before stopping, then resets the title, and again only when a media player
        // exists.
        if (audioService.getMediaPlayer() != null) {
            audioService.pausePlayback();
            audioService.stopPlayback();
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
    }

    @Override
    public void pauseRecording() {
        audioService.pauseRecording();
    }

    @Override
    public void resumeRecording() {
        audioService.resumeRecording();
    }

    @Override
    public void stopRecording() {
        audioService.stopRecording();
    }

    @Override
    public void saveRecording() {
        audioService.saveRecording();
    }

    /**
     * These two go through getAudioService, which gives the same field the other callbacks use
     * directly.
     */
    public void cancelRecording() {
        getAudioService().cancelRecording();
    }

    public void discardRecording() {
        getAudioService().discardRecording();
    }

    /**
     * Clears the service's recording flag and resets the title, then does at most one thing: show
     * the VIP dialog, show the rating dialog, or, only when the pager is on page 0, move to the
     * list page. If an interstitial is loaded the move waits until it closes; otherwise it happens
     * at once. When a dialog is shown the pager stays on its current page.
     */
    public void openRecordingList() {
        getAudioService().setRecording(false);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        if (PreferencesManager.getInstance(this).shouldShowVipDialog())
            new VipDialog(this).show();
        else if (PreferencesManager.getInstance(this).shouldShowRatingDialog(this))
            RatingDialog.showDialog(this);
        else if (viewPager.getCurrentItem() == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new com.android.library.admatrix.AdListener() {
                    @Override
                    public void onAdClosed() {
                        viewPager.setCurrentItem(1, true);
                    }
                });
                interstitialAd.show();
            } else
                viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Marks the service as recording and resets the title to the app name.
     */
    public void onRecordingStarted() {
        getAudioService().setRecording(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings changes can affect which records exist, so the list reloads only when the
        // settings screen returns RESULT_OK.
        if (requestCode == settingsRequestCode && resultCode == Activity.RESULT_OK) {
            //update records
            if (recordListController != null)
                recordListController.reloadRecords();
        }
    }

    @Override
    public void onBackPressed() {
        // Whenever ads were set up the exit dialog takes over back handling, and finishing then
        // happens through its onExit.
        if (exitAdDialog != null) {
            exitAdDialog.show();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        theme = PreferencesManager.getInstance(this).getThemeId();
        setTheme(theme);
        com.android.library.fcm.FcmManager.init(this);
        setContentView(R.layout.activity_main);

        setupToolbar();

        // getAction is checked for null before equals, since a launch intent may carry no action.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("go_to_list"))
            openToList = true;

        checkPermissionsAndSetup();
        // Ad objects are created only when ads are enabled; when they are not, their fields stay
        // null, and the null checks in onBackPressed, onOptionsItemSelected, openRecordingList and
        // onResume fall back to the plain behaviour.
        if (AppState.getInstance().isAdsEnabled()) {
            AdLoader.getInstance().loadAds(this);
            setupExitAd();
            setupAppWall();
            setupInterstitialAd();
            setupPopupAd();
        }
        com.cody.supads.activity.MainActivity.onMainLaunch(this);
        com.cody.supads.activity.MainActivity.setupForVipBanner(this, com.sound.voicerecorder.R.id.vip_banner_main_page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        effectMenuItem = menu.findItem(R.id.main_menu_effect);
        sortMenuItem = menu.findItem(R.id.main_menu_sort);
        adMenuItem = menu.findItem(R.id.main_menu_trigger_ad);

        // When ads are enabled, the ad icon's animation starts one second later if the icon is an
        // AnimationDrawable; otherwise the ad item is hidden.
        if (AppState.getInstance().isAdsEnabled()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Drawable adIcon = adMenuItem.getIcon();
                    if (adIcon instanceof AnimationDrawable)
                        ((AnimationDrawable) adIcon).start();
                }
            }, 1000);
        } else
            adMenuItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if a connection was created, which happens in setupViewPager.
        if (audioConnection != null)
            unbindService(audioConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key reports an exit event before the default key handling runs.
            case KeyEvent.KEYCODE_BACK:
                StartActivity.onEventExit(this);
                break;
        }
        // The default handling goes on for every key, so back still reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_sort:
                showSortDialog();
                return true;
            case R.id.main_menu_effect:
                if (effectController != null)
                    effectController.openEffects();
                return true;
            case R.id.main_menu_setting:
                // Started for a result so onActivityResult can reload records after settings
                // change.
                startActivityForResult(new Intent(this, SettingActivity.class), settingsRequestCode);
                return true;
            case R.id.main_menu_trigger_ad:
                if (appWall != null)
                    appWall.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // An empty result array, as when the request is interrupted, changes nothing.
                if (grantResults.length > 0) {
                    boolean allowed = true;
                    for (int gr : grantResults) {
                        // Check if request is granted or not
                        if (gr == PackageManager.PERMISSION_DENIED) {
                            allowed = false;
                            break;
                        }
                    }

                    // One denied entry is enough to show the dialog. Try again runs the whole
                    // check and pager setup again, and close finishes the activity.
                    if (allowed) {
                        //user granted all permissions we can perform our task.
                        setupViewPager();
                    } else {
                        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(R.string.permission_denied)
                                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                    // Reruns the permission check and pager setup.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        checkPermissionsAndSetup();
                                    }
                                })
                                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                    // Finishes the activity.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        finish();
                                    }
                                }).show();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a theme change the activity finishes and starts a new instance of itself, whose
        // onCreate applies the new theme.
        if (PreferencesManager.getInstance(this).getThemeId() != theme) {
            this.finish();
            startActivity(new Intent(this, this.getClass()));
        } else {
            // Each resume with an unchanged theme adds one to a stored counter, so three resumes
            // store 1, 2 and 3 and the fourth sees 3. It then shows the popup and resets the
            // counter to 0 if the popup is loaded; if not, the counter stays at 3 and the next
            // resume tries again.
            int number = PreferencesManager.getInstance(this).getInt("number_open_popup_ad", 0);
            if (number >= 3) {
                if (popupAd != null && popupAd.isLoaded()) {
                    PreferencesManager.getInstance(this).putInt("number_open_popup_ad", 0);
                    popupAd.show();
                }
            } else
                PreferencesManager.getInstance(this).putInt("number_open_popup_ad", ++number);
        }
    }

    /**
     * Returns null until the service connection is established.
     */
    public AudioService getAudioService() {
        return audioService;
    }
}
