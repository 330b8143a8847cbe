/*
 * Draws one frame of the alarm game: the background texture, a thin strip under the paddle line,
 * the alarm label, the current time (with a smaller am/pm suffix in 12-hour mode), then the
 * bricks, ball and paddle taken from the shared GameState, and two edge arrows while the game is
 * paused and not yet won. The constructor fixes the time formatters, paints, pixel sizes and arrow
 * paths once, from the display size it sees at that moment. setSize later replaces w and h and
 * rescales the background, but the arrow paths keep the height used at construction. reset does
 * nothing.
 */
package com.lorvirio.WakeUpAlarm.arkanoid.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorvirio.WakeUpAlarm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Class GameRenderer.
 */
public class GameRenderer {

    /**
     * Skeletons handed to getBestDateTimePattern; any am/pm marker in the resulting pattern is
     * stripped again in the constructor.
     */
    private final static String FORMAT_24_HOUR = "H mm";
    private final static String FORMAT_12_HOUR = "h mm a";
    /**
     * Sizes and margin in dp; the constructor converts each one to pixels for the current display
     * density.
     */
    private static int clockFontSize = 100;
    private static int amPmFontSize = 24; //"A/M" "P/M"
    private static float labelFontSize = 24;
    private static int marginLabel = 10;

    /** The paint. */
    private Paint paint = new Paint();

    /**
     * A second paint keeps the am/pm's smaller size off `paint`, which already holds the clock
     * size when the suffix is drawn.
     */
    private Paint paintAmPm = new Paint();
    private Bitmap imgBackground;
    /**
     * Screen size in pixels, taken from the display metrics and replaced by setSize.
     */
    public int w;
    public int h;
    private Typeface typefaceClock;
    private Typeface typefaceText;
    private boolean is24h;
    private String alarmLabel;

    /**
     * Stored exactly as passed, with no dp conversion, and used only for the strip under the
     * paddle.
     */
    private int paddleDistanceToBottomPx;

    // clock font in pixels (we have it defined in dp)
    private int clockFontSizePx;
    private int amPmFontSizePx;
    private int labelFontSizePx;
    private int marginLabelPx;

    // text formatting
    private SimpleDateFormat sdf;
    private SimpleDateFormat amPm;

    /** The game state. */
    private GameState gameState;

    private Path leftTriangle;
    private Path rightTriangle;

    /**
     * Instantiates a new game renderer.
     * 
     * @param gameState the game state
     * @param resources the resources
     */
    public GameRenderer(GameState gameState, Resources resources, int paddleDistanceFromTheBottom, Context context, String label) {
        alarmLabel = label;
        typefaceClock = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        typefaceText = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        Locale locale = Locale.getDefault();
        String timeFormat = null;
        // The user's 24-hour setting picks the skeleton, so the locale only decides order and
        // separators.
        String format = DateFormat.is24HourFormat(context) ? FORMAT_24_HOUR : FORMAT_12_HOUR;

        // getBestDateTimePattern exists from API 18, the first level above JELLY_BEAN_MR1; older
        // devices get fixed patterns.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timeFormat = DateFormat.getBestDateTimePattern(locale, format);
        } else {
            timeFormat = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
        }
        // Removes the am/pm marker, wherever the locale puts it, and the spaces beside it from the
        // clock pattern; the separate `amPm` formatter supplies it in 12-hour mode.
        timeFormat = timeFormat.replaceAll("\\p{Z}*a\\p{Z}*", "");

        is24h = DateFormat.is24HourFormat(context);

        sdf = new SimpleDateFormat(timeFormat, locale);
        // A pattern of just "a" yields only the marker, drawn beside the clock in 12-hour mode.
        amPm = new SimpleDateFormat("a", locale);

