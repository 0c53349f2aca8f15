/*
 * Checks group mode through Robolectric: each test starts the app, connects a LightStandIn, opens
 * Groub from the home screen, then either checks the frame the light receives when a role is
 * chosen or opens MasterAdvanced to build, reorder, save and load programs. The fields light,
 * groub and editor are set by groub() and editor() and read by the other helpers, so one of those
 * must run first. Row edits go through the dialogs each cell opens, list gestures go through touch
 * on the editor's window, and files are read back as text records. frames stands in for idling
 * where list animations keep reposting.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import light.LightStandIn;
import zallarex.CiroShockandAwe.Groub.Groub;
import zallarex.CiroShockandAwe.Groub.MasterAdvanced;

/**
 * Group mode from the home screen's group button: the role frame sent to the light, and the
 * master's program editor with its files.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Saved records hold colours as the unsigned decimal of an ARGB int: WHITE is 0xFFFFFFFF and
     * CYAN is 0xFF00FFFF.
     */
    private static final String WHITE = "4294967295", CYAN = "4278255615";
    private final AppHost host = new AppHost();
    /**
     * Set by groub() and editor(); null until one of them runs.
     */
    private LightStandIn light;
    private Groub groub;
    private MasterAdvanced editor;

    @After
    public void tearDown() {
        host.stop();
    }

    private Groub groub() {
        host.start();
        light = host.connect(new LightStandIn("C0:FF:EE:00:00:05", "CIRO_LED", 7, 21));
        host.main.get().findViewById(R.id.ll_group).performClick();
        return groub = AppHost.next(host.main.get(), Groub.class);
    }

    /** Group key through its dialog: typed, then OK. */
    private void key(String typed) {
        // Tapping the key field opens its dialog; type fills it in and confirms.
        groub.findViewById(R.id.et_groubkey).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.et_groubkeydialog, typed, R.id.bt_groubkeyok);
    }

    private static void type(Dialog dialog, int field, String text, int ok) {
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
        // Idles after OK so toasts and sent frames are in place for the checks.
        AppHost.idle();
    }

    private void tap(int id) {
        groub.findViewById(id).performClick();
        AppHost.idle();
    }

    @Test
    public void aMasterWithAnIdAndAKeySendsTheGroupFrame() {
        groub();
        ((EditText) groub.findViewById(R.id.et_groubid)).setText("AB12");
        key("4321");

        // Choosing master sends a frame whose fifth byte is 2, followed by the id and key
        // characters in order.
        tap(R.id.rb_groubmaster);

        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0E, 0x09, 2, 'A', 'B', '1', '2', '4', '3', '2', '1', 0xEF), light.lastFrame());
        // Master shows the advanced button, the way into the program editor.
        assertEquals(View.VISIBLE, groub.findViewById(R.id.bt_groubadvanced).getVisibility());
    }

    @Test
    public void noneAndSlaveSendTheirCommandsAndOnlyAFourDigitKeyIsKept() {
        groub();
        // A three-digit key is refused with one toast and an empty key with another; the field
        // keeps its default 0000.
        key("123");
        assertEquals("Please enter the correct 4-digit password!", ShadowToast.getTextOfLatestToast());
        key("");
        assertEquals("Groub key can not be empty!", ShadowToast.getTextOfLatestToast());
        assertEquals("0000", ((TextView) groub.findViewById(R.id.et_groubkey)).getText().toString());
        // A valid key is accepted and appears in the next frame sent.
        key("9876");

        tap(R.id.rb_groubslave);
        // Slave sends 1 in place of the role byte, with the default id 0000, and hides the
        // advanced button; none sends 0.
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0E, 0x09, 1, '0', '0', '0', '0', '9', '8', '7', '6', 0xEF), light.lastFrame());
        assertEquals(View.INVISIBLE, groub.findViewById(R.id.bt_groubadvanced).getVisibility());
        tap(R.id.rb_groubnone);
        assertArrayEquals(AppHost.frame(0x5A, 0xA5, 0x0E, 0x09, 0, '0', '0', '0', '0', '9', '8', '7', '6', 0xEF), light.lastFrame());
    }

    @Test
    public void aGroupIdShorterThanFourCharactersIsNotSent() {
        groub();
        ((EditText) groub.findViewById(R.id.et_groubid)).setText("");

        tap(R.id.rb_groubmaster);
        // An empty id fails the four-character check: a toast shows and light.frames(0x0E) stays
        // empty.
        assertEquals("Please enter the correct 4-character group ID!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, light.frames(0x0E).size());
    }

    /** The program editor, opened from Groub in master mode. */
    private MasterAdvanced editor() {
        groub();
        // Master mode must be chosen first, since only then is the advanced button shown.
        tap(R.id.rb_groubmaster);
        tap(R.id.bt_groubadvanced);
        // Keeps the editor for menu, list, cell and touch.
        return editor = AppHost.next(groub, MasterAdvanced.class);
    }

    private void menu(String item) {
        // Opens the settings list and taps the row with that text.
        editor.findViewById(R.id.bt_groubadvanced_setting).performClick();
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_acc_list), item);
    }

    private ListView list() {
        return editor.findViewById(R.id.dslvList);
    }

    /** Taps a cell of a row on screen and returns the dialog it opens. */
    private Dialog cell(int row, int cell) {
        // Lets two frames pass so the list has laid out its children before getChildAt; row counts
        // among children on screen, not adapter positions.
        frames(2);
        list().getChildAt(row).findViewById(cell).performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Each row's texts: number, id, brightness, time, action. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++)
            rows.add(String.join(" ", AppHost.texts(list().getAdapter().getView(i, null, list()))).replace("  ", " "));
        return rows;
    }

    private static String read(File file) throws Exception {
        return FileTool.DataReadString(file.getPath());
    }

    private File groubFile(String name) {
        // Programs are stored in the group folder as name.bin.
        return new File(FileTool.DirPathGroubPath(editor) + "/" + name + ".bin");
    }

    /** Saves as a new file through GroubSaveDialog's "New" row and FileNameDialog. */
    private void saveAsNew(String name) {
        // Expects GroubSaveDialog to be the latest dialog.
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvsave), "New");
        type(ShadowDialog.getLatestDialog(), R.id.et_dialog8editText, name, R.id.bt_dialog8ok);
    }

    @Test
    public void theMasterEditsReordersAndRemovesRowsThenSavesLoadsRenamesAndDeletesTheProgram() throws Exception {
        editor();
        // New-built clears the list; each of the four taps adds a default row: id 000000,
        // brightness 255, time 50, Switch.
        menu("New-built");
        for (int i = 0; i < 4; i++)
            editor.findViewById(R.id.bt_groubadvanced_add).performClick();
        // Sets the first row's id to 7 through the key dialog.
        type(cell(0, R.id.groubadvanceditem_id), R.id.et_groubkeydialog, "7", R.id.bt_groubkeyok);
        Dialog picker = cell(1, R.id.groubadvanceditem_color);
        View wheel = picker.findViewById(R.id.color_picker_view2);
        // The second row's colour goes to cyan; row texts do not show colour, so the saved file
        // checks it later.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, wheel.getHeight() / 2f, 0));
        picker.findViewById(R.id.btok).performClick();
        Dialog bar = cell(2, R.id.groubadvanceditem_brightness);
        // tvdiaglog_del lowers brightness by one, from 255 to 254.
        bar.findViewById(R.id.tvdiaglog_del).performClick();
        bar.findViewById(R.id.btdialogseekbarok).performClick();
        bar = cell(2, R.id.groubadvanceditem_time);
        ((SeekBar) bar.findViewById(R.id.skdialogseekbar)).setProgress(120);
        bar.findViewById(R.id.btdialogseekbarok).performClick();
        // Sets the first row's action to Flash.
        cell(0, R.id.groubadvanceditem_action).findViewById(R.id.thebtFlash).performClick();
        assertEquals(Arrays.asList("1 7 255 50 Flash", "2 000000 255 50 Switch", "3 000000 254 120 Switch", "4 000000 255 50 Switch"), rows());

        // Dragging the first row down four row heights moves it to the end, and the others shift
        // up one place.
        drag(0, 4f);
        assertEquals(Arrays.asList("1 000000 255 50 Switch", "2 000000 254 120 Switch", "3 000000 255 50 Switch", "4 7 255 50 Flash"), rows());
        // Flinging the third row sideways removes it; the numbers close up to 1 to 3.
        fling(2);
        assertEquals(Arrays.asList("1 000000 255 50 Switch", "2 000000 254 120 Switch", "3 7 255 50 Flash"), rows());

        menu("Save as");
        saveAsNew("party");
        // Each record is id&colour&brightness&time&action, with # between records; actions are
        // stored as numbers, Switch 1 and Flash 2, so the order here shows the drag and fling took
        // effect.
        assertEquals("000000&" + CYAN + "&255&50&1#000000&" + WHITE + "&254&120&1#7&" + WHITE + "&255&50&2", read(groubFile("party")));

        menu("New-built");
        // New-built empties the list; loading party brings back the three rows in the same order.
        assertEquals(0, list().getCount());
        menu("Load");
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lvload);
        AppHost.tapRow(files, "party");
        assertEquals(Arrays.asList("1 000000 255 50 Switch", "2 000000 254 120 Switch", "3 7 255 50 Flash"), rows());

        menu("Load");
        files = ShadowDialog.getLatestDialog().findViewById(R.id.lvload);
        AppHost.longPress(files, "party");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReName");
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("party", ((EditText) rename.findViewById(R.id.et_dialog8editText)).getText().toString());
        type(rename, R.id.et_dialog8editText, "show", R.id.bt_dialog8ok);
        assertFalse(groubFile("party").exists());
        assertTrue(groubFile("show").exists());
        AppHost.longPress(files, "show");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReMove");
        assertFalse(groubFile("show").exists());
        // files is the same dialog's list, updated in place after each change.
        assertEquals(0, files.getCount());
    }

    @Test
    public void aProgramNameThatCannotBeAFileKeepsTheSaveDialogOpen() {
        editor();
        menu("New-built");
        editor.findViewById(R.id.bt_groubadvanced_add).performClick();
        menu("Save as");
        Dialog save = ShadowDialog.getLatestDialog();
        saveAsNew("AC/DC");  // no folder "AC": the file cannot be written
        assertTrue(save.isShowing());
        // The failed save leaves the file name stored under Groub and GroubFile empty.
        assertEquals("", new DataSaveAndGet(editor).GetStringData("Groub", "GroubFile"));
    }

    @Test
    public void leavingEditWithChangesAsksToSaveFirst() throws Exception {
        editor();
        menu("New-built");
        editor.findViewById(R.id.bt_groubadvanced_add).performClick();
        // Quitting edit with an unsaved row asks to save; OK leads to the save dialog.
        editor.findViewById(R.id.bt_groubquitedit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you need to save it?", ((TextView) ask.findViewById(R.id.tvdialog7tip)).getText().toString());
        ask.findViewById(R.id.btdialog7ok).performClick();
        saveAsNew("kept");
        assertEquals("000000&" + WHITE + "&255&50&1", read(groubFile("kept")));
        // After the save, edit mode ends: the add button hides and the back icon shows.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.bt_groubadvanced_add).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_groubsettingsback).getVisibility());

        menu("Edit");
        editor.findViewById(R.id.bt_groubadvanced_add).performClick();
        // Back with new changes asks again; cancel finishes the editor without saving, so kept
        // still holds its one record.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btdialog7cancel).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("000000&" + WHITE + "&255&50&1", read(groubFile("kept")));
    }

    @Test
    public void savingOverAFileAsksFirstAndRecordsAreWrittenWithOpaqueColours() throws Exception {
        editor();
        // a translucent 0x12345678 and a record with too few fields, as another file may hold
        FileTool.DataWriteString_overwrite(groubFile("old").getPath(), "9&305419896&10&20&3#5&1");
        FileTool.DataWriteString_overwrite(groubFile("other").getPath(), "x");
        menu("Load");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvload), "old");
        // The first record loads with id 9, brightness 10, time 20 and action 3 shown as Breathe;
        // the two-field record 5&1 gives no row.
        assertEquals(Arrays.asList("1 9 10 20 Breathe"), rows());

        menu("Save as");
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lvsave);
        // Choosing an existing file asks whether to cover it.
        AppHost.tapRow(files, "other");
        AlertDialog cover = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cover?", shadowOf(cover).getMessage().toString());
        cover.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // No keeps the file as it was.
        assertEquals("x", read(groubFile("other")));
        AppHost.tapRow(files, "other");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Yes writes the loaded record with its colour's alpha set to full: 0x12345678 becomes
        // 0xFF345678, written as 4281620088, and other becomes the stored file name.
        assertEquals("9&4281620088&10&20&3", read(groubFile("other")));
        assertEquals("other", new DataSaveAndGet(editor).GetStringData("Groub", "GroubFile"));
    }

    /** Puts a finger on a row's number cell and moves it down by the given number of rows. */
    private void drag(int row, float rows) {
        // Twelve points: the finger goes down at the cell's centre, moves down in ten equal steps
        // to the given number of row heights, then repeats the last point so the lift happens in
        // place.
        View no = list().getChildAt(row).findViewById(R.id.groubadvanceditem_no);
        int[] at = new int[2];
        no.getLocationInWindow(at);
        float x = at[0] + no.getWidth() / 2f, y = at[1] + no.getHeight() / 2f;
        float[] path = new float[24];
        for (int i = 0; i < 12; i++) {
            path[2 * i] = x;
            path[2 * i + 1] = y + Math.min(i, 10) * rows * no.getHeight() / 10;
        }
        touch(path);
    }

    /** Swipes a row sideways from its number cell, across the list. */
    private void fling(int row) {
        View no = list().getChildAt(row).findViewById(R.id.groubadvanceditem_no);
        int[] at = new int[2];
        no.getLocationInWindow(at);
        float y = at[1] + no.getHeight() / 2f;
        // Six points along the row's centre line with widening gaps, from 4 to 290 pixels right of
        // the cell, so the move speeds up like a swipe.
        touch(at[0] + 4, y, at[0] + 24, y, at[0] + 80, y, at[0] + 160, y, at[0] + 240, y, at[0] + 290, y);
    }

    /** A finger on the editor's window, a frame between moves; lifted at the last point. */
    private void touch(float... xy) {
        View window = editor.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is the down, the last pair the up and the rest are moves, all sharing
            // one down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
            // A frame after each event lets the list react before the next one arrives.
            frames(1);
        }
        // Thirty more frames, about half a second, let drop and remove animations finish.
        frames(30);
    }

    /**
     * Lets 16 ms frames pass. The list's drop and remove animations post themselves again at the
     * same time until done, which Robolectric's idle would run for ever: each frame runs what is
     * due, a bounded number of times, before the clock moves on.
     */
    private static void frames(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 20 due tasks run per frame, so a task that reposts itself at the same time
            // cannot loop for ever.
            for (int k = 0; k < 20 && !looper.isIdle(); k++)
                looper.runOneTask();
        }
    }
}
