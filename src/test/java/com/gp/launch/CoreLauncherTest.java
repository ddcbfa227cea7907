/*
 * Tests the command-line launcher. Words are parsed into flagged arguments. A first launch takes a
 * lock file and serves commands over a loopback socket, and a second launch in its own JVM finds
 * that daemon and has its commands run there. Another JVM turns its daemon on and off and then
 * exits, to show its other shutdown hooks still run and the lock file is gone. java.io.tmpdir
 * decides where the lock and socket files go.
 */
package com.gp.launch;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.exception.BaseException;
import com.gp.launch.OptionParser.CoreArgument;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreLauncherTest {

    /**
     * Engine hooks flip a flag, so a test can tell whether start ran in this JVM.
     */
    public static class Launcher extends CoreLauncher {

        final AtomicBoolean engine = new AtomicBoolean();

        @Override
        public void engineOn() {
            engine.set(true);
        }

        @Override
        public void engineOff() {
            engine.set(false);
        }

        /**
         * The second launch, run in its own JVM.
         */
        public static void main(String[] args) throws BaseException {
            Launcher launcher = new Launcher();
            launcher.initialize();
            // Prints false when another process already holds the daemon, for the parent test to
            // read.
            System.out.println("daemon=" + launcher.tryDaemonOn());
            for (CoreArgument arg : new OptionParser().parseArguments(args)) {
                // The answer is framed by answer= and ";", so an empty answer prints as answer=;.
                System.out.println("answer=" + launcher.tryPerform(arg) + ";");
            }
        }
    }

    /**
     * A daemon that turns off, then exits with fifty shutdown hooks of its own.
     */
    public static class OffThenExit {
        public static void main(String[] args) {
            Launcher launcher = new Launcher();
            launcher.initialize();
            launcher.tryDaemonOn();
            launcher.tryDaemonOff();
            // The hooks are added after tryDaemonOff, and the parent counts their lines to check
            // that all of them run at exit.
            for (int i = 0; i < 50; i++) {
                Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("hook ran")));
            }
        }
    }

    @Test
    void parsesFlagsWithTheirWords() throws BaseException {
        OptionParser parser = new OptionParser();
        // Words before any flag go to a blind argument. One or two dashes start a flag that takes
        // the words after it, up to the next flag.
        List<CoreArgument> args = parser.parseArguments(new String[] {"a", "-x", "b", "c", "--y"});
        assertEquals("[argument: {flag: blind, options: [a]}, argument: {flag: x, options: [b, c]}, "
            + "argument: {flag: y, options: []}]", args.toString());
        assertTrue(args.get(0).isBlind());
        assertTrue(args.get(1).isCommand("x"));
        assertFalse(args.get(1).isDaemon());

        // A bare dash is refused, and the offending text follows the code after a colon.
        BaseException excp = assertThrows(BaseException.class, () -> parser.parseArguments(new String[] {"-"}));
        assertEquals("excp.illegal.argument:-", excp.getCode());
        assertThrows(BaseException.class, () -> parser.parseArguments(new String[] {"-x", "--"}));
    }

    @Test
    void firstLaunchServesTheSecondOverLoopback(@TempDir Path tmp) throws Exception {
        // Kept so that finally can put the property back for other tests.
        String tmpDir = System.getProperty("java.io.tmpdir");
        // Lock and socket files go to a folder of this test's own, apart from a running example.
        System.setProperty("java.io.tmpdir", tmp.toString());
        Launcher launcher = new Launcher();
        try {
            launcher.initialize();
            // The reply echoes the options and tells whether the command ran inside the daemon.
            launcher.registerCommand("echo", arg -> "echo " + String.join(" ", arg.getOptions()) + " daemon=" + arg.isDaemon());
            assertTrue(launcher.tryDaemonOn());
            // Named from system.app and system.instance.
            assertTrue(Files.exists(tmp.resolve("core.lock.1")));
            // start runs the engine hook here. The flag is then reset, so the check at the end
            // sees only the start sent by the second launch.
            assertEquals("core engine start", launcher.tryPerform(new CoreArgument("start")));
            assertTrue(launcher.engine.getAndSet(false));

            // A client that hangs up at once is dropped, and the daemon goes on serving.
            Path socketFile = tmp.resolve("core.socket1");
            // Waits up to ten seconds (200 × 50 ms), since the file may exist before its port
            // number is written.
            for (int i = 0; i < 200 && (!Files.exists(socketFile) || Files.size(socketFile) == 0); i++) {
                Thread.sleep(50);
            }
            new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(Files.readString(socketFile))).close();

            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            // Passing the same temp folder lets the child find this daemon's lock and socket
            // files. --unknown matches no registered command.
            Process second = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Djava.io.tmpdir=" + tmp, Launcher.class.getName(), "--echo", "hi", "there", "--start", "--unknown")
                .redirectErrorStream(true).start();
            assertTrue(second.waitFor(60, SECONDS));
            String out = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(out.contains("daemon=false"), out);
            assertTrue(out.contains("answer=echo hi there daemon=true;"), out);
            assertTrue(out.contains("answer=core engine start;"), out);
            // The unknown command gets an empty answer.
            assertTrue(out.contains("answer=;"), out);
            // The start command ran here, in the daemon.
            assertTrue(launcher.engine.get());
        } finally {
            // Runs even on failure, so the lock is released and the temp folder restored.
            launcher.tryDaemonOff();
            System.setProperty("java.io.tmpdir", tmpDir);
        }
    }

    @Test
    void turnOffLeavesTheOtherShutdownHooksToRun(@TempDir Path tmp) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process off = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            "-Djava.io.tmpdir=" + tmp, OffThenExit.class.getName()).redirectErrorStream(true).start();
        assertTrue(off.waitFor(60, SECONDS));
        String out = new String(off.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts every "hook ran"
        // line, here 50.
        assertEquals(50, out.split("hook ran", -1).length - 1, out);
        // The lock file is gone once the process has exited.
        assertFalse(Files.exists(tmp.resolve("core.lock.1")));
    }
}
