/*
 * Plain stand-in for the device's equalizer effect (the effect is the device's), registered in
 * robolectric.properties. Robolectric's own shadow answers no band levels, so this one answers as
 * a 5-band device: levels from -15 dB to +15 dB, fixed centre frequencies, and three presets that
 * set the band levels when used.
 */
package com.belnolix.radioding.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Answers the equalizer's queries from fixed tables and passes any other key to ShadowEqualizer;
 * choosing a preset first writes that preset's five band levels through the parent's setter, then
 * stores the preset itself, so the parent holds the new band levels.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESET_NAMES = {"Normal", "Rock", "Jazz"};
    private static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 1200}, {400, 200, -200, 200, 500}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        byte[] key = parameter.array();
        switch (AudioEffect.byteArrayToInt(key)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return value(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
            case Equalizer.PARAM_BAND_LEVEL:
                return value(AudioEffect.shortToByteArray((short) 0));
            case Equalizer.PARAM_CENTER_FREQ:
                return value(AudioEffect.intToByteArray(CENTER_MILLIHERTZ[AudioEffect.byteArrayToInt(key, 4)]));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return value(AudioEffect.shortToByteArray((short) PRESET_NAMES.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                return value((PRESET_NAMES[AudioEffect.byteArrayToInt(key, 4)] + "\0").getBytes());
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                byte[] key = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(band));
                super.native_setParameter(key.length, key, 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    private static Optional<ByteBuffer> value(byte[] bytes) {
        return Optional.of(ByteBuffer.wrap(bytes));
    }
}
