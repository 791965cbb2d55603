/*
 * Turns a non-empty string into a QR code bitmap using ZXing. encode checks its arguments, reads
 * the optional error-correction and margin hints, and copies every hint to ZXing's own hint type
 * by name. It then encodes and hands the module matrix to renderMatrix, which scales it by a
 * whole-number factor and centres it in the requested size.
 */
package com.obbedex.services.external.hex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

public final class QrCodeEncoder {
  /**
   * Each module becomes a square block of multiple×multiple pixels. Example: a 21×21 matrix,
   * margin 4, 100×100 requested: output 100×100, multiple = min(100/29, 100/29) = 3, startX =
   * startY = (100 − 63)/2 = 18. Requesting 0×0 grows the output to 29×29 with multiple 1.
   */
  private static BitMatrix renderMatrix(QRCode rawBitMatrix, int width, int height, int margin) {
    ByteMatrix matrix = rawBitMatrix.getMatrix();
    if (matrix == null) {
      throw new IllegalStateException();
    }

    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    // The output is never smaller than the matrix plus the quiet zone on both sides.
    int outputWidth = Math.max(width, matrixWidth + margin * 2);
    int outputHeight = Math.max(height, matrixHeight + margin * 2);

    int multiple = Math.min(outputWidth / (matrixWidth + margin * 2), outputHeight / (matrixHeight + margin * 2));
    // The margin is not drawn directly; it comes from the unset border left by centring the scaled
    // matrix.
    int startX = (outputWidth - matrixWidth * multiple) / 2;
    int startY = (outputHeight - matrixHeight * multiple) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = startY; inputY < matrixHeight; inputY++, outputY += multiple) {
      for (int inputX = 0, outputX = startX; inputX < matrixWidth; inputX++, outputX += multiple) {
        // Only modules equal to 1 are painted; everything else stays unset in the new BitMatrix.
        if (matrix.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
      Map<EncodingHint, ?> hints) throws ServiceException, WriterException {
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }
    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
    }

    // Defaults are level L and a 4-module quiet zone when no hints are given.
    ErrorLevel errorCorrectionLevel = ErrorLevel.L;
    int quietZone = 4;
    if (hints != null) {
      if (hints.containsKey(EncodingHint.ERROR_CORRECTION)) {
        // The hint value's toString must match an ErrorLevel constant name, or valueOf throws
        // IllegalArgumentException.
        errorCorrectionLevel = ErrorLevel.valueOf(hints.get(EncodingHint.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodingHint.MARGIN)) {
        quietZone = Integer.parseInt(hints.get(EncodingHint.MARGIN).toString());
      }
    }

    Map<EncodeHintType, Object> encodeHints = new EnumMap<>(EncodeHintType.class);
    if (hints != null) {
      for (Map.Entry<EncodingHint, ?> hint : hints.entrySet()) {
        // Each EncodingHint key name must also name an EncodeHintType constant, or valueOf throws.
        encodeHints.put(EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
      }
    }
    // ErrorLevel is mapped to ZXing's ErrorCorrectionLevel by constant name.
    QRCode code = Encoder.encode(contents, ErrorCorrectionLevel.valueOf(errorCorrectionLevel.name()), encodeHints);
    return renderMatrix(code, width, height, quietZone);
  }
}
