/* Stand-in for Minecraft's RandomSource, not the real interface: a java.util.Random. */
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    private RandomSource() {}

    public static RandomSource m_216327_() { return new RandomSource(); }

    public long m_188505_() { return random.nextLong(); }
}
