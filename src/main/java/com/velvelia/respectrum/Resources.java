/*
 * Loads the game's bitmaps, typeface and derived images once into public static fields.
 * loadAllResources must run first: it stores the context and screen density that loadBitmap,
 * createTextBitmap and the font builder depend on, then cuts sprite sheets into cells, tints trace
 * and flash images per ball color and gray shade, and renders digits and messages to bitmaps.
 * Background bitmaps and ambient music ids are looked up per world index on demand, and
 * applyTypeface walks a view tree to set one typeface on its text views.
 */
package com.velvelia.respectrum;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.free.R;

/**
 * Loads and stores application graphic resources.
 */
public final class Resources {
    /**
     * Set by loadAllResources and used by loadBitmap; before that call loadBitmap has no context
     * to read resources from.
     */
    private static Context context;

    /**
     * Cells from columns 0 to 5 of the ball sheet's top row.
     */
    public static Bitmap[] colorBallBitmaps = new Bitmap[6];
    public static Bitmap colorlessBallBitmap;
    public static Bitmap bombBallBitmap;
    public static Bitmap lightningBallBitmap;
    public static Bitmap bubbleBallBitmap;
    public static Bitmap crazyBallBitmap;
    public static Bitmap rotatorBallBitmap;
    public static Bitmap painterBallBitmap;

    public static Bitmap[] surprizeBallBitmaps = new Bitmap[6];
    public static Bitmap deadBallBitmap;

    public static Bitmap comboHexBitmap;
    public static Bitmap comboUpPyramidBitmap;
    public static Bitmap comboDownPyramidBitmap;

    public static Bitmap comboHorizLine3Bitmap;
    public static Bitmap comboHorizLine4Bitmap;
    public static Bitmap comboAscLine3Bitmap;
    public static Bitmap comboAscLine4Bitmap;
    public static Bitmap comboDescLine3Bitmap;
    public static Bitmap comboDescLine4Bitmap;

    public static Bitmap flash1Bitmap;
    public static Bitmap flash2Bitmap;
    public static Bitmap flash3Bitmap;
    /**
     * Indexed by BallColor ordinal; the six slots mean BallColor may have at most six constants or
     * the tint loop overflows.
     */
    public static Bitmap[] colorFlash2Bitmaps = new Bitmap[6];
    /**
     * Indexed 0 to 2 for dark, medium and light gray, matching grayColors.
     */
    public static Bitmap[] grayFlash2Bitmaps = new Bitmap[3];

    public static Bitmap explosionFlashBitmap;
    public static Bitmap explosionRingBitmap;
    public static Bitmap explosionTraceBitmap;

    public static Bitmap[] colorTraceRightBitmaps = new Bitmap[6];
    public static Bitmap[] colorTraceLeftBitmaps = new Bitmap[6];
    public static Bitmap[] colorTraceVerticalBitmaps = new Bitmap[6];
    public static Bitmap[] grayTraceRightBitmaps = new Bitmap[3];
    public static Bitmap[] grayTraceLeftBitmaps = new Bitmap[3];
    public static Bitmap[] grayTraceVerticalBitmaps = new Bitmap[3];

    public static Bitmap lightningEffectBitmap;

    /**
     * Keyed by the char code of each FONT_CHARS entry, e.g. '5' is key 53.
     */
    public static SparseArray<Bitmap> smallFontBitmaps;
    public static SparseArray<Bitmap> scoreFontBitmaps;

    public static Bitmap messageTaskCompleteBitmap;
    public static Bitmap messageTaskFailedBitmap;

    public static Bitmap progressBarBitmap;
    public static Bitmap progressBarBackgroundBitmap;

    /**
     * Filled up to Constants.LEVELS_COUNT entries, so that constant must not exceed 6.
     */
    public static Bitmap[] levelDigitPencilBitmaps = new Bitmap[6];
    public static Bitmap[][] levelDigitAquarelBitmaps = new Bitmap[6][6];

    public static Typeface typeface;

    /**
     * DisplayMetrics.density, e.g. 1.5, used to turn outline widths and text sizes given in
     * density-independent units into pixels.
     */
    private static float screenDensity;

