package com.helpshift.conversation.activeconversation;

import com.helpshift.conversation.activeconversation.message.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Helpshift's message list: the rows the conversation screen shows, in order; its observer hears of each change. */
public class MessageList {

    private final List<Message> messages = new ArrayList<>();
    private volatile Runnable observer;

    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    /** A snapshot of the rows. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public List<Message> getAllMessages() {
        return getMessages();
    }

    public synchronized Message getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void addMessages(Collection<? extends Message> added) {
        synchronized (this) {
            messages.addAll(added);
        }
        changed();
    }

    public void removeMessages(Collection<? extends Message> removed) {
        synchronized (this) {
            messages.removeAll(removed);
        }
        changed();
    }

    public void clear() {
        synchronized (this) {
            messages.clear();
        }
        changed();
    }

    private void changed() {
        Runnable current = observer;
        if (current != null) {
            current.run();
        }
    }
}
