/*
 * Launches the app under Robolectric with native graphics, which makes drawing produce real
 * pixels. It then prints every visible text or content description on the first screen and renders
 * the whole window to target/screenshot-main.png.
 */
package zallarex.CiroShockandAwe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, under Robolectric: `mvn -q test -Dtest=StartApp`. Prints the
 * texts on the first screen and writes target/screenshot-main.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // start() returns the host itself, so the main activity can be read straight after it;
        // host.stop() at the end pairs with this start.
        AppHost host = new AppHost().start();
        Activity main = host.main.get();
        View decor = main.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so this needs the window to have been laid out.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            // PNG is lossless, so the quality 100 is ignored; the path is relative to the working
            // directory, which under Maven is the project root.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot-main.png");
        host.stop();
    }

    static void printTexts(View view) {
        // An invisible or gone view is skipped along with its whole subtree, so hidden text never
        // prints.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A TextView with non-empty text prints that text; any other view prints its content
        // description in brackets, and a view with neither prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        else if (view.getContentDescription() != null)
            System.out.println("[" + view.getContentDescription() + "]");
        // Children are visited depth first in child index order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
