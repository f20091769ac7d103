/*
 * Decides which incoming packets reach XmppManager's packet listener. It logs the XML of every
 * packet it sees, and accepts only Message packets of type chat, ah_voice, ah_image or ah_spec.
 */
package com.calbedor.dealers.im.imcore;

import com.calbedor.dealers.util.Logger;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ChatPacketFilter implements PacketFilter {

	public ChatPacketFilter() {
	}

	@Override
	public boolean accept(Packet packet) {
		String xml = packet.toXML();
		Logger.i(ChatPacketFilter.class, xml);
		if (packet instanceof Message) {
			Message message = (Message) packet;
			switch (message.getType()) {

			case chat:
				return true;
			case ah_voice:
				return true;
			case ah_image:
				return true;
			case ah_spec:
				return true;
			}
		}
		// Non-message packets and every other message type end here and are dropped.
		return false;
	}

}
