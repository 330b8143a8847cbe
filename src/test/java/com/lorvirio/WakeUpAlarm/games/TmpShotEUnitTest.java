package com.lorvirio.WakeUpAlarm.games;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShotEUnitTest {
    static void shot(Activity a, String n) throws Exception {
        Games.idle(100);
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shotE-" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test public void shots() throws Exception {
        Class<?>[] c = {com.lorvirio.WakeUpAlarm.games.math.MathActivity.class, com.lorvirio.WakeUpAlarm.games.word.WordActivity.class,
          com.lorvirio.WakeUpAlarm.games.shake.ShakeActivity.class, com.lorvirio.WakeUpAlarm.games.memory.MemoryActivity.class,
          com.lorvirio.WakeUpAlarm.alarms.AsteroidAlarmActivity.class, com.lorvirio.WakeUpAlarm.games.barcode.BarcodeActivity.class,
          com.lorvirio.WakeUpAlarm.math.MathActivity.class, com.lorvirio.WakeUpAlarm.viewpagerindicator.TutorialViewPager.class};
        for (Class<?> k : c) {
            Activity a = k == com.lorvirio.WakeUpAlarm.viewpagerindicator.TutorialViewPager.class
                ? org.robolectric.Robolectric.buildActivity(com.lorvirio.WakeUpAlarm.viewpagerindicator.TutorialViewPager.class).setup().get()
                : Games.preview((Class<Activity>) k);
            shot(a, k.getSimpleName() + k.getPackage().getName().length());
        }
    }
}
