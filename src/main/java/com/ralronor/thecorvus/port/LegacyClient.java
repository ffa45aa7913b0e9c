package com.ralronor.thecorvus.port;

import net.minecraft.client.Minecraft;

public final class LegacyClient {
    public static int fps() {
        // the debug fps text starts with the frame count, followed by a space
        String text = Minecraft.m_91087_().f_90977_;
        // With no space, the whole text is parsed.
        int end = text.indexOf(' ');
        // Any non-numeric text falls back to 60.
        try { return Integer.parseInt(end < 0 ? text : text.substring(0, end)); }
        catch (NumberFormatException ignored) { return 60; }
    }
}
