// Stand-in for net.minecraftforge.api.distmarker.Dist of Forge 47, not the real code: the two sides.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
