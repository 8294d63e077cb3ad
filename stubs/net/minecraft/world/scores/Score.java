/* Stand-in for Minecraft's Score, not the real class: one holder's value under one objective, 0 at first. */
package net.minecraft.world.scores;

public class Score {
    private int score;

    public int m_83400_() { return score; }
    public void m_83402_(int score) { this.score = score; }
}
