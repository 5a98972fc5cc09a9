/*
 * Lists the client cinematic states, and for each one gives the animation name it plays and
 * whether it counts as a cinematic, so one state value drives both choices.
 */
package mod.arsam.itemstack.client.cinematic;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
  * Cinematic lifecycle states.
  */
@OnlyIn(Dist.CLIENT)
public enum CinematicState {

    IDLE,
    USE_ITEM_ASK_START,
    ESTABLISHING,
    USE_ITEM_ASK_IDLE,
    CONFIRMATION,
    USE_ITEM_ASK_NO,
    USE_ITEM_ASK_YES,
    SAVE_FORM_PULL,
    PULL_STRUGGLE,
    IN_PULL_IDLE,
    QTE_ACTIVE,
    SAVE_FORM_PULL_SUCCESS,
    SAVE_FORM_PULL_FAIL,
    NORMAL_GAMEPLAY,
    PLAYER_DEATH,
    END_CUTSCENE;

    /**
     * Returns null exactly for IDLE, NORMAL_GAMEPLAY, PLAYER_DEATH and END_CUTSCENE. Some states
     * share a name, so ESTABLISHING and CONFIRMATION both play the ask-idle animation.
     */
    public String animation() {
        return switch (this) {
            case USE_ITEM_ASK_START -> "use_item_ask_start";
            case ESTABLISHING, USE_ITEM_ASK_IDLE, CONFIRMATION -> "use_item_ask_idle";
            case USE_ITEM_ASK_NO -> "use_item_ask_no";
            case USE_ITEM_ASK_YES -> "use_item_ask_yes";
            case SAVE_FORM_PULL -> "save_form_pull";
            case PULL_STRUGGLE, IN_PULL_IDLE, QTE_ACTIVE -> "in pull idle";
            case SAVE_FORM_PULL_SUCCESS -> "save form pull: ss";
            case SAVE_FORM_PULL_FAIL -> "save form pull: f";
            default -> null;
        };
    }

    public boolean continueAnimation() {
        return this == QTE_ACTIVE;
    }

    /**
     * True for the twelve states that have an animation name, and false for the same four states
     * that map to null above.
     */
    public boolean cinematic() {
        return this != IDLE && this != NORMAL_GAMEPLAY && this != PLAYER_DEATH && this != END_CUTSCENE;
    }
}
