/* Stand-in for Minecraft's ShaderInstance, not the real class: there are no shaders without a GPU. */
package net.minecraft.client.renderer;

public class ShaderInstance {
}
