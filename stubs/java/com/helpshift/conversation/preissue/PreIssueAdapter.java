package com.helpshift.conversation.preissue;

import com.helpshift.common.domain.TaskRunner;

/** Stand-in for Helpshift's pre-issue adapter: outside bot mode no message waits for a reply. */
public class PreIssueAdapter extends ConversationAdapter {

    public PreIssueAdapter(TaskRunner mainThread) {
        super(mainThread);
    }

    public void setBotMode(boolean botMode) {
        if (!botMode) {
            setLastShownMessage(null);
        }
    }
}
