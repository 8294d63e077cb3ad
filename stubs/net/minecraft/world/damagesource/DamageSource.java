/* Stand-in for Minecraft's DamageSource, not the real class: a damage message id and its tags. */
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.tags.TagKey;

public class DamageSource {
    private final String msgId;
    private final List<TagKey<DamageType>> tags;

    @SafeVarargs
    public DamageSource(String msgId, TagKey<DamageType>... tags) {
        this.msgId = msgId;
        this.tags = List.of(tags);
    }

    public String m_19385_() { return msgId; }

    public boolean m_269533_(TagKey<DamageType> tag) { return tags.contains(tag); }
}
