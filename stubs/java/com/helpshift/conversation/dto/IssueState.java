package com.helpshift.conversation.dto;

/** Stand-in for Helpshift's issue states, as the support server reports them. */
public enum IssueState {
    NEW,
    RESOLUTION_REQUESTED,
    RESOLUTION_ACCEPTED,
    COMPLETED_ISSUE_CREATED
}
