// Stand-in for net.minecraftforge.client.event.RenderTooltipEvent of Forge 47, not the real code: a tooltip about to draw, with its stack, position and screen size; cancelling skips it.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final GuiGraphics graphics;
    /**
     * Final here, while Forge's Pre event lets listeners move the tooltip and change its font, and
     * also carries its components.
     */
    private final int x, y;
    private final Font font;

    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font) {
        this.itemStack = itemStack;
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.font = font;
    }

    public ItemStack getItemStack() { return itemStack; }
    public GuiGraphics getGraphics() { return graphics; }
    public int getX() { return x; }
    public int getY() { return y; }
    public Font getFont() { return font; }

    public static class Pre extends RenderTooltipEvent {
        private final int screenWidth, screenHeight;

        public Pre(ItemStack itemStack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight, Font font) {
            super(itemStack, graphics, x, y, font);
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        public int getScreenWidth() { return screenWidth; }
        public int getScreenHeight() { return screenHeight; }
    }
}
