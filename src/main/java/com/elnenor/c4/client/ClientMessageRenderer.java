/*
 * Draws three kinds of client HUD text from static state that the public methods set and
 * onRenderGui reads every frame. A message or install countdown is stored per UUID in
 * currentMessages. updateCache turns the current entry into a string and a centered position, and
 * onRenderGui refreshes that cache at most every UPDATE_INTERVAL_MS and draws it above the screen
 * center. Below the center, a defuse progress line with a bar takes precedence over a short
 * notice, and each disappears on its own once its expiry time passes. All timing uses
 * System.currentTimeMillis.
 */
package com.elnenor.c4.client;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端HUD消息渲染器
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "qis4c4")
public class ClientMessageRenderer {
    
    /**
     * Holds either a fixed message (isCountdown false, text shown until expireTime) or a countdown
     * whose text is rebuilt from startTime and totalDuration on each cache refresh.
     */
    private static class MessageData {
        String text;
        long expireTime;
        boolean isCountdown;

        long startTime;
        int totalDuration;
        String type;

        long lastUpdateTime = 0;
        private static final DecimalFormat FORMAT = new DecimalFormat("0.0");
        
        MessageData(String text, long expireTime) {
            this.text = text;
            this.expireTime = expireTime;
            this.isCountdown = false;
            this.type = "message";
        }
        
        MessageData(long startTime, int totalDuration, String type) {
            this.text = "";
            this.isCountdown = true;
            this.startTime = startTime;
            this.totalDuration = totalDuration;
            this.type = type;
            // 给予一点宽容时间
            this.expireTime = startTime + totalDuration + 500;
            this.lastUpdateTime = startTime;
        }
        
        boolean isExpired() {
            return System.currentTimeMillis() > expireTime;
        }
        
        String getCountdownText() {
            if (!isCountdown) return text;
            
            long now = System.currentTimeMillis();
            long elapsed = now - startTime;
            
            // Example: totalDuration 3000 with 1240 ms elapsed gives 1.76 s remaining, which
            // FORMAT shows as 1.8.
            double totalSeconds = totalDuration / 1000.0;
            double elapsedSeconds = elapsed / 1000.0;
            
            double remainingSeconds = totalSeconds - elapsedSeconds;
            
            // 如果剩余极小，返回 null 以清除显示
            if (remainingSeconds <= 0.05) {
                // A null here is how updateCache knows the countdown ended and removes the entry.
                return null; 
            }
            
            String timeStr = FORMAT.format(remainingSeconds);
            
            if ("install".equals(type)) {
                return "§e 安装中... " + timeStr + " 秒 ";
            }
            // Countdowns of any other type have empty text, so they draw nothing and updateCache
            // removes them on the first refresh.
            return text;
        }
    }
    
    /**
     * Keyed by the UUID from mc.f_91074_.m_20148_(). A new message or countdown for the same key
     * replaces the old one, so at most one is shown.
     */
    private static final Map<UUID, MessageData> currentMessages = new HashMap<>();
    
    /**
     * lastRenderTime only advances when updateCache stores non-empty text, so an empty result is
     * retried on the next frame instead of after UPDATE_INTERVAL_MS.
     */
    private static long lastRenderTime = 0;
    private static String cachedText = "";
    private static int cachedX = 0;
    private static int cachedY = 0;
    private static final long UPDATE_INTERVAL_MS = 100;

    private static final int Y_OFFSET = -30;

    // 准心下方通知与拆除进度
    private static final int NOTICE_OFFSET_Y = 14;
    private static final float NOTICE_SCALE = 0.85f;
    private static final int NOTICE_COLOR = 0xFFFFFF;
    private static String noticeText = "";
    private static long noticeExpireAt = 0L;

    private static final int DEFUSE_BAR_WIDTH = 60;
    private static final int DEFUSE_BAR_HEIGHT = 2;
    private static String defuseName = "";
    private static float defuseProgress = 0f;
    private static long defuseExpireAt = 0L;

    /**
     * 显示普通消息
     */
    public static void showMessage(Component message, int durationMs) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        UUID playerId = mc.f_91074_.m_20148_();
        long expireTime = System.currentTimeMillis() + durationMs;
        