    public static void loadAllResources(Context context) {
        Resources.context = context;

        android.content.res.Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        screenDensity = metrics.density;

        AssetManager assets = context.getAssets();
        typeface = Typeface.createFromAsset(assets, "fonts/SF Cartoonist Hand.ttf");

        Bitmap balls = loadBitmap(R.drawable.balls);

        // The sheet has three rows of square cells, so the cell side is a third of its height;
        // with a 210 px tall sheet each cell is 70 px and bombBallBitmap is cut at x 140, y 70.
        int ballSize = balls.getHeight() / 3;

        for (int i = 0; i < 6; ++i) {
            colorBallBitmaps[i] = Bitmap.createBitmap(
                    balls, i * ballSize, 0, ballSize, ballSize);
        }

        // Row 1 holds the special balls in columns 1 to 6, and column 6 of rows 0 and 2 holds the
        // rotator and dead balls.
        colorlessBallBitmap = Bitmap.createBitmap(
                balls, 1 * ballSize, 1 * ballSize, ballSize, ballSize);

        bombBallBitmap = Bitmap.createBitmap(
                balls, 2 * ballSize, 1 * ballSize, ballSize, ballSize);

        lightningBallBitmap = Bitmap.createBitmap(
                balls, 3 * ballSize, 1 * ballSize, ballSize, ballSize);

        bubbleBallBitmap = Bitmap.createBitmap(
                balls, 4 * ballSize, 1 * ballSize, ballSize, ballSize);

        crazyBallBitmap = Bitmap.createBitmap(
                balls, 5 * ballSize, 1 * ballSize, ballSize, ballSize);

        rotatorBallBitmap = Bitmap.createBitmap(
                balls, 6 * ballSize, 0 * ballSize, ballSize, ballSize);

        painterBallBitmap = Bitmap.createBitmap(
                balls, 6 * ballSize, 1 * ballSize, ballSize, ballSize);

        for (int i = 0; i < 6; ++i) {
            surprizeBallBitmaps[i] = Bitmap.createBitmap(balls, i * ballSize, 2 * ballSize, ballSize, ballSize);
        }

        deadBallBitmap =
                Bitmap.createBitmap(balls, 6 * ballSize, 2 * ballSize, ballSize, ballSize);


        Bitmap combos = loadBitmap(R.drawable.combos);

        // Two rows of square cells; all seven row-0 cells and the first two row-1 cells are used,
        // and the order does not follow line length, so AscLine4 is at row 1 column 1 while
        // DescLine4 is at row 0 column 6.
        int comboSize = combos.getHeight() / 2;
        comboHexBitmap = Bitmap.createBitmap(combos, 0 * comboSize, 0, comboSize, comboSize);
        comboUpPyramidBitmap = Bitmap.createBitmap(combos, 1 * comboSize, 0, comboSize, comboSize);
        comboDownPyramidBitmap = Bitmap.createBitmap(combos, 2 * comboSize, 0, comboSize, comboSize);

        comboHorizLine3Bitmap = Bitmap.createBitmap(combos, 3 * comboSize, 0, comboSize, comboSize);
        comboAscLine3Bitmap = Bitmap.createBitmap(combos, 4 * comboSize, 0, comboSize, comboSize);
        comboDescLine3Bitmap = Bitmap.createBitmap(combos, 0 * comboSize, 1 * comboSize, comboSize, comboSize);

        comboHorizLine4Bitmap = Bitmap.createBitmap(combos, 5 * comboSize, 0, comboSize, comboSize);
        comboAscLine4Bitmap = Bitmap.createBitmap(combos, 1 * comboSize, 1 * comboSize, comboSize, comboSize);
        comboDescLine4Bitmap = Bitmap.createBitmap(combos, 6 * comboSize, 0, comboSize, comboSize);

        flash1Bitmap = loadBitmap(R.drawable.flash1);
        flash2Bitmap = loadBitmap(R.drawable.flash2);
        flash3Bitmap = loadBitmap(R.drawable.flash3);

        Bitmap explosions = loadBitmap(R.drawable.explosions);

        int explosionWidth = explosions.getWidth();
        // Three full-width frames stacked vertically: flash, ring and trace.
        int explosionHeight = explosions.getHeight() / 3;

        explosionFlashBitmap = Bitmap.createBitmap(
                explosions, 0, 0 * explosionHeight, explosionWidth, explosionHeight);

        explosionRingBitmap = Bitmap.createBitmap(
                explosions, 0, 1 * explosionHeight, explosionWidth, explosionHeight);

        explosionTraceBitmap = Bitmap.createBitmap(
                explosions, 0, 2 * explosionHeight, explosionWidth, explosionHeight);

        lightningEffectBitmap = loadBitmap(R.drawable.lightning);

        Bitmap ballDiagonalTraces = loadBitmap(R.drawable.ball_diagonal_traces);

        // The left half becomes the Right source and the right half the Left source.
        int traceWidth = ballDiagonalTraces.getWidth() / 2;
        int traceHeight = ballDiagonalTraces.getHeight();

        Bitmap colorTraceRightBitmapSrc = Bitmap.createBitmap(
                ballDiagonalTraces, 0, 0, traceWidth, traceHeight);

        Bitmap colorTraceLeftBitmapSrc = Bitmap.createBitmap(
                ballDiagonalTraces, traceWidth, 0, traceWidth, traceHeight);

        Bitmap colorTraceVerticalBitmapSrc = loadBitmap(R.drawable.ball_vertical_trace);

        // Each tint uses the color's RGB as the LightingColorFilter multiplier, so white source
        // pixels take that color and black stays black; flash2Bitmap itself stays untinted.
        for (BallColor ballColor : BallColor.values()) {
            int i = ballColor.ordinal();
            int color = BallColor.getRgb(ballColor);

            colorTraceRightBitmaps[i] = recolorBitmap(colorTraceRightBitmapSrc, color, Color.BLACK);
            colorTraceLeftBitmaps[i] = recolorBitmap(colorTraceLeftBitmapSrc, color, Color.BLACK);
            colorTraceVerticalBitmaps[i] = recolorBitmap(colorTraceVerticalBitmapSrc, color, Color.BLACK);
            colorFlash2Bitmaps[i] = recolorBitmap(flash2Bitmap, color, Color.BLACK);
        }

        // Same tinting with three gray shades, giving index 0 dark, 1 medium and 2 light.
        final int[] grayColors = {Color.DKGRAY, Color.GRAY, Color.LTGRAY};

        for (int i = 0; i < grayColors.length; ++i) {
            int color = grayColors[i];

            grayTraceRightBitmaps[i] = recolorBitmap(colorTraceRightBitmapSrc, color, Color.BLACK);
            grayTraceLeftBitmaps[i] = recolorBitmap(colorTraceLeftBitmapSrc, color, Color.BLACK);
            grayTraceVerticalBitmaps[i] = recolorBitmap(colorTraceVerticalBitmapSrc, color, Color.BLACK);
            grayFlash2Bitmaps[i] = recolorBitmap(flash2Bitmap, color, Color.BLACK);
        }


        // Sizes are in density-independent units: on a density 2 screen the small digits use a 40
        // px text size with a 6 px outline, the score digits 80 px with 10 px.
        smallFontBitmaps = createFontBitmaps(Color.WHITE, 3, Color.WHITE, 20);
        scoreFontBitmaps = createFontBitmaps(Color.WHITE, 5, Color.WHITE, 40);

        messageTaskCompleteBitmap = createTextBitmap(
                res.getText(R.string.task_complete), Color.WHITE, 3, Color.WHITE, 30);

        // Unlike the white complete message, the failure message uses the theme text color with
        // the text_shadow color as its outline.
        messageTaskFailedBitmap = createTextBitmap(
                res.getText(R.string.task_failed),
                res.getColor(R.color.text), 3,
                res.getColor(R.color.text_shadow), 30);

        Bitmap pencil = loadBitmap(R.drawable.level_digits_pencil);
        int height = pencil.getHeight();
        // The pencil sheet is one row of six equal cells; its cell size is reused for the aquarel
        // sheet.
        int width = pencil.getWidth() / 6;

        for (int i = 0; i < Constants.LEVELS_COUNT; ++i) {
            levelDigitPencilBitmaps[i] = Bitmap.createBitmap(pencil, i * width, 0, width, height);
        }

        Bitmap aquarel = loadBitmap(R.drawable.level_digits_aquarel);

        // Cuts six rows by LEVELS_COUNT columns with the pencil cell size, so the aquarel sheet
        // must use that same cell size and have at least six rows and LEVELS_COUNT columns.
        for (int row = 0; row < levelDigitAquarelBitmaps.length; ++row) {
            for (int column = 0; column < Constants.LEVELS_COUNT; ++column) {
                levelDigitAquarelBitmaps[row][column] = Bitmap.createBitmap(aquarel, column * width, row * height, width, height);
            }
        }

        progressBarBitmap = loadBitmap(R.drawable.progressbar);
        progressBarBackgroundBitmap = loadBitmap(R.drawable.progressbar_background);
    }

