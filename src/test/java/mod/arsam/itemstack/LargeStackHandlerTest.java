/*
 * Unit tests for LargeStackHandler's static helpers: turning typed counts into stored strings,
 * giving those strings display names, keeping a big count on an item stack, and the max-stack-size
 * rules. The host is booted once for the class so that registered items exist. The tests write the
 * handler's static MAX_STACK_SIZE and ALLOW_UNSTACKABLE_STACKING directly, so both are set back
 * after each test and test order does not matter.
 */
package mod.arsam.itemstack;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LargeStackHandlerTest {
    @BeforeAll
    static void boot() {
        StandInHost.boot();
    }

    @AfterEach
    void restore() {
        LargeStackHandler.MAX_STACK_SIZE = LargeStackHandler.DEFAULT_MAX_STACK_SIZE;
        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = false;
    }

    @Test
    void parsesBigInputs() {
        // Scientific notation is stored in the 10^N form; the next line shows that letter case and
        // surrounding spaces make no difference.
        assertEquals("10^303", LargeStackHandler.parseBigIntInput("1e303"));
        assertEquals("10^303", LargeStackHandler.parseBigIntInput(" 1E303 "));
        assertEquals("FINITY", LargeStackHandler.parseBigIntInput("Infinity"));
        assertEquals("FINITY", LargeStackHandler.parseBigIntInput("∞"));
        // 2147483647 is Integer.MAX_VALUE: a count that fits an int gives null, meaning no big
        // count is needed, while one more is kept as its decimal string.
        assertNull(LargeStackHandler.parseBigIntInput("2147483647"));
        assertEquals("2147483648", LargeStackHandler.parseBigIntInput("2147483648"));
        assertEquals("123456789012345678901234567890", LargeStackHandler.parseBigIntInput("123456789012345678901234567890"));
        // Empty input also gives null rather than a count.
        assertNull(LargeStackHandler.parseBigIntInput(""));
    }

    @Test
    void namesBigCounts() {
        // Powers of ten get a name where one is known; 10^5 has none and is returned bare.
        assertEquals("10^303 (Centillion)", LargeStackHandler.bigIntDisplayName("10^303"));
        assertEquals("10^100 (Googol)", LargeStackHandler.bigIntDisplayName("10^100"));
        // Input in the 1eN form is rewritten as 10^N before it is named.
        assertEquals("10^13 (Trillion)", LargeStackHandler.bigIntDisplayName("1e13"));
        assertEquals("10^5", LargeStackHandler.bigIntDisplayName("10^5"));
        // Tetration levels are named up to some level: 10^^4 gets a name, 10^^11 is returned
        // unchanged.
        assertEquals("10^^4 (Tetralogue)", LargeStackHandler.bigIntDisplayName("10^^4"));
        assertEquals("10^^11", LargeStackHandler.bigIntDisplayName("10^^11"));
        // Small counts are spelled out as words, and round large counts get a decimal and a scale
        // word: 2500000 becomes 2.5 Million.
        assertEquals("Seven", LargeStackHandler.bigIntDisplayName("7"));
        assertEquals("2.5 Million", LargeStackHandler.bigIntDisplayName("2500000"));
        assertEquals("3 Billion", LargeStackHandler.bigIntDisplayName("3000000000"));
        assertEquals("FINITY", LargeStackHandler.bigIntDisplayName("FINITY"));
        // FINITY and G64 are special tokens with fixed display names.
        assertEquals("Graham's number", LargeStackHandler.bigIntDisplayName("G64"));
        // An exponent or level past a long or an int is shown as it is stored.
        assertEquals("10^99999999999999999999", LargeStackHandler.bigIntDisplayName("10^99999999999999999999"));
        assertEquals("1e99999999999999999999", LargeStackHandler.bigIntDisplayName("1e99999999999999999999"));
        assertEquals("10^^9999999999", LargeStackHandler.bigIntDisplayName("10^^9999999999"));
    }

    @Test
    void bigIntCountTagOnAStack() {
        ItemStack stack = new ItemStack(Items.f_42415_, 5);
        // A plain stack of 5 has no big count until one is set, and after removal getBigIntCount
        // returns null again.
        assertFalse(LargeStackHandler.hasBigIntCount(stack));
        LargeStackHandler.setBigIntCount(stack, "10^303");
        assertTrue(LargeStackHandler.hasBigIntCount(stack));
        assertEquals("10^303", LargeStackHandler.getBigIntCount(stack));
        LargeStackHandler.removeBigIntCount(stack);
        assertNull(LargeStackHandler.getBigIntCount(stack));
        // Setting a count on the shared empty stack has no effect, so the empty stack never
        // reports one.
        LargeStackHandler.setBigIntCount(ItemStack.f_41583_, "1");
        assertFalse(LargeStackHandler.hasBigIntCount(ItemStack.f_41583_));
    }

    @Test
    void maxStackSizeRules() {
        ItemStack breaker = new ItemStack(ItemstackMod.REALITY_BREAKER.get());
        ItemStack sword = new ItemStack(Items.f_42388_);
        ItemStack diamond = new ItemStack(Items.f_42415_);
        // 5000 is written straight to the static, bypassing the config.
        LargeStackHandler.MAX_STACK_SIZE = 5000;
        // The Reality Breaker stays at 1, both per stack and per item, whatever the configured
        // maximum.
        assertEquals(1, LargeStackHandler.getMaxStackSize(breaker));
        assertEquals(1, LargeStackHandler.getEffectiveMaxStackSize(breaker.m_41720_()));
        assertFalse(LargeStackHandler.isStackable(breaker));
        assertEquals(5000, LargeStackHandler.getMaxStackSize(diamond));
        // The unstackable sword keeps 1 per stack, yet its per-item effective maximum still
        // reports 5000; only the flag set below lets the stack itself use that value.
        assertEquals(1, LargeStackHandler.getMaxStackSize(sword));
        assertFalse(LargeStackHandler.isStackable(sword));
        assertEquals(5000, LargeStackHandler.getEffectiveMaxStackSize(sword.m_41720_()));

        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = true;
        assertEquals(5000, LargeStackHandler.getMaxStackSize(sword));
        assertTrue(LargeStackHandler.isStackable(sword));
        // Turning the flag on does not lift the Breaker's cap of 1.
        assertEquals(1, LargeStackHandler.getMaxStackSize(breaker));

        // A negative maximum ends up as 1 for every stack, the empty stack included.
        LargeStackHandler.MAX_STACK_SIZE = -3;
        assertEquals(1, LargeStackHandler.getMaxStackSize(diamond));
        assertEquals(1, LargeStackHandler.getMaxStackSize(ItemStack.f_41583_));
    }
}
