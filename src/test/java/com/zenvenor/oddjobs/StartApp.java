/*
 * Runs the app under Robolectric from the activity the manifest marks as launcher through to
 * MainActivity, printing the backend URL, each screen reached and the texts on the final screen,
 * then drawing that window into a PNG. The launch, settle, follow and click calls carry it along
 * in a fixed order: start the launcher, wait, move to AppGuideActivity, tap guide_skip, move to
 * MainActivity, wait again.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvenor.oddjobs.activity.AppGuideActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.constant.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (README): runs the app the way a phone starts it, from the manifest's launcher
 * activity to the home screen, prints the texts shown and saves a screenshot under target/.
 * `mvn test` leaves it out; `mvn test -Dtest=StartApp` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // This is the intent a home screen sends, and the package filter limits resolution to this
        // app's own manifest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, PackageManager.MATCH_ALL);
        // A null result means no activity declares MAIN with LAUNCHER, and the test fails with
        // this message.
        assertNotNull("no launcher activity", launcher);
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        System.out.println("backend " + Constant.Url.BASE_URL);
        Activity screen = launch(type, main);
        System.out.println("started " + screen.getClass().getSimpleName());
        settle(2500);
        screen = follow(screen, AppGuideActivity.class);
        System.out.println("started " + screen.getClass().getSimpleName());
        click(screen, R.id.guide_skip);
        screen = follow(screen, MainActivity.class);
        System.out.println("started " + screen.getClass().getSimpleName());
        settle(3000);
        View decor = screen.getWindow().getDecorView();
        System.out.println("texts on screen: " + texts(decor));
        // A decor view that was never laid out has width or height 0, and createBitmap rejects
        // sizes below 1, so each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist there.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
