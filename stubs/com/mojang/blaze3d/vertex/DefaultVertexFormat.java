/* Stand-in for Minecraft's DefaultVertexFormat, not the real class. */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Position, colour, texture. */
    public static final VertexFormat f_85818_ = new VertexFormat();

    private DefaultVertexFormat() {}
}