    /**
     * Only these characters get a bitmap; looking up any other char in the font maps returns null.
     */
    public static final char[] FONT_CHARS = new char[]{
            '+', '%', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    private static SparseArray<Bitmap> createFontBitmaps(
            int textColor, float textOutlineWidth, int outlineColor, float textSize) {

        final float textOutlineX = textOutlineWidth * screenDensity;
        final float textOutlineY = textOutlineWidth * screenDensity;
        final float textSizeY = textSize * screenDensity;

        SparseArray<Bitmap> fontBitmaps = new SparseArray<Bitmap>();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        // A zero-offset shadow whose radius is the outline width draws a glow around the glyphs
        // that acts as the outline.
        paint.setShadowLayer(textOutlineX, 0, 0, outlineColor);
        paint.setColor(textColor);
        paint.setTextSize(textSizeY);
        paint.setTypeface(typeface);
        paint.setFakeBoldText(true);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);

        Rect rect = new Rect();

        // Every cell is sized from the bounds of "0", so all characters share one cell size.
        paint.getTextBounds("0", 0, 1, rect);

        // The outline pads each side; with a 22 by 30 px glyph and a 6 px outline the cell is 34
        // wide and 42 high.
        int height = (int) (rect.bottom - rect.top + 2 * textOutlineY);
        int width = (int) (rect.right - rect.left + 2 * textOutlineX);
        // With centered alignment x is the cell's middle, and putting the baseline half a glyph
        // height below the middle centers a digit vertically.
        float deltaY = 0.5f * (rect.bottom - rect.top);

        for (int i = 0; i < FONT_CHARS.length; ++i) {

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawText(FONT_CHARS, i, 1, width / 2, height / 2 + deltaY, paint);
            fontBitmaps.put(FONT_CHARS[i], bitmap);
        }

        return fontBitmaps;
    }

