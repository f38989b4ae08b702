/*
 * Runs as a Robolectric test only so that the reader can start off the device. It builds the
 * QuranMajeed activity on a 360×640 dp mdpi screen with native graphics. It then draws the decor
 * view into a bitmap, saves it as a PNG and prints the title and current page.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenlator.QuranMajeed.QuranMajeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command (not a test): starts the reader and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        QuranMajeed reader = Robolectric.buildActivity(QuranMajeed.class).setup().get();
        View root = reader.getWindow().getDecorView();
        // The decor view has its laid-out size only after setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + reader.getTitle() + " on page " + QuranMajeed.currentPageNumber
                + "; screenshot: target/start.png");
    }
}
