package com.helpshift.common.domain;

/** Stand-in for Helpshift's unit of work run by the TaskRunner. */
public interface Task {
    void execute();
}
