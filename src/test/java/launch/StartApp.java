package launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melranor.AppTest;
import com.melranor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start script's launcher (not a test; surefire runs it only when named): starts the manifest's launcher
 * activity under Robolectric against the server replacement that the script started, lets the app settle on the
 * main screen, prints the texts on screen and, where native graphics works, writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppTest.startApp();
        System.out.println("=== " + main.getClass().getSimpleName() + " ===");
        for (String text : AppTest.texts(main)) System.out.println(text);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screens/main.png");
    }
}
