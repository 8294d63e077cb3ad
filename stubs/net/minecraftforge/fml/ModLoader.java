/*
 * Stand-in for FML's loader, not the real one. It finds the mods on the class path through their
 * META-INF/mods.toml: the class folder or jar holding that file is scanned for @Mod and
 * @Mod.EventBusSubscriber classes, and every @Mod id must be declared in the file. For each mod it
 * registers the subscribers on their bus (Dist.CLIENT ones only when a client runs), constructs
 * the mod, then runs registration, loads the configs from GAMEDIR/config, and posts
 * FMLCommonSetupEvent and, on a client, EntityRenderersEvent.RegisterRenderers.
 */
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);

    private record LoadedMod(String id, EventBus bus, List<ModConfig> configs) {}

    private static final List<LoadedMod> MODS = new ArrayList<>();

    private ModLoader() {}

    public static void load(Path gameDir, Dist dist) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> declared = new HashSet<>();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            try (Reader in = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = new TomlParser().parse(in).get("mods");
                for (Config mod : mods) declared.add(mod.get("modId"));
            }
            for (String name : classNames(modsToml)) {
                Class<?> type;
                try {
                    type = Class.forName(name, false, loader);
                } catch (LinkageError e) {
                    continue;
                }
                if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
                if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(type);
            }
        }
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            if (!declared.contains(modId)) throw new IllegalStateException("Mod " + modId + " is not declared in a META-INF/mods.toml");
            EventBus modBus = new EventBus();
            for (Class<?> subscriber : subscribers) {
                Mod.EventBusSubscriber at = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                if (!at.modid().equals(modId) || !Arrays.asList(at.value()).contains(dist)) continue;
                (at.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            ModLoadingContext context = new ModLoadingContext(modId);
            ModLoadingContext.set(context);
            modClass.getDeclaredConstructor().newInstance();
            MODS.add(new LoadedMod(modId, modBus, context.configs));
            LOGGER.info("Constructed mod {}", modId);
        }
        // Registries fill in the game's order: sounds, blocks, entity types, items.
        for (ForgeRegistry<?> registry : List.<ForgeRegistry<?>>of(ForgeRegistries.SOUND_EVENTS,
                ForgeRegistries.BLOCKS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.ITEMS)) {
            for (LoadedMod mod : MODS) mod.bus.post(new RegisterEvent(registry));
        }
        loadConfigs(gameDir);
        for (LoadedMod mod : MODS) mod.bus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            for (LoadedMod mod : MODS) mod.bus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    /** Reads every mod's config files again and tells the mod, as a restart would. */
    public static void loadConfigs(Path gameDir) throws Exception {
        for (LoadedMod mod : MODS) {
            for (ModConfig config : mod.configs) {
                config.spec.load(gameDir.resolve("config").resolve(config.fileName));
                mod.bus.post(new ModConfigEvent.Loading());
            }
        }
    }

    /** The classes in the class folder or jar that holds the given META-INF/mods.toml. */
    private static List<String> classNames(URL modsToml) throws Exception {
        List<String> names = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            ((JarURLConnection) modsToml.openConnection()).getJarFile().stream()
                    .map(entry -> entry.getName())
                    .filter(name -> name.endsWith(".class"))
                    .forEach(name -> names.add(name.substring(0, name.length() - 6).replace('/', '.')));
            return names;
        }
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                String relative = root.relativize(f).toString();
                names.add(relative.substring(0, relative.length() - 6).replace(f.getFileSystem().getSeparator(), "."));
            });
        }
        return names;
    }
}
