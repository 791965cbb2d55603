/*
 * Turns a string into a QR code image. The content is encoded as UTF-8 into a BitMatrix of the
 * requested size, and each cell is then copied into an ARGB bitmap as opaque black or white. Any
 * exception is logged and yields null, so callers must check for null.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码生成器
 */

public class QrCodeGenerator {

    /**
     * 生成二维码 Bitmap
     *
     * @param content 内容
     * @param width   宽度
     * @param height  高度
     * @return 二维码图片，失败时返回 null
     */
    public static Bitmap createQrCodeBitmap(String content, int width, int height) {
        try {
            // 配置参数
            Hashtable<EncodingHint, Object> hs = new Hashtable<>();
            hs.put(EncodingHint.CHARACTER_SET, "utf-8");

            // 图像数据转换，使用了矩阵转换
            QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
            BitMatrix bitMatrix = qrCodeEncoder.encode(content, BarcodeFormat.QR_CODE, width, height, hs);

            // The bitmap's dimensions come from the matrix, so the pixel loops below stay within
            // both.
            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);

            // 逐个像素按矩阵的值填充黑白两色
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    // Set cells become opaque black (0xff000000) and clear cells opaque white.
                    if (bitMatrix.get(x, y)) {
                        bitmap.setPixel(x, y, 0xff000000);
                    } else {
                        bitmap.setPixel(x, y, 0xffffffff);
                    }
                }
            }
            return bitmap;
        } catch (Exception e) {
            SdkLog.logInfo("生成二维码失败:" + e.getMessage());
            return null;
        }
    }
}
