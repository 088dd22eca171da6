package com.privera.android.horque;

import com.helpshift.server.SupportServer;
import com.privera.engine.Engine;
import com.privera.stream.server.EventStreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * The start: runs the app under Robolectric with the events server and support server stand-ins
 * on localhost, and posts the native requests read from standard input, one a line (see
 * Engine.parseRequest), the engine stand-in printing every result and message. End of input closes
 * the activity. Run with JUnitCore by plain java (see README); surefire does not take it as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class HorqueStart {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port. The port actually bound is printed so a client
        // can connect to it.
        System.out.println("events server on port " + EventStreamServer.start(0));
        System.out.println("support server on port " + SupportServer.start(0));
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // "ready" is printed only after setup, so a driver can wait for it before writing
        // requests.
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines are skipped and never reach parseRequest.
            if (line.trim().isEmpty()) continue;
            Object[] request = Engine.parseRequest(line);
            // The first element is the request name and the rest are passed on as its arguments.
            if (!HorqueActivity.postMessage((String) request[0], Arrays.copyOfRange(request, 1, request.length))) {
                System.out.println("unhandled " + request[0]);
            }
            // The main looper is drained after each line so callbacks posted by the request run
            // before the next one is read.
            ShadowLooper.idleMainLooper();
        }
        controller.pause().stop().destroy();
        // Callbacks queued by the teardown run here, before the servers they may talk to are
        // stopped.
        ShadowLooper.idleMainLooper();
        EventStreamServer.stop();
        SupportServer.stop();
    }
}
