/*
 * Runs the whole program from a test and shows where it ends up. It brings up the backend on local
 * port 8765 and follows the launcher's screens until 12 s of looper time pass with none opened. It
 * then prints the final screen's class, title and texts, and saves that screen as
 * target/screen.png, drawn in native graphics mode.
 */
package revised.standard.version.catholic.edition;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command (start.sh): runs the program and shows the screen it ends on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        ProgramRunner.ensureBackend();
        Activity screen = ProgramRunner.launch(12000);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        for (String text : ProgramRunner.texts(screen)) System.out.println("  " + text);
        File png = new File("target/screen.png");
        ProgramRunner.savePng(screen, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
