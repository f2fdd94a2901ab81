package com.elrono.book.global;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Sizes bitmaps for display: a filled box, or a round photo.
 */
public class BitmapScaler {

    /**
     * Scales with the ratio kept until the whole width × height box is covered, then crops the
     * overflow equally on both sides.
     */
    public static Bitmap scaleToFill(Bitmap b, int width, int height) {
        float scale = Math.max((float) width / b.getWidth(), (float) height / b.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - b.getWidth() * scale) / 2, (height - b.getHeight() * scale) / 2);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(b, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A sizePx square filled with the photo, cut to the circle inside it.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap b, int sizePx) {
        Bitmap square = scaleToFill(b, sizePx, sizePx);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap result = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = sizePx / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }
}
