package com.google.a.a;

import com.google.a.c_2;
import com.google.a.e_2;
import com.google.a.f_2;
import com.google.a.i;
import com.google.a.k;
import com.google.a.m;
import com.google.a.n;
import com.google.a.o;

import java.util.Map;

public final class AztecReader implements k {
    public AztecReader() {
    }

    @Override
    public final void a() {
    }

    @Override
    public final m a(c_2 image, Map<e_2, ?> hints) throws i, f_2 {
        i notFoundException = null;
        f_2 formatException = null;
        com.google.a.a.b.a_2 detector = new com.google.a.a.b.a_2(image.a());
        o[] points = null;
        com.google.a.b.e_2 decoderResult = null;
        try {
            // The first attempt calls the detector with false. The retry below uses true and runs
            // only if this produced no decoder result.
            a_2 detectorResult = detector.a(false);
            // If the retry runs and succeeds, it overwrites these points, so the reported points
            // come from the attempt that decoded.
            points = detectorResult.e;
            decoderResult = new com.google.a.a.a.a_2().a(detectorResult);
        } catch (i e) {
            notFoundException = e;
        } catch (f_2 e) {
            formatException = e;
        }

        // Second attempt; if it fails too, the first attempt's exception is reported
        if (decoderResult == null) {
            try {
                a_2 detectorResult = detector.a(true);
                points = detectorResult.e;
                decoderResult = new com.google.a.a.a.a_2().a(detectorResult);
            } catch (i | f_2 e) {
                // Among first-attempt failures, not-found is reported ahead of a format error.
                if (notFoundException != null) {
                    throw notFoundException;
                }

                if (formatException != null) {
                    throw formatException;
                }

                // The second attempt's own exception surfaces only when the first attempt recorded
                // neither.
                throw e;
            }
        }

        if (hints != null) {
            hints.get(e_2.NEED_RESULT_POINT_CALLBACK);
        }

        // Byte segments and the error correction level are attached only when the decoder supplied
        // them.
        m result = new m(decoderResult.b, decoderResult.a, points, com.google.a.a_2.AZTEC);
        if (decoderResult.c != null) {
            result.a(n.BYTE_SEGMENTS, decoderResult.c);
        }

        if (decoderResult.d != null) {
            result.a(n.ERROR_CORRECTION_LEVEL, decoderResult.d);
        }

        return result;
    }
}
