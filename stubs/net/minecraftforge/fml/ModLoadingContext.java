/* Stand-in for Forge's ModLoadingContext, not the real class: collects the configs of the mod being constructed. */
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static ModLoadingContext current;
    final String modId;
    final List<ModConfig> configs = new ArrayList<>();

    ModLoadingContext(String modId) { this.modId = modId; }

    public static ModLoadingContext get() { return current; }

    static void set(ModLoadingContext context) { current = context; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }
}
