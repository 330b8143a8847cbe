package com.lorvirio.WakeUpAlarm.games.match3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.lorvirio.WakeUpAlarm.games.match3.GameObjects.Gem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpRenderTest {
    void shot(Match3Activity a, String n) throws Exception {
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        a.surfaceView.gameRenderer.render(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/f2-" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("SHOT " + n + " " + a.surfaceView.gameState.state);
    }
    void tap(Match3Activity a, int x, int y) {
        a.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
            GameState.WIDTH_OFFSET + (x + 0.5f) * Gem.GEM_WIDTH, GameState.HEIGHT_OFFSET + (y + 0.5f) * Gem.GEM_WIDTH, 0));
    }
    @Test
    public void render() throws Exception {
        Intent i = new Intent().putExtra("preview", true).putExtra("difficulty", 2);
        Match3Activity a = Robolectric.buildActivity(Match3Activity.class, i).setup().visible().get();
        GameState gs = a.surfaceView.gameState;
        System.out.println("DIMS " + a.surfaceView.gameRenderer.mFrustumWidth + "x" + a.surfaceView.gameRenderer.mFrustumHeight + " gem " + Gem.GEM_WIDTH + " sel " + gs.selector + " hint " + gs.gemHint);
        shot(a, "0loading");
        gs.update(0.5f); shot(a, "1initial");
        gs.update(0.6f); shot(a, "2wait");
        tap(a, 0, 0); shot(a, "3selected");
        gs.update(6f); shot(a, "4hint");
        System.out.println("HINT " + gs.mCoordHint.x + "," + gs.mCoordHint.y);
        tap(a, gs.mCoordHint.x, gs.mCoordHint.y); tap(a, gs.mCoordHint.x + 1, gs.mCoordHint.y);
        if (gs.state != GameState.State.ChangingGems) { tap(a, gs.mCoordHint.x, gs.mCoordHint.y); tap(a, gs.mCoordHint.x, gs.mCoordHint.y + 1); }
        gs.update(0.15f); shot(a, "5changing");
        gs.update(0.2f); shot(a, "6disappearing");
        gs.update(0.2f); shot(a, "7falling");
        gs.mScore = 5000; gs.update(0.01f); gs.update(0.4f); shot(a, "8scorereached");
        System.out.println("MSG " + a.msgText.getText() + " score " + a.scoreText.getText());
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        a.getWindow().getDecorView().draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/f2-window.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
