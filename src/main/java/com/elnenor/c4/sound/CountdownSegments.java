/*
 * Lists the countdown audio as 39 cues. Entry i of NAMES, START_MS and LENGTH_MS describes the
 * same cue. segmentIndexFor maps an elapsed time to the cue playing at that moment.
 */
package com.elnenor.c4.sound;

/**
 * Start offsets and lengths, in milliseconds, of the countdown audio cues.
 */
public final class CountdownSegments {
    private CountdownSegments() {}

    /**
     * All three arrays hold exactly this many entries and are read with the same index.
     */
    public static final int COUNT = 39;

    /** Ordered cue ids. */
    public static final String[] NAMES = {
        "cd_00", "cd_01", "cd_02", "cd_03", "cd_04", "cd_05", "cd_06", "cd_07",
        "cd_08", "cd_09", "cd_10", "cd_11", "cd_12", "cd_13", "cd_14", "cd_15",
        "cd_16", "cd_17", "cd_18", "cd_19", "cd_20", "cd_21", "cd_22", "cd_23",
        "cd_24", "cd_25", "cd_26", "cd_27", "cd_28", "cd_29", "cd_30", "cd_31",
        "cd_32", "cd_33", "cd_34", "cd_35", "cd_36", "cd_37", "cd_38"
    };

    /**
     * Offsets must stay in ascending order, because segmentIndexFor's backward scan returns the
     * first entry not above the elapsed time.
     */
    public static final int[] START_MS = {
        0, 1000, 2000, 3000, 4000, 5140, 6010, 6850, 8000, 9000, 10070, 10830,
        12000, 12990, 14000, 15000, 16000, 16900, 18090, 19220, 19780, 20840, 21860,
        22830, 24200, 25070, 25900, 27070, 28160, 28850, 30150, 31030, 32130, 32900,
        34050, 35080, 36010, 36980, 38040
    };

    /**
     * The last cue starts at 38040 and lasts 1945, ending at 39985, which equals TOTAL_MS.
     */
    public static final int[] LENGTH_MS = {
        1000, 1000, 1000, 1000, 1140, 870, 840, 1150, 1000, 1070, 760, 1170,
        990, 1010, 1000, 1000, 900, 1190, 1130, 560, 1060, 1020, 970,
        1370, 870, 830, 1170, 1090, 690, 1300, 880, 1100, 770, 1150, 1030,
        930, 970, 1060, 1945
    };

    /** Total countdown length in milliseconds. */
    public static final int TOTAL_MS = 39_985;

    public static int segmentIndexFor(int elapsedMs) {
        // Out-of-range times are pinned to the ends: 40000 becomes 39985 and maps to cue 38, while
        // -5 becomes 0 and maps to cue 0.
        int clamped = Math.max(0, Math.min(TOTAL_MS, elapsedMs));
        // Example: at 5200 the scan passes 6010 and stops at index 5, whose start is 5140, so cue
        // 5 is playing.
        for (int i = START_MS.length - 1; i >= 0; i--) {
            if (clamped >= START_MS[i]) return i;
        }
        // START_MS[0] is 0 and clamped is never negative, so with this table the loop always
        // returns before reaching this line.
        return 0;
    }
}
