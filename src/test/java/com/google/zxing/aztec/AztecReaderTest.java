/*
 * Round-trips an Aztec symbol through zxing. AztecWriter encodes a text into a BitMatrix, bitmap()
 * renders that matrix as ARGB pixels, and AztecReader must decode the same text. An all-white
 * image must throw NotFoundException instead of returning a result.
 */
package com.google.zxing.aztec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

public class AztecReaderTest {

    /**
     * Each set module becomes an opaque black pixel (0xFF000000) and each clear one an opaque
     * white pixel (0xFFFFFFFF), stored in rows, y * width + x.
     */
    private static BinaryBitmap bitmap(BitMatrix matrix) {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        LuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        // HybridBinarizer turns the luminance back into black and white, so the reader sees the
        // same modules that were written.
        return new BinaryBitmap(new HybridBinarizer(source));
    }

    @Test
    public void decodesASymbolThatZxingWrote() throws Exception {
        // Asks for a 120 by 120 matrix. The writer may scale the symbol into that size, and
        // bitmap() uses whatever size the matrix has.
        BitMatrix symbol = new AztecWriter().encode("00:11:22:33:44:55", BarcodeFormat.AZTEC, 120, 120);
        Result result = new AztecReader().decode(bitmap(symbol));
        assertEquals("00:11:22:33:44:55", result.getText());
        // The decoded format must be AZTEC as well as the text.
        assertEquals(BarcodeFormat.AZTEC, result.getBarcodeFormat());
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        // A fresh BitMatrix has every bit clear, so the image is all white and contains no symbol
        // to find.
        new AztecReader().decode(bitmap(new BitMatrix(120, 120)));
    }
}
