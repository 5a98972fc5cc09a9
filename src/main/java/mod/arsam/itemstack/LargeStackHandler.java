/*
 * Keeps the mod's stack-size rules and a string count for amounts too large for an int. The rules
 * read volatile static settings that any thread may change, so each call sees the latest values.
 * The string count lives under the BigIntCount key in the stack's tag. parseBigIntInput normalises
 * user text into that string, and bigIntDisplayName turns a stored string into a readable label.
 * To do this it tries raw digits, then 10^N, then 1eN, then 10^^N, then a few fixed names, in that
 * order.
 */
package mod.arsam.itemstack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class LargeStackHandler {
    public static final int DEFAULT_MAX_STACK_SIZE = 9999;
    public static final int HARD_MIN = 1;
    public static final int HARD_MAX = Integer.MAX_VALUE;

    /**
     * Shared, mutable settings; volatile makes a write from one thread visible to readers on
     * others, and the methods below read them on every call rather than caching them.
     */
    public static volatile int MAX_STACK_SIZE = DEFAULT_MAX_STACK_SIZE;
    public static volatile boolean ALLOW_UNSTACKABLE_STACKING = false;
    public static volatile float INSTABILITY_INTENSITY = 1.0f;
    public static volatile boolean INFINITY_STACK = false;
    /**
     * Tag key whose value is always stored as a string, so counts of any size or notation fit.
     */
    public static final String NBT_BIG_INT_COUNT = "BigIntCount";

    // Patterns for parsing well-known large number representations
    private static final Pattern EXPONENT_PATTERN = Pattern.compile("^10\\^(-?\\d+)$");
    private static final Pattern SCIENTIFIC_PATTERN = Pattern.compile("^1e(-?\\d+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern TETRATION_PATTERN = Pattern.compile("^10\\^\\^(-?\\d+)$");

    // Exponent -> English name for common large number words, ascending by exponent
    private static final String[][] NAME_BY_EXPONENT = {
        {"12", "Trillion"}, {"15", "Quadrillion"}, {"18", "Quintillion"},
        {"21", "Sextillion"}, {"24", "Septillion"}, {"27", "Octillion"},
        {"30", "Nonillion"}, {"33", "Decillion"}, {"36", "Undecillion"},
        {"39", "Duodecillion"}, {"42", "Tredecillion"}, {"45", "Quattordecillion"},
        {"48", "Quindecillion"}, {"51", "Sexdecillion"}, {"54", "Septemdecillion"},
        {"57", "Octodecillion"}, {"60", "Novemdecillion"}, {"63", "Vigintillion"},
        {"66", "Unvigtillion"}, {"69", "Duovigtillion"}, {"72", "Trevigtillion"},
        {"75", "Quattorvigtillion"}, {"78", "Quinvigtillion"}, {"81", "Sexvigtillion"},
        {"84", "Septenvigtillion"}, {"87", "Octovigtillion"}, {"90", "Novemvigtillion"},
        {"93", "Trigintillion"}, {"96", "Untrigintillion"}, {"99", "Duotrigintillion"},
        {"100", "Googol"}, {"123", "Quadragintillion"}, {"153", "Quinquagintillion"},
        {"183", "Sexagintillion"}, {"213", "Septuagintillion"}, {"243", "Octogintillion"},
        {"273", "Novemgintillion"}, {"303", "Centillion"}, {"603", "Ducentillion"},
        {"1000", "Googolchime"}, {"1803", "Sescentillion"}, {"2403", "Octingentillion"},
        {"2703", "Nongentillion"}, {"3003", "Millillion"}, {"4000", "Ogolbell"},
        {"5000", "Googolbell"}, {"6003", "Dumillillion"}, {"9003", "Trimillillion"},
        {"10000", "Googoltoll"}, {"15003", "Quinmillillion"}, {"21003", "Septimillillion"},
        {"30003", "Myrillion"}, {"100000", "Googolgong"}, {"300003", "Decimyrillion"},
        {"1000000", "Maximusmillion"}, {"3000003", "Micrillion"},
        {"100000000", "Googolbong"}, {"1000000000", "Maximusbillion"},
    };

    private LargeStackHandler() {
    }

    public static int clampCount(int count) {
        // Zero and negatives both become 0, so -5 yields 0.
        if (count <= 0) {
            return 0;
        }
        return Math.min(count, HARD_MAX);
    }

    public static int clampMaxStackSize(int max) {
        // HARD_MIN and HARD_MAX are passed as the bounds, so a configured 0 or negative size is
        // raised to 1.
        return Mth.m_14045_(max, HARD_MIN, HARD_MAX);
    }

    public static boolean isStackable(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (RealityBreaker.isRealityBreaker(stack)) {
            return false;
        }
        // Items whose own limit is above 1 always qualify; items limited to 1 qualify only while
        // ALLOW_UNSTACKABLE_STACKING is on.
        return stack.m_41720_().m_41459_() > 1 || ALLOW_UNSTACKABLE_STACKING;
    }

    public static int getMaxStackSize(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 1;
        }
        if (stack.m_150930_(ItemstackMod.REALITY_BREAKER.get())) {
            return 1;
        }
        int vanilla = stack.m_41720_().m_41459_();
        // With the flag off, an item's own limit of 1 (or less) is returned unchanged, but any
        // item already stackable, say to 16, gets the configured size instead, 9999 by default.
        if (vanilla <= 1 && !ALLOW_UNSTACKABLE_STACKING) {
            return vanilla;
        }
        return clampMaxStackSize(MAX_STACK_SIZE);
    }

    public static int getEffectiveMaxStackSize(Item item) {
        if (item == null) {
            return 1;
        }
        // Unlike getMaxStackSize, this ignores the item's own limit and
        // ALLOW_UNSTACKABLE_STACKING, so an item limited to 1 still gets MAX_STACK_SIZE here.
        if (item == ItemstackMod.REALITY_BREAKER.get()) {
            return 1;
        }
        return clampMaxStackSize(MAX_STACK_SIZE);
    }

    public static boolean hasBigIntCount(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(NBT_BIG_INT_COUNT);
    }

    public static String getBigIntCount(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        CompoundTag tag = stack.m_41783_();
        // Null means no large count is stored; callers must then fall back to the stack's ordinary
        // count.
        if (tag == null || !tag.m_128441_(NBT_BIG_INT_COUNT)) {
            return null;
        }
        return tag.m_128461_(NBT_BIG_INT_COUNT);
    }

    public static void setBigIntCount(ItemStack stack, String value) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        // A stack without a tag gets a new one attached before writing, so the value is never
        // lost; empty stacks are ignored entirely.
        if (tag == null) {
            tag = new CompoundTag();
            stack.m_41751_(tag);
        }
        tag.m_128359_(NBT_BIG_INT_COUNT, value);
    }

    public static void removeBigIntCount(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Only this key is removed; any other data in the tag stays.
            tag.m_128473_(NBT_BIG_INT_COUNT);
        }
    }

    public static String parseBigIntInput(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }
        input = input.trim();

        // Check for INFINITY keyword
        if (input.equalsIgnoreCase("infinity") || input.equals("∞")) {
            // The sentinel "FINITY" is what bigIntDisplayName recognises as its special value, so
            // both methods must keep the same string.
            return "FINITY";
        }

        // Normalize scientific notation: "1e303" -> "10^303"
        Matcher sci = SCIENTIFIC_PATTERN.matcher(input);
        if (sci.matches()) {
            // The match ignores case, so "1E303" and "1e303" both become "10^303".
            return "10^" + sci.group(1);
        }

        // Try as raw integer -- if it fits in int range, return null
        if (input.matches("^\\d+$")) {
            long val;
            try {
                val = Long.parseLong(input);
            } catch (NumberFormatException e) {
                // A digit string longer than a long can hold, such as twenty digits, is kept as
                // text.
                return input; // too large even for a long
            }
            // Null tells the caller an ordinary int count is enough: "2147483647" gives null,
            // "2147483648" is returned as a string.
            if (val <= Integer.MAX_VALUE) {
                return null;
            }
            return input; // large raw number
        }

        // Return other formats as-is
        return input;
    }

    public static String bigIntDisplayName(String bigIntCount) {
        if (bigIntCount == null || bigIntCount.isEmpty()) {
            return null;
        }

        // Special values
        if (bigIntCount.equals("FINITY")) {
            return "FINITY";
        }

        // Raw integer
        if (bigIntCount.matches("^\\d+$")) {
            long val;
            try {
                val = Long.parseLong(bigIntCount);
            } catch (NumberFormatException e) {
                return bigIntCount;
            }
            return formatIntegerName(val);
        }

        // Exponent format: 10^N
        Matcher exp = EXPONENT_PATTERN.matcher(bigIntCount);
        if (exp.matches()) {
            long exponent;
            try {
                exponent = Long.parseLong(exp.group(1));
            } catch (NumberFormatException e) {
                return bigIntCount;
            }
            // Example: "10^305" finds Centillion (303 is the largest entry not above 305) and
            // shows "10^305 (Centillion)"; "10^-3" or "10^5" has no entry and shows just the
            // power.
            return findNameByExponent(exponent);
        }

        // Scientific notation: 1eN (should already be normalized, but handle anyway)
        Matcher sci = SCIENTIFIC_PATTERN.matcher(bigIntCount);
        if (sci.matches()) {
            long exponent;
            try {
                exponent = Long.parseLong(sci.group(1));
            } catch (NumberFormatException e) {
                return bigIntCount;
            }
            return findNameByExponent(exponent);
        }

        // Tetration: 10^^N
        Matcher tet = TETRATION_PATTERN.matcher(bigIntCount);
        if (tet.matches()) {
            int level;
            try {
                // Levels beyond int range fall back to the raw string instead of throwing.
                level = Integer.parseInt(tet.group(1));
            } catch (NumberFormatException e) {
                return bigIntCount;
            }
            return formatTetrationName(level);
        }

        // Graham's number
        if (bigIntCount.equals("G64") || bigIntCount.equalsIgnoreCase("Graham's number")) {
            return "Graham's number";
        }

        // TREE numbers
        if (bigIntCount.equals("TREE(3)")) {
            return "TREE(3)";
        }
        if (bigIntCount.equals("SSCG(3)")) {
            return "SSCG(3)";
        }

        // Anything else is shown as-is
        return bigIntCount;
    }

    private static String findNameByExponent(long exponent) {
        String expStr = String.valueOf(exponent);

        // Find the largest name whose exponent <= current exponent
        String bestName = null;
        // The table is read in ascending order and every entry is checked, so the last match is
        // the largest exponent not above the input; reordering the table would change the names
        // chosen.
        for (String[] entry : NAME_BY_EXPONENT) {
            long entryExp = Long.parseLong(entry[0]);
            if (entryExp <= exponent) {
                bestName = entry[1];
            }
        }

        if (bestName != null) {
            return "10^" + expStr + " (" + bestName + ")";
        }
        return "10^" + expStr;
    }

    private static String formatTetrationName(int level) {
        // Only levels 3 to 10 carry a name; any other level, including negatives, shows as the
        // bare power.
        return switch (level) {
            case 3 -> "10^^3 (Trialogue)";
            case 4 -> "10^^4 (Tetralogue)";
            case 5 -> "10^^5 (Pentalogue)";
            case 6 -> "10^^6 (Hexalogue)";
            case 7 -> "10^^7 (Heptalogue)";
            case 8 -> "10^^8 (Octalogue)";
            case 9 -> "10^^9 (Ennalogue)";
            case 10 -> "10^^10 (Decker)";
            default -> "10^^" + level;
        };
    }

    private static String formatIntegerName(long value) {
        if (value == 0) return "Zero";
        if (value == 1) return "One";
        if (value == 2) return "Two";
        if (value == 3) return "Three";
        if (value == 4) return "Four";
        if (value == 5) return "Five";
        if (value == 6) return "Six";
        if (value == 7) return "Seven";
        if (value == 8) return "Eight";
        if (value == 9) return "Nine";
        if (value == 10) return "Ten";
        if (value == 100) return "Hundred";
        // Values from 11 to 999 other than 100 are shown as digits.
        if (value < 1000) return String.valueOf(value);
        // a value that rounds up to 1000 of a unit is named in the next unit
        if (value < 999_950) return formatDecimal(value / 1_000.0) + " Thousand";
        if (value < 999_950_000) return formatDecimal(value / 1_000_000.0) + " Million";
        // Beyond the Billion unit nothing larger is used, so 2_147_483_648 gives "2.1 Billion" and
        // the largest longs give about nine billion Billion.
        return formatDecimal(value / 1_000_000_000.0) + " Billion";
    }

    private static String formatDecimal(double value) {
        // Rounds to one decimal place: 1.25 becomes 12.5, rounded to 13, giving "1.3"; 2.0 gives
        // 20 and drops the ".0" to show "2".
        long scaled = Math.round(value * 10);
        if (scaled % 10 == 0) {
            return String.valueOf(scaled / 10);
        }
        return (scaled / 10) + "." + (scaled % 10);
    }
}
