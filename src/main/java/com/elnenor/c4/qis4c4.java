/*
 * The class Forge constructs for the mod. It registers the C4 entity type, the C4 item and the
 * sounds on the mod bus, registers the common config, the packet channel's message on common
 * setup, the commands and (when enabled) the self test on the game bus, and on the client the
 * countdown audio tick, the dropped-C4 markers, their HUD hint and the entity's renderer.
 */
package com.elnenor.c4;

import com.elnenor.c4.client.CountdownAudio;
import com.elnenor.c4.client.DroppedC4Hud;
import com.elnenor.c4.client.DroppedC4MarkerRenderer;
import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.item.C4Item;
import com.elnenor.c4.network.PacketHandler;
import com.elnenor.c4.sound.ModSounds;
import com.elnenor.c4.test.SelfTest;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(qis4c4.MODID)
public class qis4c4 {
    public static final String MODID = "qis4c4";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<EntityType<C4Entity>> C4_ENTITY = ENTITY_TYPES.register("c4",
            () -> EntityType.Builder.<C4Entity>m_20704_(C4Entity::new, MobCategory.MISC)
                    .m_20699_(C4Entity.WIDTH, C4Entity.HEIGHT)
                    .m_20712_(MODID + ":c4"));
    public static final RegistryObject<Item> QISC4_ITEM = ITEMS.register("qisc4", C4Item::new);

    public qis4c4() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        modEventBus.register(this);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        MinecraftForge.EVENT_BUS.register(new CommandHandler());
        // The self test halts the process when it is done, so it only runs when asked for.
        if (SelfTest.isEnabled()) {
            MinecraftForge.EVENT_BUS.register(SelfTest.class);
        }
    }

    @SubscribeEvent
    public void commonSetup(FMLCommonSetupEvent event) {
        // Every send looks the message up on the channel, so it must be registered before play.
        PacketHandler.register();
    }

    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                CountdownAudio.tick();
            }
        }

        @SubscribeEvent
        public static void onRenderLevel(RenderLevelStageEvent event) {
            DroppedC4MarkerRenderer.onRenderLevel(event);
        }

        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post event) {
            DroppedC4Hud.render(event.getGuiGraphics());
        }
    }

    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientModEvents {
        // The client needs a renderer for every entity type; the bomb has no model of its own.
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(C4_ENTITY.get(), NoopRenderer::new);
        }
    }
}
