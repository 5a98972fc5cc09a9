/*
 * Takes over the give command at HEAD: it refuses the Reality Breaker, splits each target's count
 * into batches no larger than LargeStackHandler's effective max stack size, can flag full batches
 * as Infinite, hands each batch to the player or drops it, then reports success and sets the
 * return value, which cancels the original method.
 */
package mod.arsam.itemstack.mixin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GiveCommand.class)
public class GiveCommandMixin {

    @Inject(method = "giveItem", at = @At("HEAD"), cancellable = true)
    private static void itemstack$giveItem(CommandSourceStack source, ItemInput itemInput, Collection<ServerPlayer> targets, int count, CallbackInfoReturnable<Integer> cir) {
        // A CommandSyntaxException is swallowed without a return value being set, so the callback
        // is not cancelled and the original method body still runs.
        try {
            // Used only to test for the Reality Breaker, look up the size limit and name the item
            // in the feedback.
            ItemStack preview = itemInput.m_120980_(1, false);
            // Reality Breaker cannot be given by command.
            if (preview.m_150930_(ItemstackMod.REALITY_BREAKER.get())) {
                source.m_81352_(Component.m_237115_("itemstack.msg.cannot_give"));
                // Nothing is given and the command result is 0.
                cir.setReturnValue(0);
                return;
            }
            int maxPerStack = LargeStackHandler.getEffectiveMaxStackSize(preview.m_41720_());

            for (ServerPlayer player : targets) {
                int remaining = count;
                // Example: count 150 with a limit of 64 gives batches of 64, 64 and 22; a count of
                // 0 gives no batches yet still reports success.
                while (remaining > 0) {
                    int batchSize = Math.min(maxPerStack, remaining);
                    remaining -= batchSize;

                    ItemStack stack = itemInput.m_120980_(batchSize, false);

                    // Infinity Stack: full batches get the Infinite marker
                    if (LargeStackHandler.INFINITY_STACK && batchSize >= maxPerStack
                            && LargeStackHandler.isStackable(stack)) {
                        CompoundTag tag = stack.m_41783_();
                        // An untagged stack first gets a fresh CompoundTag through m_41751_, so
                        // the flag is written onto the stack.
                        if (tag == null) {
                            tag = new CompoundTag();
                            stack.m_41751_(tag);
                        }
                        tag.m_128379_("Infinite", true);
                    }

                    boolean added = player.m_150109_().m_36054_(stack);
                    if (added && stack.m_41619_()) {
                        stack.m_41764_(1);
                        ItemEntity itemEntity = player.m_36176_(stack, false);
                        if (itemEntity != null) {
                            itemEntity.m_32065_();
                        }

                        // Volume 0.2; pitch is 1.0 shifted by 0.7 times the difference of two
                        // values from m_217043_().
                        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                SoundEvents.f_12019_, SoundSource.PLAYERS,
                                0.2F, ((player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 0.7F + 1.0F));
                        player.f_36096_.m_38946_();
                    } else {
                        ItemEntity itemEntity = player.m_36176_(stack, false);
                        if (itemEntity != null) {
                            itemEntity.m_32061_();
                            itemEntity.m_266426_(player.m_20148_());
                        }
                    }
                }
            }

            if (targets.size() == 1) {
                source.m_288197_(() -> Component.m_237110_("commands.give.success.single",
                        count, preview.m_41611_(), targets.iterator().next().m_5446_()), true);
            } else {
                source.m_288197_(() -> Component.m_237110_("commands.give.success.multiple",
                        count, preview.m_41611_(), targets.size()), true);
            }

            // The result counts targets, not items.
            cir.setReturnValue(targets.size());
        } catch (CommandSyntaxException ignored) {
        }
    }
}
