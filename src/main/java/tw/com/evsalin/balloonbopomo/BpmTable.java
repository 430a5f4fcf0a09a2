package tw.com.evsalin.balloonbopomo;

import java.util.Random;

/**
 * The 37 Bopomofo symbols, bpm ids 1 to 37 in the order they are taught: ㄅ to ㄙ, ㄧㄨㄩ, ㄚ to ㄦ.
 * Each belongs to a level, the group it is taught with.
 */
public class BpmTable {
    private static final Random mRandom = new Random();

    // level of bpm id i+1
    private static final int[] LEVELS = {
            1, 1, 1, 1,     // ㄅㄆㄇㄈ
            2, 2, 2, 2,     // ㄉㄊㄋㄌ
            3, 3, 3,        // ㄍㄎㄏ
            4, 4, 4,        // ㄐㄑㄒ
            5, 5, 5, 5,     // ㄓㄔㄕㄖ
            6, 6, 6,        // ㄗㄘㄙ
            7, 7, 7,        // ㄧㄨㄩ
            8, 8, 8, 8,     // ㄚㄛㄜㄝ
            9, 9, 9, 9,     // ㄞㄟㄠㄡ
            10, 10, 10, 10, // ㄢㄣㄤㄥ
            11,             // ㄦ
    };

    // image of bpm id i+1
    private static final int[] CHAR_IMAGES = {
            R.drawable.bpm_01, R.drawable.bpm_02, R.drawable.bpm_03, R.drawable.bpm_04,
            R.drawable.bpm_05, R.drawable.bpm_06, R.drawable.bpm_07, R.drawable.bpm_08,
            R.drawable.bpm_09, R.drawable.bpm_10, R.drawable.bpm_11, R.drawable.bpm_12,
            R.drawable.bpm_13, R.drawable.bpm_14, R.drawable.bpm_15, R.drawable.bpm_16,
            R.drawable.bpm_17, R.drawable.bpm_18, R.drawable.bpm_19, R.drawable.bpm_20,
            R.drawable.bpm_21, R.drawable.bpm_22, R.drawable.bpm_23, R.drawable.bpm_24,
            R.drawable.bpm_25, R.drawable.bpm_26, R.drawable.bpm_27, R.drawable.bpm_28,
            R.drawable.bpm_29, R.drawable.bpm_30, R.drawable.bpm_31, R.drawable.bpm_32,
            R.drawable.bpm_33, R.drawable.bpm_34, R.drawable.bpm_35, R.drawable.bpm_36,
            R.drawable.bpm_37,
    };

    private static final int[] BALLOON_IMAGES = {
            R.drawable.balloon_red, R.drawable.balloon_orange, R.drawable.balloon_yellow,
            R.drawable.balloon_green, R.drawable.balloon_blue, R.drawable.balloon_purple,
    };

    /**
     * Walks the symbols in their fixed order from the given order, wrapping after the last.
     * Returns { level, bpm id, next order }.
     */
    public static int[] getNextBpmCharWithFixedLevel(int order) {
        int index = order % CHAR_IMAGES.length;
        return new int[] { LEVELS[index], index + 1, (index + 1) % CHAR_IMAGES.length };
    }

    public static int getCharImageByBpmId(int bpmId) {
        return CHAR_IMAGES[bpmId - 1];
    }

    public static int getRandomBalloonImageByBpmId(int bpmId) {
        return BALLOON_IMAGES[mRandom.nextInt(BALLOON_IMAGES.length)];
    }
}
