/*
 * Sends each server player one chat message on login, built from styled components: a bold
 * bracketed tag, a line break, a translated message, a space and a clickable translated link. The
 * link opens the link constant when clicked and shows translated hover text.
 */
package com.ralronor.thecorvus.events;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Shares the community link with each player on login. */
@Mod.EventBusSubscriber(modid = "thecorvus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CorvusWelcomeEvents {
    private static final String DISCORD_URL = "https://community.example/invite";

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The link's style sets its own colour, two style flags, the click action and the hover
        // text, so it differs from the base colour around it.
        var discord = Component.m_237115_("chat.thecorvus.community.link")
                .m_130938_(style -> style.m_178520_(0xD56470).m_131136_(true).m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, DISCORD_URL))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("chat.thecorvus.community.hover"))));
        // The empty root carries the base colour that the translated message and the plain text
        // pieces inherit; the tag and the link override it with their own styles.
        var message = Component.m_237119_()
                .m_130938_(style -> style.m_178520_(0xD6CFC4))
                .m_7220_(Component.m_237113_("[TheCorvus]")
                        .m_130938_(style -> style.m_178520_(0xB53A4E).m_131136_(true)))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("chat.thecorvus.community.message"))
                .m_130946_(" ").m_7220_(discord);

        player.m_213846_(message);
    }
}