    public static Bitmap createTextBitmap(CharSequence text,
                                          int textColor, float textOutlineWidth, int outlineColor, float textSize) {

        final float textOutlineX = textOutlineWidth * screenDensity;
        final float textOutlineY = textOutlineWidth * screenDensity;
        final float textSizeY = textSize * screenDensity;

        TextPaint paint = new TextPaint();
        paint.setShadowLayer(textOutlineX, 0f, 0, outlineColor);
        paint.setColor(textColor);
        paint.setTextSize(textSizeY);
        paint.setTypeface(typeface);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);

        // Lines wrap at 320 px and are centered within that width.
        StaticLayout layout = new StaticLayout(
                text, paint, 320, Layout.Alignment.ALIGN_CENTER, 1, 0f, true);

        float textWidth = 0f;

        for (int i = 0; i < layout.getLineCount(); ++i) {
            float width = layout.getLineWidth(i);
            textWidth = Math.max(textWidth, width);
        }

        int width = (int) Math.ceil(textWidth);
        int height = layout.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(
                (int) (width + 2 * textOutlineX), (int) (height + 2 * textOutlineY), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // layout.getWidth() is 320, so the shift is negative for narrower text: with a 200 px
        // widest line it is (200 - 320) / 2 = -60, moving the centered text from x 60 to x 0, and
        // then the outline padding is added.
        canvas.translate((width - layout.getWidth()) / 2 + textOutlineX, textOutlineY);
        layout.draw(canvas);

        return bitmap;
    }

    private static Bitmap recolorBitmap(Bitmap bitmap, int mul, int add) {
        // Draws into a new bitmap of the same size and config, so the source is left as it is.
        Bitmap newBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                bitmap.getConfig());

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        // LightingColorFilter multiplies each RGB channel by mul's channel over 255 and adds add's
        // channel, leaving alpha alone; adding BLACK adds nothing.
        paint.setColorFilter(new LightingColorFilter(mul, add));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return newBitmap;
    }

    public static Bitmap loadBitmap(int id) {
        android.content.res.Resources res = context.getResources();
        // Decodes a new bitmap on every call; nothing is cached.
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap getBackgroundBitmap(int world) {
        final Bitmap result;

        // World indexes 0 to 5 map to the six color backgrounds; any other index returns null, so
        // callers must handle null.
        switch (world) {
            case 0:
                result = loadBitmap(R.drawable.background_red);
                break;
            case 1:
                result = loadBitmap(R.drawable.background_orange);
                break;
            case 2:
                result = loadBitmap(R.drawable.background_yellow);
                break;
            case 3:
                result = loadBitmap(R.drawable.background_green);
                break;
            case 4:
                result = loadBitmap(R.drawable.background_blue);
                break;
            case 5:
                result = loadBitmap(R.drawable.background_violet);
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    public static int getAmbientMusicResId(int world) {
        final int resId;

        switch (world) {
            case 0:
                resId = R.raw.ambient_red;
                break;
            case 1:
                resId = R.raw.ambient_orange;
                break;
            case 2:
                resId = R.raw.ambient_yellow;
                break;
            case 3:
                resId = R.raw.ambient_green;
                break;
            case 4:
                resId = R.raw.ambient_blue;
                break;
            case 5:
                resId = R.raw.ambient_violet;
                break;
            // Out-of-range worlds fall back to the red track rather than failing.
            default:
                resId = R.raw.ambient_red;
                break;
        }

        return resId;
    }

    public static void applyTypeface(View view, Typeface typeface) {
        // Recurses through view groups but skips AdView subtrees; TextView leaves, which include
        // Buttons, get the typeface and all other views are left alone.
        if (view instanceof ViewGroup && !(view instanceof AdView)) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); ++i) {
                View childView = group.getChildAt(i);
                applyTypeface(childView, typeface);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
        }
    }
}
