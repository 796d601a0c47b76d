/*
 * Checks that runners registered with BackgroundScheduler by name run inside BackgroundService.
 * The scheduler queues start-service intents on the app, deliverStartedServices hands each one to
 * the service, and EchoRunner appends each lifecycle call to calls, which each test clears first.
 * The tests cover create-command-destroy order, a create without a command, refusal of an
 * unregistered name, and runners destroyed along with the service.
 */
package com.alvatix.premium.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.download.BackgroundRunner;
import app.download.BackgroundScheduler;
import app.download.RunnerHost;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * Static, so the test can read what the runner instances made from the registered class
     * record.
     */
    static final List<String> calls = new ArrayList<>();

    public static class EchoRunner implements BackgroundRunner {
        @Override
        public void onCreate(RunnerHost host) {
            calls.add("create");
        }

        @Override
        public void onCommand(RunnerHost host, Intent command) {
            calls.add("command " + command.getStringExtra("word"));
        }

        @Override
        public void onDestroy(RunnerHost host) {
            calls.add("destroy");
        }
    }

    @Test
    public void aRegisteredRunnerRunsInTheServiceUntilDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        calls.clear();
        BackgroundScheduler scheduler = BackgroundScheduler.getInstance();
        scheduler.register("echo", EchoRunner.class);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();

        // The runner was never created, yet the expected log starts with "create" before "command
        // hello", so a command also brings its runner up.
        scheduler.onCommand("echo", new Intent().putExtra("word", "hello"));
        // The scheduler only queues intents; nothing reaches the runner until they are delivered.
        deliverStartedServices(app, service);
        scheduler.destroy("echo");
        deliverStartedServices(app, service);

        assertEquals("[create, command hello, destroy]", calls.toString());

        // A create alone carries no command, and an unknown runner is refused.
        BackgroundScheduler.getInstance().register("quiet", EchoRunner.class);
        BackgroundScheduler.getInstance().create("quiet");
        // A plain create must send action "CREATE" with no "COMMAND" extra.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("CREATE", sent.getAction());
        assertFalse(sent.hasExtra("COMMAND"));
        // An unregistered name must throw NonRunnerException and queue no intent. If nothing is
        // thrown, the AssertionError below fails the test.
        try {
            BackgroundScheduler.getInstance().create("nobody");
        } catch (BaseBackgroundScheduler.NonRunnerException expected) {
            assertNull(shadowOf(app).getNextStartedService());
            return;
        }
        throw new AssertionError("an unknown runner was created");
    }

    @Test
    public void stoppingTheServiceDestroysItsRunners() {
        Application app = RuntimeEnvironment.getApplication();
        calls.clear();
        BackgroundScheduler.getInstance().register("held", EchoRunner.class);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        BackgroundScheduler.getInstance().create("held");
        deliverStartedServices(app, service);

        // Destroying the service must destroy the runner it holds without any scheduler destroy
        // call.
        service.destroy();

        assertEquals("[create, destroy]", calls.toString());
    }

    /**
     * Drains every queued started-service intent in order and passes each to startCommand with
     * flags 0 and start id 1.
     */
    private static void deliverStartedServices(Application app, ServiceController<BackgroundService> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
