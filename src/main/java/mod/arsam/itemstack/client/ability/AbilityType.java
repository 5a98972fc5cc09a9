/*
 * Maps an ability id string to its constant. fromId compares the given id against each constant's
 * id in declaration order, so lookups go by id and not by constant name.
 */
package mod.arsam.itemstack.client.ability;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Ability for the current use-item press; unknown ids fall back to SHIFT. */
@OnlyIn(Dist.CLIENT)
public enum AbilityType {
    SHIFT("SHIFT"),
    VOID_BURST("VOID_BURST"),
    PULL("PULL"),
    DISTORT("DISTORT"),
    BREAK("BREAK"),
    FRACTURE("FRACTURE"),
    /**
     * The id differs from the constant name, so fromId("COLLAPSE") falls back to SHIFT.
     */
    COLLAPSE("REALITY_COLLAPSE");

    public final String id;

    AbilityType(String id) {
        this.id = id;
    }

    public static AbilityType fromId(String id) {
        for (AbilityType t : values()) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return SHIFT;
    }
}
