/*
 * Stand-in for Minecraft's client, not the real class: an integrated client in the same JVM. A
 * test or example creates it for a profile that has joined the server; its ClientLevel starts
 * empty and the caller puts entities and blocks in. tick posts ClientTickEvent START and END;
 * frame posts RenderLevelStageEvent (AFTER_PARTICLES) and then RenderGuiEvent.Post, and returns
 * the GuiGraphics so the caller can read the screen; startUseItem is a right click in the air.
 */
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    /** The open screen, null when none is open. */
    public Object f_91080_;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Window window;

    public Minecraft(GameProfile profile, int width, int height) {
        this.window = new Window(width, height);
        this.f_91073_ = new ClientLevel();
        this.f_91074_ = new LocalPlayer(f_91073_, profile);
        instance = this;
    }

    /** The running client, null while none runs. */
    public static Minecraft m_91087_() { return instance; }

    public SoundManager m_91106_() { return soundManager; }
    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * A right click in the air: Forge's RightClickEmpty for each empty hand, on the client alone. A
     * hand that holds an item goes to the server instead, as ServerPlayer.useItem.
     */
    public void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (f_91074_.m_21120_(hand).m_41619_()) {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(f_91074_, hand));
            }
        }
    }

    public GuiGraphics frame(Camera camera, float partialTick) {
        PoseStack view = new PoseStack();
        view.m_252781_(new Quaternionf(camera.m_253121_()).conjugate());
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0),
                (float) window.m_85445_() / window.m_85446_(), 0.05f, 1000.0f);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                view, projection, partialTick, camera));
        GuiGraphics graphics = new GuiGraphics(window.m_85445_(), window.m_85446_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    /** Closes the client. */
    public void close() { instance = null; }
}
