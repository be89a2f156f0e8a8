/*
 * Stand-in for the handheld that runs the app: starts MainActivity under Robolectric, leaves it
 * running for its start-up work (-Dseconds, 5 unless told), then writes a picture of its window
 * to target/movmag.png. -Dutente=CODE starts it as another program would, with the Intent extra
 * UTENTE. The README's start command runs it: mvn test -Dtest=StartApp.
 */
package com.example.movmag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (System.getProperty("utente") != null) {
            intent.putExtra("UTENTE", System.getProperty("utente"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View window = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/movmag.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MovMag started; its window: target/movmag.png");
    }
}
