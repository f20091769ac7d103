// Stands for the changed Smack's org.jivesoftware.smack.Chat: Smack 3.2.1's Chat, except that
// sendMessage(Message) keeps the type the caller set (the app sends ah_voice/ah_image/ah_spec messages
// through it), where 3.2.1 forces Message.Type.chat. It replaces the class of the smack-3.2.1 jar, whose
// ChatManager builds it and calls deliver, getThreadID and getParticipant.
package org.jivesoftware.smack;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.packet.Message;

public class Chat {

    private ChatManager chatManager;
    private String threadID;
    private String participant;
    private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

    Chat(ChatManager chatManager, String participant, String threadID) {
        this.chatManager = chatManager;
        this.participant = participant;
        this.threadID = threadID;
    }

    public String getThreadID() {
        return threadID;
    }

    public String getParticipant() {
        return participant;
    }

    public void sendMessage(String text) throws XMPPException {
        Message message = new Message(participant, Message.Type.chat);
        message.setThread(threadID);
        message.setBody(text);
        chatManager.sendMessage(this, message);
    }

    /** Sends the message to the participant in this chat's thread; its type stays as given. */
    public void sendMessage(Message message) throws XMPPException {
        message.setTo(participant);
        message.setThread(threadID);
        chatManager.sendMessage(this, message);
    }

    public void addMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public Collection<MessageListener> getListeners() {
        return Collections.unmodifiableCollection(listeners);
    }

    public PacketCollector createCollector() {
        return chatManager.createPacketCollector(this);
    }

    void deliver(Message message) {
        // Keeps the thread ID consistent with the chat's.
        message.setThread(threadID);

        for (MessageListener listener : listeners) {
            listener.processMessage(this, message);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Chat
                && threadID.equals(((Chat) obj).getThreadID())
                && participant.equals(((Chat) obj).getParticipant());
    }
}
