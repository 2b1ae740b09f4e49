/*
 * Encodes text into a black-and-white QR code bitmap with ZXing and reports the result through a
 * Delegate. encodeQRCode does the encoding synchronously on the calling thread and then calls
 * exactly one delegate method before returning, so heavy sizes block that thread.
 */
package com.zenvenor.oddjobs.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeEncoder {

    /**
     * Exactly one of these two methods is called per encodeQRCode call, on the caller's thread.
     */
    public interface Delegate {
        void onEncodeQRCodeSuccess(Bitmap bitmap);

        void onEncodeQRCodeFailure();
    }

    /**
     * 把 content 编成边长 size 像素的黑白二维码，结果交给 delegate
     */
    public static void encodeQRCode(String content, int size, Delegate delegate) {
        // The private encoder returns null instead of throwing, which is what selects the failure
        // callback.
        Bitmap bitmap = syncEncodeQRCode(content, size);
        if (bitmap != null) {
            delegate.onEncodeQRCodeSuccess(bitmap);
        } else {
            delegate.onEncodeQRCodeFailure();
        }
    }

    private static Bitmap syncEncodeQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded; level H is the highest error correction, making
        // the code denser; a margin of 1 module keeps a thinner quiet zone than ZXing's default of
        // 4.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // ZXing never renders below the code's own minimum size, so the matrix can be larger
            // than requested and width and height are read back from it.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so module (x, y) lands at index y*width+x,
                    // e.g. x=3, y=2 in a 200-wide matrix is index 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