        // Refreshing the cache immediately lets the new text appear on the next frame without
        // waiting for the 100 ms interval.
        currentMessages.put(playerId, new MessageData(message.getString(), expireTime));
        updateCache(mc);
    }
    
    /**
     * 开始安装倒计时
     */
    public static void startInstallCountdown(int totalMs) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        UUID playerId = mc.f_91074_.m_20148_();
        long now = System.currentTimeMillis();
        
        // Durations below 100 ms are raised to 100, so the countdown exists for at least a moment.
        MessageData msg = new MessageData(now, Math.max(100, totalMs), "install");
        
        currentMessages.put(playerId, msg);
        updateCache(mc);
    }
    
    public static void clearMessage() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            currentMessages.remove(mc.f_91074_.m_20148_());
        }
        // cachedText is cleared even when mc.f_91074_ is null, so nothing stale is drawn.
        cachedText = "";
    }

    /**
     * 在准心下方居中显示一条短暂通知
     */
    public static void showNotice(String text, int durationMs) {
        if (text == null || text.isEmpty()) return;
        noticeText = text;
        // Shorter durations are raised to 500 ms, and a new notice replaces the previous one along
        // with its expiry.
        noticeExpireAt = System.currentTimeMillis() + Math.max(500, durationMs);
    }

    /**
     * 显示拆除进度条（持续刷新，约600ms后随最后一次调用消失）
     */
    public static void showDefuseProgress(String name, float progress) {
        defuseName = name == null ? "" : name;
        defuseProgress = Math.max(0f, Math.min(1f, progress));
        // Each call pushes the expiry 600 ms ahead, so the bar stays only while calls keep
        // arriving. Out-of-range progress is clamped, so 1.4 becomes 1.
        defuseExpireAt = System.currentTimeMillis() + 600;
    }

    
    /**
     * 更新缓存
     */
    private static void updateCache(Minecraft mc) {
        if (mc.f_91074_ == null) return;
        
        UUID playerId = mc.f_91074_.m_20148_();
        MessageData msg = currentMessages.get(playerId);
        
        if (msg != null && !msg.isExpired()) {
            String displayText = msg.isCountdown ? msg.getCountdownText() : msg.text;
            
            // 如果返回 null (倒计时结束) 或空字符串，立即清空缓存
            if (displayText == null || displayText.isEmpty()) {
                cachedText = ""; 
                // 如果是倒计时结束，顺手把数据清理掉，下一帧就不会再进来了
                if (msg.isCountdown) {
                    currentMessages.remove(playerId);
                }
                return;
            }
            
            Font font = mc.f_91062_;
            int screenWidth = mc.m_91268_().m_85445_();
            int textWidth = font.m_92895_(displayText);
            
            // Example: a screen width of 427 and a text width of 100 give cachedX 163. cachedY
            // sits 30 above the vertical center.
            cachedX = (screenWidth - textWidth) / 2;
            cachedY = mc.m_91268_().m_85446_() / 2 + Y_OFFSET;
            
            cachedText = displayText;
            lastRenderTime = System.currentTimeMillis();
        } else {
            if (msg != null && msg.isExpired()) {
                currentMessages.remove(playerId);
            }
            cachedText = ""; 
        }
    }
    
    private static void cleanExpiredMessages() {
        // Runs before each frame's lookup, so expired entries under any key are dropped.
        currentMessages.entrySet().removeIf(entry -> {
            return entry.getValue().isExpired();
        });
    }
    
    /**
     * 渲染 HUD
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // While mc.f_91074_ is null or mc.f_91066_.f_92062_ is set, nothing is drawn and no cache
        // or expiry work is done.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        
        cleanExpiredMessages();
        
        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        
        // 1. 渲染逻辑
        UUID playerId = mc.f_91074_.m_20148_();
        MessageData msg = currentMessages.get(playerId);
        
        if (msg != null && !msg.isExpired()) {
            long now = System.currentTimeMillis();
            
            // 检查是否需要更新
            if (now - lastRenderTime >= UPDATE_INTERVAL_MS) {
                updateCache(mc); // 这里内部已经处理了 null 的情况
            }
            
            // 只有当缓存有内容时才绘制
            if (!cachedText.isEmpty()) {
                guiGraphics.m_280056_(font, cachedText, cachedX, cachedY, 0xFFFFFF, false);
            }
        } else {
            // Keeps cachedText empty whenever there is no live entry, for example after
            // clearMessage or after expiry.
            cachedText = ""; 
        }

        // 2. 准心下方的拆除进度或通知
        long current = System.currentTimeMillis();
        int lineY = height / 2 + NOTICE_OFFSET_Y;
        // The defuse line and the notice share one row, so an active defuse hides the notice until
        // defuseExpireAt passes. An empty defuseName never shows the bar.
        if (current < defuseExpireAt && !defuseName.isEmpty()) {
            renderDefuse(guiGraphics, font, width, lineY);
        } else if (current < noticeExpireAt) {
            drawCentered(guiGraphics, font, noticeText, width, lineY, NOTICE_SCALE, NOTICE_COLOR);
        }
    }

    /**
     * 渲染拆除进度条与百分比文字（居中显示）
     */
    private static void renderDefuse(GuiGraphics guiGraphics, Font font, int screenWidth, int y) {
        // Example: progress 0.374 shows 37% and fills (int)(60 * 0.374) = 22 pixels of the
        // 60-pixel bar. The bar is drawn 10 pixels below the text over a half-transparent dark
        // background.
        int percent = Math.round(defuseProgress * 100f);
        String text = "§e" + defuseName + " §f拆除中 §e" + percent + "%";
        drawCentered(guiGraphics, font, text, screenWidth, y, NOTICE_SCALE, 0xFFFFFF);

        int barX = (screenWidth - DEFUSE_BAR_WIDTH) / 2;
        int barY = y + 10;
        guiGraphics.m_280509_(barX, barY, barX + DEFUSE_BAR_WIDTH, barY + DEFUSE_BAR_HEIGHT, 0x80000000);
        int filled = (int) (DEFUSE_BAR_WIDTH * defuseProgress);
        if (filled > 0) {
            guiGraphics.m_280509_(barX, barY, barX + filled, barY + DEFUSE_BAR_HEIGHT, 0xFF55D455);
        }
    }

    private static void drawCentered(GuiGraphics guiGraphics, Font font, String text,
                                     int screenWidth, int y, float scale, int color) {
        // Width is measured unscaled and then multiplied by scale. For example, 100 * 0.85 = 85 on
        // a 427-wide screen puts the left edge at 171. Drawing at 0,0 after the translate and
        // scale keeps the scale from shifting the position, and the calls on m_280168_() before
        // and after must stay paired.
        int textWidth = (int) (font.m_92895_(text) * scale);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_((screenWidth - textWidth) / 2.0f, y, 0);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        guiGraphics.m_280056_(font, text, 0, 0, color, true);
        guiGraphics.m_280168_().m_85849_();
    }
}
