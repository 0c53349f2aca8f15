/*
 * Runs Music Play with songs that song puts into the phone's MediaStore, and with the light
 * already linked in setUp. song writes a 64-byte file, adds its MediaStore row and gives
 * ShadowMediaPlayer the duration, so MusicList lists the song and MusicService's player can
 * prepare it. Tests tap the screen's buttons and rows and move time forward with AppHost.idleFor
 * or settle so the player reaches a song's end. They push Visualizer captures through
 * VisualizerHost and read back the frame the light gets. setUp mounts storage, grants permissions
 * and installs MediaStoreRows before the host starts.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import light.LightStandIn;
import zallarex.CiroShockandAwe.Music.MusicAdd;
import zallarex.CiroShockandAwe.Music.MusicList;
import zallarex.CiroShockandAwe.Music.MusicService;

/**
 * Music Play, opened from the home screen's drawer, with the songs on the phone in MediaStore and
 * the light stand-in connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisualizerHost.class})
public class MusicTest {
    private final AppHost host = new AppHost();
    private final LightStandIn light = new LightStandIn("C0:FF:EE:00:00:07", "CIRO_LED", 7, 21);
    // Installed in setUp; song adds its rows here.
    private MediaStoreRows mediaStore;
    private ServiceController<MusicService> music;
    // The MusicList that open started; rows, playing and click read it.
    private MusicList list;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppHost.app()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO");
        // Registered under MediaStore.AUTHORITY, so the app's MediaStore audio queries reach
        // MediaStoreRows.
        mediaStore = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        host.start().connect(light);
        // The controller is kept so player() can reach the service's MediaPlayer.
        music = host.serve(MusicService.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A song file on the phone, its MediaStore row and what the player finds in it. */
    private String song(long id, String title, int seconds) {
        File file = new File(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_MUSIC), title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media._ID, id);
        row.put(MediaStore.Audio.Media.TITLE, title);
        // The duration is in milliseconds: 185 s is stored as 185000.
        row.put(MediaStore.Audio.Media.DURATION, seconds * 1000L);
        row.put(MediaStore.Audio.Media.ALBUM, "Album");
        row.put(MediaStore.Audio.Media.ARTIST, "Artist");
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Audio.Media.SIZE, 64L);
        mediaStore.add(row);
        // Robolectric's player needs media info for each data source it is given; with this
        // duration the song ends after that many seconds of idle time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file.getPath();
    }

    private MusicList open() {
        AppHost.tapRow(host.main.get().findViewById(R.id.lv_funtion), "Music Play");
        list = AppHost.next(host.main.get(), MusicList.class);
        // Gives the screen time to load its list from MediaStore.
        AppHost.settle(300);
        return list;
    }

    private ListView rows() {
        return list.findViewById(R.id.lvmusicplaylist);
    }

    private MediaPlayer player() {
        return music.get().GetCurentMediaPlayer();
    }

    private String playing() {
        // The title is only checked while the player is actually playing.
        assertTrue(player().isPlaying());
        return ((TextView) list.findViewById(R.id.tv_titile_music)).getText().toString();
    }

    private DataSource source() {
        return shadowOf(player()).getDataSource();
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        // Runs the work the click queued before the next check.
        AppHost.idle();
    }

    private static byte[] frame(int brightness, int r, int g, int b) {
        // Same layout as in the Microphone tests: main red at 176 gives 0x00 and 0x0B, since 176 /
        // 16 = 11.
        return new byte[]{0x5A, (byte) 0xA5, 0x08, 0x04, (byte) brightness, (byte) ((g / 16 << 4) + b / 16), (byte) (r / 16), 0x10, (byte) 0xEF};
    }

    /** The frame the light gets from one capture whose samples lie this far above silence. */
    private byte[] capture(int aboveSilence) {
        // Each capture makes the app send one frame, which is read back as the light's last frame.
        VisualizerHost.capture(aboveSilence);
        return light.lastFrame();
    }

    private void chooseMode(String mode) {
        list.findViewById(R.id.tv_mode_music).performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvlisetseting), mode);
    }

    @Test
    public void thePhonesSongsMakeThePlayListAndPlayOnByEachPlayMode() {
        song(11, "Alpha", 185);
        song(12, "Beta", 61);
        song(13, "Gamma", 30);
        open();
        assertEquals(3, rows().getAdapter().getCount());
        // 185 s shows as 3:5, minutes and then seconds without a leading zero; "1" is the row's
        // number.
        assertTrue(AppHost.texts(rows().getAdapter().getView(0, null, rows())).containsAll(java.util.Arrays.asList("1", "Alpha", "3:5")));

        // List loop: the last song is followed by the first.
        AppHost.tapRow(rows(), "Beta");
        assertEquals("Beta", playing());
        // 61 s of player time runs Beta to its end, and play moves on to Gamma.
        AppHost.idleFor(61000);
        assertEquals("Gamma", playing());
        AppHost.idleFor(30000);
        // Gamma's 30 s end wraps round to Alpha.
        assertEquals("Alpha", playing());

        // Sequential: the list plays to its end and stops there, the Visualizer with it.
        click(R.id.iv_playmode_music);
        AppHost.tapRow(rows(), "Beta");
        AppHost.idleFor(61000);
        assertEquals("Gamma", playing());
        AppHost.idleFor(30000);
        // Gamma is the last row, so sequential play stops after it.
        assertFalse(player().isPlaying());
        assertFalse(VisualizerHost.last.visualizer.getEnabled());

        // Single tune: the song starts over.
        click(R.id.iv_playmode_music);
        AppHost.tapRow(rows(), "Gamma");
        AppHost.idleFor(30000);
        assertEquals("Gamma", playing());
        // Less than a second in: Gamma restarted instead of moving on.
        assertTrue(player().getCurrentPosition() < 1000);
    }

    @Test
    public void eachVisualizerCaptureSendsTheLightAFrameInTheMainColour() {
        song(11, "Alpha", 185);
        open();
        AppHost.tapRow(rows(), "Alpha");

        // 1024 samples 50 above silence: 51200 / 200 - 80 = 176, red at that brightness.
        assertArrayEquals(frame(176, 176, 0, 0), capture(50));
    }

    @Test
    public void musicAddPutsAnotherSongOfThePhoneOnThePlayList() {
        song(11, "Alpha", 185);
        open();
        // Beta reaches MediaStore only after the play list was built, so it is not listed yet.
        song(12, "Beta", 61);

        list.findViewById(R.id.ib_add_music).performClick();
        MusicAdd add = AppHost.next(list, MusicAdd.class);
        AppHost.settle(300);
        ListView found = add.findViewById(R.id.lv_addmusiclist);
        // MusicAdd lists both phone songs; row 1 is Beta.
        assertEquals(2, found.getAdapter().getCount());
        found.getAdapter().getView(1, null, found).findViewById(R.id.checkBox).performClick();
        assertEquals("1 selected", ((TextView) add.findViewById(R.id.tv_addmusicselected)).getText().toString());
        add.findViewById(R.id.bt_addmusicadd).performClick();
        AppHost.settle(300);
        assertTrue(add.isFinishing());
        // The activity result is handed to MusicList by hand, because Robolectric does not pass it
        // between the two activities.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHost.settle(300);

        // Two rows now: Alpha and the added Beta.
        assertEquals(2, rows().getAdapter().getCount());
        AppHost.tapRow(rows(), "Beta");
        assertEquals("Beta", playing());
    }

    @Test
    public void theColourPickedForTheMainColourLightsTheLight() {
        song(11, "Alpha", 185);
        open();
        AppHost.tapRow(rows(), "Alpha");

        list.findViewById(R.id.tv_maincolor_music).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        android.view.View wheel = picker.findViewById(R.id.color_picker_view2);
        // Straight left of the wheel's centre: hue 180, full saturation.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, wheel.getHeight() / 2f, 0));
        picker.findViewById(R.id.btok).performClick();

        // The main-colour swatch is repainted cyan, 0xFF00FFFF.
        assertEquals(0xFF00FFFF, ((android.graphics.drawable.GradientDrawable) list.findViewById(R.id.tv_maincolor_music).getBackground()).getColor().getDefaultColor());
        // Cyan at 176: green and blue are 176 / 16 = 11 each, red is 0.
        assertArrayEquals(frame(176, 0, 176, 176), capture(50));
    }

    @Test
    public void eachLightModeTakesItsColourAndOnlyModesTwoAndFourTheThresholdColour() {
        song(11, "Alpha", 185);
        open();
        AppHost.tapRow(rows(), "Alpha");
        // 64 above silence gives 247, a ring of 85 px, past the threshold ring of 78 px; 50 gives 176.
        int[] wave = {0xF00, 0xFF0, 0x0F0, 0x0FF, 0x00F, 0xF0F, 0xFFF};

        chooseMode("Mode 1");
        assertArrayEquals(frame(176, 176, 0, 0), capture(50));
        // 64 above silence: 65536 / 200 = 327, minus 80 gives 247.
        assertArrayEquals(frame(247, 247, 0, 0), capture(64));
        chooseMode("Mode 2");
        assertArrayEquals(frame(176, 176, 0, 0), capture(50));
        // Once 247 passes the ring, Mode 2 sends the threshold colour, white by default, at full
        // brightness.
        assertArrayEquals(frame(255, 255, 255, 255), capture(64));
        for (String mode : new String[]{"Mode 3", "Mode 4"}) {
            chooseMode(mode);
            byte[] quiet = capture(50);
            assertEquals((byte) 176, quiet[4]);
            // Rebuilds the 12-bit colour to check it is one of the seven in wave.
            int rgb = quiet[6] << 8 | (quiet[5] & 0xff);
            assertTrue(java.util.Arrays.toString(quiet), java.util.stream.IntStream.of(wave).anyMatch(c -> c == rgb));
            byte[] loud = capture(64);
            // Past the ring, Mode 4 sends full brightness in the threshold colour, while Mode 3
            // keeps the level at 247.
            assertEquals(mode, mode.equals("Mode 4") ? (byte) 255 : (byte) 247, loud[4]);
            // Louder than 255 the level is held at full brightness.
            assertEquals(mode, (byte) 255, capture(100)[4]);
        }
        // The loop ends in Mode 4, so 64 gives the white threshold frame.
        assertArrayEquals(frame(255, 255, 255, 255), capture(64));
    }

    @Test
    public void playPauseAndTheNextAndPreviousButtonsGoRoundTheList() {
        song(11, "Alpha", 185);
        song(12, "Beta", 61);
        song(13, "Gamma", 30);
        open();

        // With nothing chosen yet, play starts at row 0, Alpha.
        click(R.id.iv_play_music);
        assertEquals("Alpha", playing());
        AppHost.idleFor(5000);
        click(R.id.iv_play_music);
        assertFalse(player().isPlaying());
        click(R.id.iv_play_music);
        assertEquals("Alpha", playing());
        // Resumed, not restarted: the position is past the 5 s played before the pause.
        assertTrue(player().getCurrentPosition() >= 5000);

        click(R.id.iv_lastsong_music);
        // Previous from the first song wraps round to the last, Gamma.
        assertEquals("Gamma", playing());
        click(R.id.iv_nextsong_music);
        assertEquals("Alpha", playing());
    }

    @Test
    public void reopenedTheScreenHasTheLastSongPausedWhereItWas() {
        song(11, "Alpha", 185);
        String beta = song(12, "Beta", 61);
        open();
        AppHost.tapRow(rows(), "Beta");
        android.widget.SeekBar progress = list.findViewById(R.id.skprogess_music);
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(progress).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(progress);
        // Progress is in milliseconds: 42000 is 42 s into Beta's 61.
        progress.setProgress(42000);
        drag.onStopTrackingTouch(progress);
        AppHost.idle();
        assertEquals(42000, player().getCurrentPosition());
        // The screen's timer keeps the play position once a second.
        AppHost.settle(2000);

        list.onBackPressed();
        AppHost.destroy(list);
        // The service is served again before the screen reopens.
        music = host.serve(MusicService.class);
        open();

        // Reopened, the screen has the last song loaded but paused, at the position the timer
        // kept.
        assertFalse(player().isPlaying());
        assertEquals(DataSource.toDataSource(beta), source());
        assertEquals(42000, player().getCurrentPosition());
        assertEquals("Beta", ((TextView) list.findViewById(R.id.tv_titile_music)).getText().toString());
        assertEquals("0:42", ((TextView) list.findViewById(R.id.tvtimechange_music)).getText().toString());
    }

    @Test
    public void deletingASongInTheFirstSessionKeepsTheOthers() {
        song(11, "Alpha", 185);
        song(12, "Beta", 61);
        song(13, "Gamma", 30);
        open();

        // Long-press row 1, Beta; then remove it and confirm.
        rows().getOnItemLongClickListener().onItemLongClick(rows(), null, 1, 1);
        list.findViewById(R.id.bt_listmusicremove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2ok).performClick();
        AppHost.settle(300);

        assertEquals(2, rows().getAdapter().getCount());
        // Gamma moves up to row 1.
        assertTrue(AppHost.texts(rows().getAdapter().getView(1, null, rows())).contains("Gamma"));
    }

    @Test
    public void musicPlayAsksForTheRecordingPermissionFirst() {
        // The other permission granted in setUp stays granted.
        shadowOf(AppHost.app()).denyPermissions("android.permission.RECORD_AUDIO");
        MainActivity home = host.main.get();
        AppHost.tapRow(home.findViewById(R.id.lv_funtion), "Music Play");
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.recordingpermissiontipformusic), ((TextView) tip.findViewById(R.id.et_content)).getText().toString());
        tip.findViewById(R.id.bt_ok).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // OK asks for recording and media audio access in one request.
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_MEDIA_AUDIO"}, asked);

        // 0 is PERMISSION_GRANTED for both permissions, and after that the home screen opens Music
        // Play.
        home.onRequestPermissionsResult(7, asked, new int[]{0, 0});
        AppHost.next(home, MusicList.class);
    }

    @Test
    public void aSongWhoseFileIsGoneLeavesThePlayerAndTheVisualizerOff() {
        song(11, "Alpha", 185);
        String beta = song(12, "Beta", 61);
        open();
        AppHost.tapRow(rows(), "Alpha");
        assertEquals("Alpha", playing());
        new File(beta).delete();
        // Robolectric's player now throws this for Beta's data source, as a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(beta), new FileNotFoundException(beta + ": open failed: ENOENT"));

        AppHost.tapRow(rows(), "Beta");
        assertFalse(player().isPlaying());
        // The failed song leaves both the player and the Visualizer off.
        assertFalse(VisualizerHost.last.visualizer.getEnabled());
        // Play tries the song again instead of resuming a player that holds none.
        click(R.id.iv_play_music);
        assertFalse(player().isPlaying());
        assertFalse(VisualizerHost.last.visualizer.getEnabled());
    }

    @Test
    public void onAPhoneWithNoSongsYetThePlayListTakesOnlyTheSongsAddedLater() {
        open();
        // With no songs in MediaStore, the play list starts empty.
        assertEquals(0, rows().getAdapter().getCount());
        song(11, "Alpha", 185);
        song(12, "Beta", 61);

        list.findViewById(R.id.ib_add_music).performClick();
        MusicAdd add = AppHost.next(list, MusicAdd.class);
        AppHost.settle(300);
        ListView found = add.findViewById(R.id.lv_addmusiclist);
        // Row 1 of MusicAdd is Beta.
        found.getAdapter().getView(1, null, found).findViewById(R.id.checkBox).performClick();
        add.findViewById(R.id.bt_addmusicadd).performClick();
        AppHost.settle(300);
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHost.settle(300);

        // Only the chosen Beta is on the list; Alpha, found later, was not added.
        assertEquals(1, rows().getAdapter().getCount());
        assertTrue(AppHost.texts(rows().getAdapter().getView(0, null, rows())).contains("Beta"));
    }

    @Test
    public void afterTheDrawerWasClosedOnceATappedLightStillWaitsForTheAutoConnectTurn() throws Exception {
        open();
        ListView devices = list.findViewById(R.id.lv_bluetoothdevices);
        AppHost.drawer(list, true);
        // The light linked in setUp is disconnected first, through the drawer's long-press menu.
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "Disconnect");
        assertFalse(light.isConnected());
        // A light of an earlier session, not around now: the service keeps trying it.
        FileTool.DataWrite(FileTool.DeviceDataFilePath(AppHost.app()), "C0:FF:EE:00:00:09".getBytes(), 0);
        AppHost.drawer(list, false);
        AppHost.drawer(list, true);
        // The scan that was running restarts after a second.
        AppHost.settle(1300);
        light.advertise();
        AppHost.settle(300);

        // Zeroed before the tap, as in the Microphone version of this test.
        myaplication.getInstance().getmService2().autoconnectcount = 0;
        AppHost.tapRow(devices, "CIRO_LED");
        AppHost.settle(300);
        // 300 ms after the tap the light is still not linked; the link comes on a later
        // auto-connect turn, within 4 s.
        assertFalse(light.isConnected());
        AppHost.waitUntil(light::isConnected, 4000);
    }
}
