// Stand-in for com.mojang.blaze3d.platform.Lighting of Minecraft 1.20.1, not the real code: no GPU; the item lighting setups do nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84930_() {}
    public static void m_84931_() {}
}