        this.gameState = gameState;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.WHITE);

        paintAmPm.setStyle(Paint.Style.FILL);
        paintAmPm.setAntiAlias(true);
        paintAmPm.setStrokeWidth(1f);
        paintAmPm.setColor(Color.WHITE);

        // Decoded at resource size; it only matches the screen after setSize rescales it.
        imgBackground = BitmapFactory.decodeResource(resources, R.drawable.arkanoid_texture);

        DisplayMetrics disp = resources.getDisplayMetrics();
        w = disp.widthPixels;
        h = disp.heightPixels;
        paddleDistanceToBottomPx = paddleDistanceFromTheBottom;

        // For example, at a density of 2.0 the 100 dp clock becomes 200 px.
        clockFontSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, clockFontSize,
                resources.getDisplayMetrics()));

        amPmFontSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, amPmFontSize,
                resources.getDisplayMetrics()));

        labelFontSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelFontSize,
                resources.getDisplayMetrics()));

        marginLabelPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLabel,
                resources.getDisplayMetrics()));


        // the arrows on the left and right edges of the screen
        int triangleHeight = 30;
        int triangleWidth = 16;
        int triangleMargin = 10;
        triangleHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleHeight,
                resources.getDisplayMetrics()));
        triangleWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleWidth,
                resources.getDisplayMetrics()));
        triangleMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleMargin,
                resources.getDisplayMetrics()));

        leftTriangle = new Path();
        leftTriangle.setFillType(Path.FillType.EVEN_ODD);
        // Tip at the left margin on the vertical centre, base triangleWidth further in, spanning
        // triangleHeight around h/2, so the arrow points left.
        leftTriangle.moveTo(triangleMargin, h/2);
        leftTriangle.lineTo(triangleMargin + triangleWidth, h/2 + triangleHeight/2);
        leftTriangle.lineTo(triangleMargin + triangleWidth, h/2 - triangleHeight/2);
        leftTriangle.lineTo(triangleMargin, h/2);
        leftTriangle.close();

        rightTriangle = new Path();
        rightTriangle.setFillType(Path.FillType.EVEN_ODD);
        // Mirror of the left arrow: tip at w minus the margin, pointing right.
        rightTriangle.moveTo(w - triangleMargin, h/2);
        rightTriangle.lineTo(w - triangleMargin - triangleWidth, h/2 + triangleHeight/2);
        rightTriangle.lineTo(w - triangleMargin - triangleWidth, h/2 - triangleHeight/2);
        rightTriangle.lineTo(w - triangleMargin, h/2);
        rightTriangle.close();
    }

    /**
     * Reset.
     */
    public void reset() {}

    /**
     * Render.
     * 
     * @param canv the canv
     */
    public void render(Canvas canv) {
        // background
        canv.drawBitmap(imgBackground, 0, 0, null);

        // the paddle shadow
        paint.setColor(0xffccb915);
        // A 2-px strip from 20 to 22 px below the paddle line; with h = 1920 and a distance of 200
        // it covers y 1740 to 1742.
        canv.drawRect(0, h - paddleDistanceToBottomPx+20, w, h - paddleDistanceToBottomPx+22, paint);

        // the clock
        paint.setColor(Color.WHITE);

        Date now = new Date();
        String s = sdf.format(now);
        Rect bounds = new Rect();

        // label
        paint.setTypeface(typefaceText);
        paint.setTextSize(labelFontSizePx);
        // setColor above restored full alpha, so this must come after it; alpha 101 also stays on
        // for the clock text until it is reset below.
        paint.setAlpha(101);
        // show the label
        canv.drawText(alarmLabel, marginLabelPx, h * 0.05f, paint);



        paint.setTypeface(typefaceClock);
        paint.setTextSize(clockFontSizePx);

        // The clock's measured width is needed to centre it horizontally.
        paint.getTextBounds(s, 0, s.length(), bounds);
        float clockWidth = bounds.width();


        if (!is24h) {
            Rect boundsAmPm = new Rect();

            String sAmPm = amPm.format(now);
            // add a little space between the clock hours and the "am/pm"
            sAmPm = "  " + sAmPm;

            paintAmPm.setTypeface(typefaceClock);
            paintAmPm.setTextSize(amPmFontSizePx);
            paintAmPm.setAlpha(101);
            paintAmPm.getTextBounds(sAmPm, 0, sAmPm.length(), boundsAmPm);
            // The clock and the suffix are centred as one unit: with w = 1080, a 400 px clock and
            // a 100 px suffix, the clock starts at 290 and the suffix at 690.
            clockWidth = bounds.width() + boundsAmPm.width();

            // show the "am/pm"
            canv.drawText(sAmPm, w/2 - clockWidth/2f + bounds.width(), h * 0.25f, paintAmPm);
        }

        // Baseline at a quarter of the screen height; in 24-hour mode only the clock's own width
        // centres it.
        canv.drawText(s, w/2 - clockWidth/2f, h * 0.25f, paint);

        // Back to full opacity before the game objects and the arrows.
        paint.setAlpha(255);


        for (int i = 0; i < gameState.bricks.size(); i++) {
            gameState.bricks.get(i).draw(canv);
        }
        gameState.ball.draw(canv);
        gameState.paddle.draw(canv);
        // The arrows show only while the game is paused and not won.
        if (gameState.isPaused() && !gameState.winner) {
            paint.setTextSize(25);
            paint.setAlpha(100);
            // The arrows are drawn with alpha 100; the next frame's setColor calls restore full
            // opacity.
            canv.drawPath(leftTriangle, paint);
            canv.drawPath(rightTriangle, paint);
        } else {
            paint.setTextSize(12);
        }

    }

    /**
     * Set the size in case of different resolution
     *
     * @param w
     * @param h
     */
    public void setSize(int w,int h) {
        // The arrow paths are not rebuilt here, so they stay centred on the height from
        // construction.
        this.w = w;
        this.h = h;
        // need to recreate the background
        imgBackground = Bitmap.createScaledBitmap(imgBackground, w, h, true);
    }

}
