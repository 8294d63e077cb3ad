/* Stand-in for Minecraft's GameRules, not the real class: boolean rules, false until set. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final class Key {
        private Key() {}
    }

    public static final Key f_46133_ = new Key();

    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean m_46207_(Key key) { return values.getOrDefault(key, false); }

    public void set(Key key, boolean value) { values.put(key, value); }
}
