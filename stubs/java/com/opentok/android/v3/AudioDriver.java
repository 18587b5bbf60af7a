/* Stand-in for OpenTok's native video core (see Session): the audio driver its wrapper installs. */
package com.opentok.android.v3;

public class AudioDriver {

    public static void setAudioDriver(Class<?> driver) {
    }

    public static class AudioSettings {
        public AudioSettings(int sampleRate, int numChannels, int bytesPerSample) {
        }
    }
}
