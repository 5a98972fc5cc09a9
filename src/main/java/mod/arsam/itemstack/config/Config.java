/*
 * Declares the mod's common ForgeConfigSpec in a static block. Each comment() call attaches its
 * text to the define call that follows it, and each define returns a typed handle that is later
 * read with get(). build() runs last so that all six entries belong to COMMON_SPEC, which
 * ConfigEvents compares against before copying values out.
 */
package mod.arsam.itemstack.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {
    /**
     * Range bounds for maxStackSize; the upper one admits any positive int.
     */
    public static final int MIN_STACK_SIZE = 1;
    public static final int MAX_STACK_SIZE_LIMIT = Integer.MAX_VALUE;

    public static final ForgeConfigSpec COMMON_SPEC;

    public static final ForgeConfigSpec.IntValue MAX_STACK_SIZE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_UNSTACKABLE_STACKING;
    public static final ForgeConfigSpec.IntValue INSTABILITY_INTENSITY;
    public static final ForgeConfigSpec.IntValue QTE_PRESSES_REQUIRED;
    public static final ForgeConfigSpec.IntValue QTE_TIME_SECONDS;
    public static final ForgeConfigSpec.BooleanValue INFINITY_STACK;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Allow anything up to Integer.MAX_VALUE.
        MAX_STACK_SIZE = b
                .comment(" Maximum stack size for stackable items.",
                        " Non-stackable items (tools, armor, etc.) always stay at 1.",
                        " Adjustable in-game: Mods list -> itemstack -> Config,",
                        " or press the keybind (default: K).")
                .defineInRange("maxStackSize", 9999, MIN_STACK_SIZE, MAX_STACK_SIZE_LIMIT);

        // The stored key is allowUnstackableItemsToBeStackable, not the field name; changing that
        // string would stop values already saved under the old key from being read.
        ALLOW_UNSTACKABLE_STACKING = b
                .comment(" Allow normally unstackable items (swords, pickaxes, armor,",
                        " totems, elytra, ...) to stack up to the configured Maximum",
                        " Stack Size.",
                        "",
                        " Items only merge when their relevant data (enchantments,",
                        " durability, custom names, lore, NBT, ...) is identical,",
                        " exactly like vanilla stackable items.",
                        " Default: false.")
                .define("allowUnstackableItemsToBeStackable", false);

        // Stored as a whole percentage from 0 to 100; ConfigEvents divides it by 100 before use,
        // so 100 becomes 1.0.
        INSTABILITY_INTENSITY = b
                .comment(" Strength of the instability / reality-breaking animations,",
                        " from 0 (disabled, everything looks completely normal) to 100",
                        " (full effect). Applies to the inventory slots, the hotbar,",
                        " held items and the stack-size GUI alike.",
                        " Adjustable in-game from the stack-size GUI.",
                        " Default: 100.")
                .defineInRange("instabilityIntensity", 100, 0, 100);

        // Limited to 1 through 100 presses, default 20.
        QTE_PRESSES_REQUIRED = b
                .comment(" Reality Collapse \"in pull idle\" QTE: exact number of presses",
                        " (SPACE / Left-Click / Right-Click) needed to reach 100% progress.",
                        " Each individual press = exactly 1 point of progress.",
                        " Default: 20.")
                .defineInRange("qtePressesRequired", 20, 1, 100);

        // Limited to 5 through 30 seconds, default 10.
        QTE_TIME_SECONDS = b
                .comment(" Reality Collapse \"in pull idle\" QTE: countdown duration in seconds.",
                        " If it hits 0 before 100% progress, the collapse fails and the",
                        " player dies a normal death after the failure animation.",
                        " Default: 10.")
                .defineInRange("qteTimeSeconds", 10, 5, 30);

        INFINITY_STACK = b
                .comment(" When enabled, items that reach the configured Maximum Stack Size",
                        " become permanently infinite: they show an animated \u221e badge",
                        " and their count never decreases (can't be consumed, crafted,",
                        " dropped, or damaged).",
                        " Default: false.")
                .define("infinityStack", false);

        // Must follow every define call, since entries added after build() would not be part of
        // COMMON_SPEC.
        COMMON_SPEC = b.build();
    }

    private Config() {
    }
}
