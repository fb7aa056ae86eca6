/*
 * Decodes an Aztec barcode from a binary image by detecting the symbol in its black-pixel matrix
 * and decoding the detector result. Detection is tried once with the detector flag false and, if
 * that fails, again with it true. When both attempts fail, the first attempt's exception is
 * preferred. On success the found points go to an optional callback from the hints. The text, raw
 * bytes, points and any byte segments or error-correction level are then packed into a Result.
 * reset does nothing, since the reader keeps no state between calls.
 */
package com.google.zxing.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

public final class AztecReader implements Reader {
    @Override
    public void reset() {
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException {
        // At most one of these is set by the first attempt, recording whichever exception it threw
        // so it can be rethrown later.
        NotFoundException notFoundException = null;
        FormatException formatException = null;
        Detector detector = new Detector(image.getBlackMatrix());
        ResultPoint[] points = null;
        DecoderResult decoderResult = null;
        try {
            AztecDetectorResult detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e) {
            formatException = e;
        }

        // Second attempt; if it fails too, the first attempt's exception is reported
        if (decoderResult == null) {
            try {
                AztecDetectorResult detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e) {
                // A NotFoundException from the first attempt wins over a FormatException. The
                // second attempt's own exception is thrown only if the first recorded neither.
                if (notFoundException != null) {
                    throw notFoundException;
                }

                if (formatException != null) {
                    throw formatException;
                }

                throw e;
            }
        }

        if (hints != null) {
            ResultPointCallback callback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                // points holds whatever the last detection returned, so after a retry the callback
                // sees the second attempt's points.
                for (ResultPoint point : points) {
                    callback.foundPossibleResultPoint(point);
                }
            }
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.AZTEC);
        // Metadata is attached only for the fields the decoder filled in.
        if (decoderResult.getByteSegments() != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, decoderResult.getByteSegments());
        }

        if (decoderResult.getECLevel() != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
        }

        return result;
    }
}
