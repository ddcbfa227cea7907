// The library's one short example: it plays the caller that extends CoreLauncher and Lifecycle.
// The first launch holds the lock and stays up as the daemon; a second launch forwards its
// argument (--start or --stop) over loopback and prints the daemon's answer.

import com.gp.event.EventBusInitializer;
import com.gp.event.EventDispatcher;
import com.gp.event.EventListener;
import com.gp.event.EventPayload;
import com.gp.event.EventType;
import com.gp.event.GenericPayload;
import com.gp.exception.AbnormalException;
import com.gp.exception.BaseException;
import com.gp.launch.CoreLauncher;
import com.gp.launch.Lifecycle;
import com.gp.launch.OptionParser;

import java.util.concurrent.CountDownLatch;

public class CoreExample extends CoreLauncher {

    private final CountDownLatch stopped = new CountDownLatch(1);

    private Lifecycle lifecycle;

    public static void main(String[] args) throws Exception {
        CoreExample launcher = new CoreExample();
        launcher.initialize();
        launcher.registerCommand("stop", arg -> {
            launcher.stopped.countDown();
            return "core engine stop";
        });
        boolean daemon = launcher.tryDaemonOn();
        for (OptionParser.CoreArgument arg : new OptionParser().parseArguments(args)) {
            System.out.println(arg.getFlag() + ": " + launcher.tryPerform(arg));
        }
        if (daemon) {
            System.out.println("daemon is up; run again with --start or --stop");
            launcher.stopped.await();
            // Give the daemon thread the moment it needs to send its answer back.
            Thread.sleep(200);
            launcher.engineOff();
            launcher.tryDaemonOff();
            System.out.println("daemon is down");
        }
    }

    @Override
    public void engineOn() {
        if (EventDispatcher.instance().isRunning()) {
            return;
        }
        lifecycle = new Lifecycle() {
            public void startup() {
                state = LifeState.STARTUP;
                fireEvent(state);
            }

            public void shutdown() {
                state = LifeState.SHUTDOWN;
                fireEvent(state);
            }
        };
        try {
            EventBusInitializer initializer = new EventBusInitializer();
            initializer.initial();
            lifecycle.registerHooker(initializer);
        } catch (BaseException e) {
            throw new AbnormalException(e);
        }
        lifecycle.startup();
        EventDispatcher.instance().register(new EventListener(EventType.CORE) {
            public void process(EventPayload payload) {
                System.out.println("listener got: " + payload.data());
            }
        });
        EventDispatcher.instance().sendPayload(new GenericPayload<>(EventType.CORE, "hello from the example"));
    }

    @Override
    public void engineOff() {
        if (lifecycle != null) {
            lifecycle.shutdown();
        }
    }
}
