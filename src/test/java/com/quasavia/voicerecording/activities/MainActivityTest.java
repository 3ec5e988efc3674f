/*
 * Exercises the recorder's main screen end to end under Robolectric: tabs and menu, recording and
 * saving, list sorting and playback, settings, volume boost, the ad and rating prompts, permission
 * handling, back-press exit and the time-range picker. Each test builds the real audio service,
 * wires it in as the binding the activity receives, and feeds it a constant microphone signal so
 * saved samples can be checked byte by byte. Activities are driven by clicks followed by
 * main-looper idling, and helpers fill the service's recordings directory with files of chosen
 * size and date.
 */
package com.quasavia.voicerecording.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.helpers.AppState;
import com.quasavia.voicerecording.helpers.PreferencesManager;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.ui.dialogs.TimePickerDialog;
import com.quasavia.voicerecording.ui.dialogs.VolumeBoostDialog;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    AudioService service;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void bindService() {
        // the microphone: a steady 1000 in every sample, read at about the pace of a real one
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // The activity's bindService receives this same service's binder, so tests can read
        // recorder and player state straight from the service.
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
    }

    /**
     * setup runs the activity through create, start and resume, and idling then runs whatever it
     * posted to the main looper.
     */
    void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    File recordings() {
        return AudioService.getRecordingsDir(app);
    }

    /**
     * Writes a zero-filled file of the given size with the given modification time, so sorting by
     * size and date has known inputs.
     */
    File file(String name, int size, long date) throws Exception {
        File file = new File(recordings(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(date);
        return file;
    }

    /**
     * Reads the names the list adapter shows; recordings appear without their extension, so
     * memo.wav lists as memo.
     */
    List<String> listed() {
        ListView list = activity.findViewById(R.id.list_recordings);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * The 300 ms pause lets samples of the constant signal reach the file before stop.
     */
    void record(String name) throws Exception {
        click(R.id.record_start);
        Thread.sleep(300);
        click(R.id.record_stop);
        ((EditText) activity.findViewById(R.id.record_name)).setText(name);
        click(R.id.record_save);
    }

    AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTwoTabsTitleAndMenuItemsByTab() {
        start(new Intent(Intent.ACTION_MAIN));
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Recordings", tabs.getTabAt(1).getText().toString());
        assertEquals("Voice Recorder", title());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.main_menu_effect).isVisible());
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(toolbar.getMenu().findItem(R.id.main_menu_sort).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.main_menu_effect).isVisible());

        // An intent with action go_to_list opens the activity on the list page.
        start(new Intent("go_to_list"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void recordPauseStopNameAndSaveListsTheFileWhileCancelAndDiscardKeepNone() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        click(R.id.record_start);
        assertTrue(service.getRecorder().isRecording());
        click(R.id.record_pause);
        assertTrue(service.getRecorder().isPaused());
        click(R.id.record_pause);
        assertFalse(service.getRecorder().isPaused());
        Thread.sleep(300);
        click(R.id.record_stop);
        ((EditText) activity.findViewById(R.id.record_name)).setText("memo");
        click(R.id.record_save);
        assertEquals(List.of("memo"), listed());
        // A length above the 44-byte WAV header shows audio was written.
        assertTrue(new File(recordings(), "memo.wav").length() > 44);

        click(R.id.record_start);
        click(R.id.record_cancel);
        click(R.id.record_start);
        click(R.id.record_stop);
        click(R.id.record_discard);
        // Cancel and discard both leave only the saved file; a cache file length of 0 covers it
        // being emptied or removed, since File.length returns 0 for a missing file.
        assertEquals(List.of("memo.wav"), Arrays.asList(recordings().list()));
        assertEquals(0, new File(app.getCacheDir(), "recording.wav").length());
    }

    @Test
    public void sortDialogSortsTheListByEachTypeAndDirection() throws Exception {
        // b is largest and oldest, a smallest and newest, c in between, so each sort key gives a
        // different order; the list opens sorted by name ascending.
        file("b.wav", 300, 1000000);
        file("a.wav", 100, 3000000);
        file("c.wav", 200, 2000000);
        start(new Intent("go_to_list"));
        assertEquals(List.of("a", "b", "c"), listed());
        // Types 0, 1 and 2 are name, date and size; with the negative button each comes out
        // descending: names c, b, a; dates a at 3000000, c, b; sizes b at 300, c, a.
        String[][] expected = {{"c", "b", "a"}, {"a", "c", "b"}, {"b", "c", "a"}};
        for (int type = 0; type < 3; type++) {
            shadowOf(activity).clickMenuItem(R.id.main_menu_sort);
            idle();
            latestDialog().getListView().performItemClick(null, type, type);
            idle();
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(Arrays.asList(expected[type]), listed());
        }
        // The dialog keeps the last type, size, and the positive button sorts ascending: a 100, c
        // 200, b 300.
        shadowOf(activity).clickMenuItem(R.id.main_menu_sort);
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("a", "c", "b"), listed());
    }

    @Test
    public void aListedRecordingPlaysPausesSeeksAndStops() throws Exception {
        File file = file("talk.wav", 100, 1000);
        // Registers a 5000 ms duration with no preparation delay for this file, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        start(new Intent("go_to_list"));
        ListView list = activity.findViewById(R.id.list_recordings);
        list.performItemClick(null, 0, 0);
        idle();
        MediaPlayer player = service.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals("talk", title());
        click(R.id.list_play_pause);
        assertFalse(player.isPlaying());
        // The seek goes through the activity and must land on the service's player.
        activity.seekTo(2000);
        idle();
        assertEquals(2000, player.getCurrentPosition());
        click(R.id.list_stop);
        // Stopping releases the player, so the service hands back null, and the title returns to
        // the app name.
        assertNull(service.getMediaPlayer());
        assertEquals("Voice Recorder", title());
    }

    @Test
    public void settingsChangeTheThemeAndTheFormatAndReloadTheList() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity).clickMenuItem(R.id.main_menu_setting);
        // The settings screen is opened for a result; building it from that intent lets its result
        // be fed back to the main activity through receiveResult.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        setting.findViewById(R.id.setting_format_mp3).performClick();
        // Choosing a format sets RESULT_OK at once and stores mp3, so the next recording is saved
        // as .mp3.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals("mp3", PreferencesManager.getInstance(app).getFormat());
        record("song");
        assertTrue(new File(recordings(), "song.mp3").length() > 0);

        // A file added after start must show once the OK result makes the activity reload its
        // list.
        file("other.wav", 10, 1000);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(listed().contains("other"));

        setting.findViewById(R.id.setting_dark_theme).performClick();
        // After the theme change, pausing and resuming makes the activity finish and start itself
        // again, with the dark theme stored.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.style.AppTheme_Dark, PreferencesManager.getInstance(app).getThemeId());
    }

    @Test
    public void effectsMenuStoresTheBoostThatScalesTheRecording() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity).clickMenuItem(R.id.main_menu_effect);
        VolumeBoostDialog dialog = (VolumeBoostDialog) ShadowDialog.getLatestDialog();
        // A progress of 1500 with the switch on must store a boost of 2.0.
        dialog.findViewById(R.id.dialog_boost_switch).performClick();
        ((android.widget.SeekBar) dialog.findViewById(R.id.dialog_boost_seekbar)).setProgress(1500);
        dialog.findViewById(R.id.dialog_boost_ok_button).performClick();
        assertTrue(PreferencesManager.getInstance(app).isVolumeBoostEnabled());
        assertEquals(2.0f, PreferencesManager.getInstance(app).getVolumeBoost(), 1e-6);

        record("loud");
        byte[] wav = Files.readAllBytes(new File(recordings(), "loud.wav").toPath());
        // With boost 2.0 the microphone's constant 1000 is saved as 2000 in the first sample after
        // the 44-byte header.
        assertEquals(2000, ByteBuffer.wrap(wav, 44, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
    }

    @Test
    public void openRecordingListShowsVipThenRatingThenTheInterstitial() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        activity.openRecordingList();
        idle();
        // The first call shows the VIP offer; buying fails here, so the not-bought toast appears
        // and ads stay enabled.
        AlertDialog vip = latestDialog();
        vip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.vip_not_bought), ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.getInstance().isAdsEnabled());

        activity.openRecordingList();
        idle();
        // The second call shows no new dialog and moves straight to the list page.
        assertTrue(ShadowDialog.getLatestDialog() == vip);
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // With three recordings present, the next call shows another dialog; its negative button
        // leaves the pager on the first page, and the call after that moves to the list.
        for (int i = 0; i < 3; i++) file(i + ".wav", 10, 1000);
        activity.openRecordingList();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        activity.openRecordingList();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backExitsThroughTheExitDialogPopupShowsOnTheFourthResumeAndDenialOffersTwoButtons() {
        start(new Intent(Intent.ACTION_MAIN));
        // Three pause and resume cycles after setup make the fourth resume, on which the popup
        // with message Ad appears.
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
            idle();
        }
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A denied record permission under request code 2 brings a dialog whose positive button
        // asks again and whose negative button finishes the activity.
        activity.onRequestPermissionsResult(2, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = latestDialog();
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen: no view holds the keys
        start(new Intent(Intent.ACTION_MAIN));
        // In touch mode the back key reaches the activity; down and up bring the exit dialog, and
        // only its positive button finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Shows the picker for a 125000 ms recording with the given start and end, writing any
     * accepted range into the array; executing pending transactions makes its view available at
     * once.
     */
    TimePickerDialog showTimePicker(int[] range, int startMs, int endMs) {
        TimePickerDialog picker = new TimePickerDialog();
        picker.configure((start, end) -> {
            range[0] = start;
            range[1] = end;
        }, 125000, startMs, endMs);
        picker.show(activity.getFragmentManager(), "time");
        activity.getFragmentManager().executePendingTransactions();
        return picker;
    }

    @Test
    public void timePickerKeepsPickersAndTextsInStepAndHandsOnOnlyAnOrderedRange() {
        start(new Intent(Intent.ACTION_MAIN));
        int[] range = new int[2];
        TimePickerDialog picker = showTimePicker(range, 10000, 60000);
        NumberPicker startMinute = picker.getView().findViewById(R.id.timepick_start_minute_picker);
        NumberPicker startSecond = picker.getView().findViewById(R.id.timepick_start_second_picker);
        NumberPicker endMinute = picker.getView().findViewById(R.id.timepick_end_minute_picker);
        EditText endText = picker.getView().findViewById(R.id.timepick_end_text);
        // A 10000 ms start shows second 10 and a 60000 ms end shows minute 1; typing 70 seconds
        // into the start text then moves its pickers to 1 minute 10 seconds.
        assertEquals(10, startSecond.getValue());
        assertEquals(1, endMinute.getValue());
        ((EditText) picker.getView().findViewById(R.id.timepick_start_text)).setText("70");
        assertEquals(1, startMinute.getValue());
        assertEquals(10, startSecond.getValue());

        // A start of 70000 after the 60000 end is refused: the callback does not run and the
        // dialog stays open.
        picker.getView().findViewById(R.id.timepick_button_ok).performClick();
        assertEquals(0, range[1]);
        assertTrue(picker.getDialog().isShowing());

        // Moving the end minute to 2 writes 120 into the end text and caps the end seconds at 5,
        // since 125000 ms is 2 minutes 5 seconds.
        picker.onValueChange(endMinute, 1, 2);
        assertEquals("120", endText.getText().toString());
        assertEquals(5, ((NumberPicker) picker.getView().findViewById(R.id.timepick_end_second_picker)).getMaxValue());
        picker.getView().findViewById(R.id.timepick_button_ok).performClick();
        assertEquals(70000, range[0]);
        assertEquals(120000, range[1]);

        // a time typed past the recording's end stops at the end, and a lone point is no time yet
        picker = showTimePicker(range, 0, 0);
        endText = picker.getView().findViewById(R.id.timepick_end_text);
        endText.setText(".");
        endText.setText("200");
        picker.getView().findViewById(R.id.timepick_button_ok).performClick();
        assertEquals(125000, range[1]);

        // recreated by the system, the dialog has no listener to take a time, so it closes
        showTimePicker(range, 0, 0);
        controller.recreate();
        idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("time"));
    }
}
