/*
 * Glide bitmap transformation that first center-crops the image to the requested size and then
 * paints it through a rounded-rectangle path, rounding only the corners a CornerType selects.
 * transform runs CenterCrop, then roundCrop gets a destination bitmap and a shader over the
 * cropped image. drawRoundRect turns the corner type into the eight radii that drawPath passes to
 * Path.addRoundRect. equals, hashCode and updateDiskCacheKey all depend on the radius and the
 * corner type, so two instances with the same pair share cache entries.
 */
package com.veldadex.jiangjiumeng.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class CornerTransform extends CenterCrop {

    private static final int VERSION = 1;
    /**
     * Cache identity prefix; changing VERSION changes ID and so every disk cache key this
     * transformation writes.
     */
    private static final String ID = "com.bumptech.glideCornerTransform." + VERSION;

    /**
     * Encoded once with the CHARSET inherited from Glide's Key interface, so updateDiskCacheKey
     * does not encode the prefix again on each call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Radius in pixels of the already center-cropped output bitmap, used for both x and y, so each
     * rounded corner is circular.
     */
    private float mRadius;
    private CornerType mCornerType;

    public CornerTransform(float radius, CornerType cornerType) {
        mRadius = radius;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping runs before rounding so the corners are cut on a bitmap of exactly outWidth by
        // outHeight; rounding the source first would let the crop cut the curves off.
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);

        return roundCrop(pool, bitmap);
    }

    /**
     * 圆角裁剪
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        // Null input is returned as null; otherwise the result has the same size as source and
        // uses ARGB_8888, which keeps an alpha channel for the area outside the path.
        if (source == null) return null;
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Falls back to a new bitmap when the pool has none of this size and config to reuse.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader maps source pixels onto the canvas at the same coordinates, so filling the
        // path copies exactly the region inside the rounded rectangle; CLAMP only matters past the
        // bitmap edges, which the path never reaches.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        Path path = new Path();
        drawRoundRect(canvas, paint, path, width, height);
        return result;
    }

    /**
     * 绘制圆角效果
     */
    private void drawRoundRect(Canvas canvas, Paint paint, Path path, int width, int height) {
        // Each case builds the radii in addRoundRect order as x,y pairs: top-left, top-right,
        // bottom-right, bottom-left. For example TOP with radius 12 gives {12,12,12,12,0,0,0,0},
        // which rounds the two upper corners and leaves the lower ones square. A null mCornerType
        // throws NullPointerException at the switch, and only an enum constant with no case here
        // reaches default.
        switch (mCornerType) {
            case ALL:
                //四个圆角
                drawPath(new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius},
                        canvas, paint, path, width, height);
                break;
            case TOP_LEFT:
                //左上圆角
                drawPath(new float[]{mRadius, mRadius, 0, 0, 0, 0, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case TOP_RIGHT:
                //右上圆角
                drawPath(new float[]{0, 0, mRadius, mRadius, 0, 0, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case BOTTOM_RIGHT:
                //右下圆角
                drawPath(new float[]{0, 0, 0, 0, mRadius, mRadius, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case BOTTOM_LEFT:
                //左下圆角
                drawPath(new float[]{0, 0, 0, 0, 0, 0, mRadius, mRadius},
                        canvas, paint, path, width, height);
                break;
            case TOP:
                //上方圆角
                drawPath(new float[]{mRadius, mRadius, mRadius, mRadius, 0, 0, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case BOTTOM:
                //下方圆角
                drawPath(new float[]{0, 0, 0, 0, mRadius, mRadius, mRadius, mRadius},
                        canvas, paint, path, width, height);
                break;
            case LEFT:
                //左侧圆角
                drawPath(new float[]{mRadius, mRadius, 0, 0, 0, 0, mRadius, mRadius},
                        canvas, paint, path, width, height);
                break;
            case RIGHT:
                //右侧圆角
                drawPath(new float[]{0, 0, mRadius, mRadius, mRadius, mRadius, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case TOP_LEFT_BOTTOM_RIGHT:
                //左上,右下圆角
                drawPath(new float[]{mRadius, mRadius, 0, 0, mRadius, mRadius, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case TOP_RIGHT_BOTTOM_LEFT:
                //右上,左下圆角
                drawPath(new float[]{0, 0, mRadius, mRadius, 0, 0, mRadius, mRadius},
                        canvas, paint, path, width, height);
                break;
            case TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT:
                //左上,右上,右下
                drawPath(new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, 0, 0},
                        canvas, paint, path, width, height);
                break;
            case TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT:
                //右上,右下,左下
                drawPath(new float[]{0, 0, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius},
                        canvas, paint, path, width, height);
                break;
            default:
                throw new RuntimeException("RoundedCorners type not belong to CornerType");
        }
    }

    /**
     * 绘制自定义圆角（路径）
     */
    private void drawPath(float[] radius, Canvas canvas, Paint paint, Path path, int width, int height) {
        // 指定了8个半径值的数组，前两个元素表示左上角x,y轴方向的半径，
        // 然后顺时针依次是: 右上角，右下角，左下角。每个角都是椭圆，如果x,y轴方向半径相同，则为圆角。
        path.addRoundRect(new RectF(0, 0, width, height), radius, Path.Direction.CW);
        // The path covers the whole bitmap, so only the corner areas outside the curves stay
        // undrawn; roundCrop passes a fresh Path, so no earlier shape is added to it.
        canvas.drawPath(path, paint);
    }


    /**
     * Selects which corners get mRadius, while the rest stay square. hashCode uses the ordinal and
     * the disk cache key uses the name, so reordering or renaming constants changes those values.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        TOP_LEFT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_LEFT,
        TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT
    }

    @Override
    public boolean equals(Object o) {
        // Equality on radius and corner type matches what hashCode and updateDiskCacheKey use, so
        // Glide treats equal transformations as the same cache key.
        return o instanceof CornerTransform && ((CornerTransform) o).mRadius == mRadius
                && ((CornerTransform) o).mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        // Combines the ID hash, the radius bits and the corner ordinal with factor 31; for example
        // radius 0f with ALL gives ID.hashCode() * 961, since both later terms are 0.
        return (ID.hashCode() * 31 + Float.floatToIntBits(mRadius)) * 31 + mCornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Appends radius and corner name as text, e.g. radius 8 with TOP gives "8.0TOP", so
        // different radii or corner sets produce different disk cache entries.
        messageDigest.update((mRadius + mCornerType.name()).getBytes(CHARSET));
    }
}
