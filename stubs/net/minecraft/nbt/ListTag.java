/* Stand-in for Minecraft's ListTag, not the real class: a list of tags of one type. */
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    /** The type id of the elements, 0 while empty. */
    public byte elementType() { return isEmpty() ? 0 : get(0).getId(); }

    @Override public byte getId() { return 9; }
}
