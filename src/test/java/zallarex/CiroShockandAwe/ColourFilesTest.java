/*
 * Drives the home screen through Robolectric to check colour sets and saved programs end to end.
 * Each test seeds or clears files in the medium and advanced folders, taps a button to open a
 * dialog, picks the newest dialog through ShadowDialog, and checks both the widgets and the bytes
 * on disk. The helpers share the AppHost instance and the home field, which tap sets, so tap or
 * host.start must run before homeColour or any click on home. Native graphics mode lets swatch
 * draw a view into a real bitmap and read a pixel back.
 */
package zallarex.CiroShockandAwe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen's seven-colour sets (LoadDialog, AddEditMediumColor, MyPopDialog) and its
 * current program, saved through SaveDialog and made current again through AdvancedLoadDialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourFilesTest {
    /**
     * Seven opaque colours, one per home-screen slot, written as a known set before start and
     * compared against after rename and edit.
     */
    static final int[] WARM = {0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF808000, 0xFF800000, 0xFFFF0080, 0xFF400000};
    /**
     * One host per test instance; tearDown stops it so each test starts the app again from
     * nothing.
     */
    private final AppHost host = new AppHost();
    private MainActivity home;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Starts the app, keeps its main activity in home for later checks, clicks the button and
     * idles the looper so the dialog it opens is showing, then returns that latest dialog.
     */
    private Dialog tap(int button) {
        home = host.start().main.get();
        home.findViewById(button).performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Colour sets live in the medium folder and programs in the advanced folder, both resolved by
     * FileTool from the application context.
     */
    private String folder(boolean medium) {
        return medium ? FileTool.DirPathmediumPath(AppHost.app()) : FileTool.DirPathadvancedPath(AppHost.app());
    }

    /** A file put into a folder before the app starts. */
    private void put(String path, byte[] bytes) throws Exception {
        // Creates any missing folders so the write below has somewhere to go.
        new File(path).getParentFile().mkdirs();
        FileTool.DataWrite(path, bytes, 0);
    }

    /** Each row's texts, the swatches' empty ones left out. */
    private static List<String> rows(ListView list) {
        // One string per adapter position, each built through getView with no recycled view.
        String[] names = new String[list.getAdapter().getCount()];
        // Joins the non-empty texts of each row view with spaces; swatch views give empty texts,
        // so a set row reads as just its name, for example "Sea".
        for (int i = 0; i < names.length; i++)
            names[i] = String.join(" ", AppHost.texts(list.getAdapter().getView(i, null, list)).stream().filter(t -> !t.isEmpty()).toArray(String[]::new));
        return Arrays.asList(names);
    }

    /** Types a name into the FileNameDialog shown last and taps its OK. */
    private static void name(String name) {
        // Relies on the FileNameDialog being the last dialog shown, so call it straight after the
        // click that opens that dialog.
        Dialog filenamedialog = ShadowDialog.getLatestDialog();
        ((EditText) filenamedialog.findViewById(R.id.et_dialog8editText)).setText(name);
        filenamedialog.findViewById(R.id.bt_dialog8ok).performClick();
        // Idles so the save, rename or refusal behind OK has finished before the caller checks
        // files or dialogs.
        AppHost.idle();
    }

    /** The colour a swatch is drawn in: swatches made from one shape share its stored colour. */
    private static int swatch(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Draws the view at its laid-out size into an ARGB_8888 bitmap; the view must already be
        // measured, since createBitmap rejects a width or height of zero.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Samples the centre pixel, away from any border, as the swatch colour.
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private int homeColour(int id) {
        // The home slot's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) home.findViewById(id).getBackground()).getColor();
    }

    private static byte[] read(String path) throws Exception {
        return FileTool.DataRead(path, 0);
    }

    @Test
    public void aSetAddedInLoadDialogIsChosenAndShownOnTheHomeScreenAgainAtTheNextStart() throws Exception {
        Dialog load = tap(R.id.ivload);
        ListView list = load.findViewById(R.id.lvload);
        // A fresh start has no saved sets, so the list is empty.
        assertEquals(0, list.getAdapter().getCount());

        load.findViewById(R.id.ivadd).performClick();
        AppHost.idle();
        Dialog add = ShadowDialog.getLatestDialog();
        AppHost.assertReadable(load.getWindow().getDecorView());
        AppHost.assertReadable(add.getWindow().getDecorView());
        // A new set starts with white in its first slot.
        assertEquals(0xFFFFFFFF, swatch(add, R.id.color1));
        add.findViewById(R.id.color1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.color_picker_view2);
        // Straight left of the wheel's centre: hue 180, full saturation.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, wheel.getHeight() / 2f, 0));
        // OK applies the picked colour: the first swatch becomes 0xFF00FFFF, hue 180 at full
        // saturation and value.
        picker.findViewById(R.id.btok).performClick();
        assertEquals(0xFF00FFFF, swatch(add, R.id.color1));
        // OK on the set opens FileNameDialog; naming it writes Sea.bin in the medium folder and
        // closes the add dialog.
        add.findViewById(R.id.btsetok).performClick();
        name("Sea");

        assertFalse(add.isShowing());
        // Four bytes a colour, alpha first.
        byte[] sea = read(folder(true) + "/Sea.bin");
        // Seven colours at four bytes each gives 28.
        assertEquals(28, sea.length);
        // The first eight bytes are cyan, FF 00 FF FF, then white in the second slot, FF FF FF FF.
        assertArrayEquals(AppHost.frame(0xFF, 0x00, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF), Arrays.copyOf(sea, 8));
        list = load.findViewById(R.id.lvload);
        assertEquals(Arrays.asList("Sea"), rows(list));

        // Tapping a row closes LoadDialog, paints the home slots from the set and copies the set's
        // bytes to the back medium file.
        AppHost.tapRow(list, "Sea");
        assertFalse(load.isShowing());
        assertEquals(0xFF00FFFF, homeColour(R.id.tvcolor1));
        assertEquals(0xFFFFFFFF, homeColour(R.id.tvcolor7));
        assertArrayEquals(sea, read(FileTool.BackMediumFilePath(home)));

        // After a stop and a new start the home screen still shows the chosen first colour.
        host.stop();
        host.start();
        home = host.main.get();
        assertEquals(0xFF00FFFF, homeColour(R.id.tvcolor1));
    }

    @Test
    public void theLongPressMenuRenamesEditsAndRemovesASet() throws Exception {
        // Two sets are written before start so LoadDialog lists both.
        put(folder(true) + "/Warm.bin", FileTool.MediumColorToByteA(WARM, 7));
        put(folder(true) + "/Cold.bin", FileTool.MediumColorToByteA(new int[]{-1, -1, -1, -1, -1, -1, -1}, 7));
        ListView list = tap(R.id.ivload).findViewById(R.id.lvload);

        // Another set's name is refused: both sets stay.
        AppHost.longPress(list, "Warm");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReName");
        name("Cold");
        // Checking bytes, not just names, shows that Cold was not overwritten with Warm's colours.
        assertArrayEquals(FileTool.MediumColorToByteA(WARM, 7), read(folder(true) + "/Warm.bin"));
        assertArrayEquals(FileTool.MediumColorToByteA(new int[]{-1, -1, -1, -1, -1, -1, -1}, 7), read(folder(true) + "/Cold.bin"));

        AppHost.longPress(list, "Warm");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReName");
        // The rename field opens filled with the current name.
        assertEquals("Warm", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog8editText)).getText().toString());
        name("Sunset");
        // Rename moves the file: the old one is gone and the list shows the new name.
        assertFalse(new File(folder(true) + "/Warm.bin").exists());
        assertTrue(rows(list).contains("Sunset"));

        // Edit opens the set's own colours; OK saves them under the name given.
        AppHost.longPress(list, "Sunset");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        // Edit shows the stored colours: the first and last slots match WARM.
        assertEquals(WARM[0], swatch(edit, R.id.color1));
        assertEquals(WARM[6], swatch(edit, R.id.color7));
        edit.findViewById(R.id.btsetok).performClick();
        name("Dusk");
        // Saving the unchanged set as Dusk copies Sunset's bytes while Sunset stays, so three sets
        // are listed: Sunset, Dusk and Cold.
        assertArrayEquals(read(folder(true) + "/Sunset.bin"), read(folder(true) + "/Dusk.bin"));
        assertEquals(3, list.getAdapter().getCount());

        AppHost.longPress(list, "Cold");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReMove");
        // ReMove deletes both the file and its row, leaving two.
        assertFalse(new File(folder(true) + "/Cold.bin").exists());
        assertFalse(rows(list).contains("Cold"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theCurrentProgramSavedUnderANewNameIsMadeCurrentAgainByAdvancedLoadDialog() throws Exception {
        // The current program is the back advanced file, seeded here with three bytes before
        // start.
        String current = FileTool.BackAdvancedFilePath(AppHost.app());
        put(current, AppHost.frame(1, 2, 3));
        Dialog save = tap(R.id.ivsave);
        ListView list = save.findViewById(R.id.lvsave);
        // With no saved programs, SaveDialog lists just the New row.
        assertEquals(Arrays.asList("New"), rows(list));
        AppHost.tapRow(list, "New");
        // New asks for a name; the current program's bytes are copied to Show.bin and SaveDialog
        // closes.
        name("Show");
        assertFalse(save.isShowing());
        assertArrayEquals(AppHost.frame(1, 2, 3), read(folder(false) + "/Show.bin"));

        // The current file gets other bytes so that the load below can be told apart from it.
        FileTool.DataWrite(current, AppHost.frame(9), 0);
        home.findViewById(R.id.ivadvanced).performClick();
        Dialog load = ShadowDialog.getLatestDialog();
        // Choosing Show copies its bytes back over the current file and closes the dialog.
        AppHost.tapRow(load.findViewById(R.id.lvload), "Show");
        assertFalse(load.isShowing());
        assertArrayEquals(AppHost.frame(1, 2, 3), read(current));
    }

    @Test
    public void aNameThatCannotBeAFileKeepsTheProgramAndSetDialogsOpen() throws Exception {
        put(FileTool.BackAdvancedFilePath(AppHost.app()), AppHost.frame(1, 2, 3));
        Dialog save = tap(R.id.ivsave);
        AppHost.tapRow(save.findViewById(R.id.lvsave), "New");
        name("AC/DC");  // no folder "AC": the file cannot be written
        // A failed write leaves SaveDialog open.
        assertTrue(save.isShowing());

        home.findViewById(R.id.ivload).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivadd).performClick();
        AppHost.idle();
        Dialog add = ShadowDialog.getLatestDialog();
        // OK on a set with default colours asks for a name; the same slash name fails there too
        // and the add dialog stays.
        add.findViewById(R.id.btsetok).performClick();
        name("AC/DC");
        assertTrue(add.isShowing());
    }

    @Test
    public void savingOverAProgramAsksFirstAndNoKeepsIt() throws Exception {
        put(FileTool.BackAdvancedFilePath(AppHost.app()), AppHost.frame(7));
        put(folder(false) + "/Show.bin", AppHost.frame(1));
        Dialog save = tap(R.id.ivsave);
        ListView list = save.findViewById(R.id.lvsave);
        // Saved programs are listed before the New row.
        assertEquals(Arrays.asList("Show", "New"), rows(list));

        AppHost.tapRow(list, "Show");
        // Tapping an existing name asks before covering it.
        AlertDialog cover = (AlertDialog) ShadowDialog.getLatestDialog();
        cover.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // No closes only the question: SaveDialog stays and Show.bin keeps its byte.
        assertTrue(save.isShowing());
        assertArrayEquals(AppHost.frame(1), read(folder(false) + "/Show.bin"));

        AppHost.tapRow(list, "Show");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Yes overwrites Show.bin with the current program and closes SaveDialog.
        assertFalse(save.isShowing());
        assertArrayEquals(AppHost.frame(7), read(folder(false) + "/Show.bin"));
    }

    @Test
    public void aProgramIsRenamedAndRemovedThroughTheLongPressMenu() throws Exception {
        put(folder(false) + "/Show.bin", AppHost.frame(1));
        // AdvancedLoadDialog uses the same lvload id as LoadDialog but lists the advanced folder.
        ListView list = tap(R.id.ivadvanced).findViewById(R.id.lvload);

        AppHost.longPress(list, "Show");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReName");
        name("Party");
        // Rename keeps the bytes under the new name.
        assertEquals(Arrays.asList("Party"), rows(list));
        assertArrayEquals(AppHost.frame(1), read(folder(false) + "/Party.bin"));

        AppHost.longPress(list, "Party");
        AppHost.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvmypop), "ReMove");
        // ReMove deletes the file, and the list ends empty.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(folder(false) + "/Party.bin").exists());
    }
}
