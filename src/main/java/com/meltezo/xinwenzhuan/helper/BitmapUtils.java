package com.meltezo.xinwenzhuan.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.Pref;
import com.galriria.base.helper.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xubai.taojinhao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Poster drawing: each draw* call returns a new bitmap (the input stays as it is), so a poster is
 * built by chaining, e.g. {@code b = drawText(b, ...); b = drawQrCode(b, url, 200, 40, 900);}.
 * Coordinates and sizes are pixels of the bitmap.
 */
public class BitmapUtils {

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Pref key that tells the page the WeChat group picture was saved.
     */
    static final String KEY_GROUP_PIC_SAVED = "wechat_group_pic_saved";

    private static Bitmap mutableCopy(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The text with its baseline at y, starting at x.
     */
    public static Bitmap drawText(Bitmap bitmap, String text, float x, float y, Paint paint) {
        Bitmap result = mutableCopy(bitmap);
        new Canvas(result).drawText(text, x, y, paint);
        return result;
    }

    /**
     * The same as drawText, struck through.
     */
    public static Bitmap drawStrikeThroughText(Bitmap bitmap, String text, int x, int y, TextPaint paint) {
        TextPaint strike = new TextPaint(paint);
        strike.setFlags(strike.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return drawText(bitmap, text, x, y, strike);
    }

    /**
     * The text wrapped to width, its first line's top at (x, y).
     */
    public static Bitmap drawWrappedText(Bitmap bitmap, String text, int width, int x, int y, TextPaint paint) {
        Bitmap result = mutableCopy(bitmap);
        Canvas canvas = new Canvas(result);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
        return result;
    }

    /**
     * Draws the text centred in box, horizontally and vertically, on the canvas itself.
     */
    public static void drawTextCentered(Canvas canvas, String text, Paint paint, Rect box) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = box.centerX() - paint.measureText(text) / 2;
        float y = box.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * overlay drawn over bitmap with its top left corner at (left, top).
     */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay, float left, float top) {
        Bitmap result = mutableCopy(bitmap);
        new Canvas(result).drawBitmap(overlay, left, top, null);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A size x size QR code of content (black on white), drawn at (x, y). Content that cannot be
     * encoded leaves the bitmap unchanged (copied).
     */
    public static Bitmap drawQrCode(Bitmap bitmap, String content, int size, int x, int y) {
        Bitmap qrCode = qrCode(content, size);
        return qrCode == null ? mutableCopy(bitmap) : overlayBitmap(bitmap, qrCode, x, y);
    }

    static Bitmap qrCode(String content, int size) {
        if (content == null || content.isEmpty() || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    pixels[row * w + col] = matrix.get(col, row) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap qr = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            qr.setPixels(pixels, 0, w, 0, 0, w, h);
            return qr;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The largest centred circle of the bitmap, transparent outside.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix offset = new android.graphics.Matrix();
        offset.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /**
     * Loads the avatar at width x height and hands it over as a circle on the main thread. An
     * empty url or a failed load gives the default avatar instead.
     */
    public static void loadCircleAvatar(String url, int width, int height, final BitmapCallback callback) {
        ImageLoader.loadBitmap(App.instance(), url, new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onBitmap(toCircle(resource));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Bitmap fallback = BitmapFactory.decodeResource(App.instance().getResources(), R.mipmap.default_avatar);
                callback.onBitmap(fallback == null ? null : toCircle(fallback));
            }
        });
    }

    /**
     * Writes the bitmap as JPEG to Pictures/dir/fileName (".jpg" added when the name has no
     * extension) and tells the media scanner, so it shows in the gallery. Returns the file, or null
     * when it could not be written.
     */
    public static File saveBitmapToGallery(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        boolean png = fileName.toLowerCase().endsWith(".png");
        File file = new File(folder, fileName.contains(".") ? fileName : fileName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        App.instance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /**
     * Whether the WeChat group picture has been saved (see shareWechatGroupImage).
     */
    public static boolean hasSavedImages() {
        return Pref.getBoolean(KEY_GROUP_PIC_SAVED, false);
    }

    /**
     * Downloads the WeChat group picture and saves it to the gallery under the last part of path
     * (or a time-stamped name when path is empty), so the user can send it in WeChat.
     */
    public static void shareWechatGroupImage(String imageUrl, final String path) {
        ImageLoader.loadBitmap(App.instance(), imageUrl, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                String name = path == null || path.isEmpty()
                        ? "wechat_group_" + System.currentTimeMillis()
                        : new File(path).getName();
                if (saveBitmapToGallery(resource, "", name) != null) {
                    Pref.edit().putBoolean(KEY_GROUP_PIC_SAVED, true).apply();
                    ToastUtils.showShort("图片已保存到相册");
                } else {
                    ToastUtils.showShort("保存失败");
                }
            }
        });
    }
}
