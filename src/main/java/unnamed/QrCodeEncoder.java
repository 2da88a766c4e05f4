/*
 * Builds a ZXing QR matrix from UTF-8 text with the given error correction and a one-module quiet
 * zone. It then copies the matrix pixel by pixel into an ARGB_8888 bitmap, using color for dark
 * modules and background for the rest.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps drawn with ZXing.
 */
public class QrCodeEncoder {

    /**
     * Returns null when the content cannot be encoded.
     */
    public static Bitmap encode(String content, int width, int height, ErrorCorrectionLevel level, int color, int background) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // The margin is counted in modules, not pixels; the writer scales the code up to fill
        // width × height.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: pixel (x, y) goes to index y × width + x, which matches
                    // the stride of width that createBitmap assumes here.
                    pixels[y * width + x] = matrix.get(x, y) ? color : background;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Also the path for content too long for the chosen correction level. Empty content
            // makes QRCodeWriter throw IllegalArgumentException, which is not caught here.
            return null;
        }
    }
}
