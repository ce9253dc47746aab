/*
 * Stand-in for the run-as API of an application server whose API jar is not served here: it keeps
 * the run-as subject of each thread.
 */
package com.ibm.websphere.security.auth;

import javax.security.auth.Subject;

public class WSSubject {

    private static final ThreadLocal<Subject> RUN_AS = new ThreadLocal<Subject>();

    public static Subject getRunAsSubject() {
        return RUN_AS.get();
    }

    public static void setRunAsSubject(Subject subject) {
        RUN_AS.set(subject);
    }
}
