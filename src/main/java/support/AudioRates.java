/*
 * Computes capture and encode sample rates from one rate and an optional ratio; channels is
 * accepted but does not change the result.
 */
package support;

import android.util.Rational;

import rates.SampleRates;

public class AudioRates {
    /**
     * The rate is the encode rate; the capture rate is it scaled by captureToEncode, or the same
     * rate when no ratio is given.
     */
    public static SampleRates resolve(int rate, int channels, Rational captureToEncode) {
        if (captureToEncode == null) {
            return new SampleRates(rate, rate);
        }
        // Example: 44100 with a ratio of 1/2 gives 22050 through Math.round, while the encode rate
        // stays 44100.
        return new SampleRates((int) Math.round(rate * captureToEncode.doubleValue()), rate);
    }
}
