package com.priratra.chengziqipao.standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in, not app code: starts the stand-in server once per test JVM, before the first test,
 * and stops it after the last one. Registered in pom.xml (surefire property "listener"), so it
 * runs for mvn test and for run-app.sh alike. A listener rather than a JUnit rule: it runs
 * outside the Robolectric sandboxes (one server per JVM) and before any sandbox has put
 * Conscrypt first in the JVM's security providers (see StandInServer.initJdkTls).
 */
public class StandInListener extends RunListener {
    private StandInServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = StandInServer.startOrWarn();
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
