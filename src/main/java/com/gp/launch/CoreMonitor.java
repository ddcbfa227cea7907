package com.gp.launch;

import com.google.common.base.Preconditions;
import com.gp.common.GeneralConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wrapper for socket facade to execute/handle/respond remote commands
 */
public class CoreMonitor {

	static Logger LOGGER = LoggerFactory.getLogger(CoreMonitor.class);

	public static final int PORT_RANGE_MIN = 1024;
	public static final int PORT_RANGE_MAX = 65535;

	public static String InstanceId = GeneralConfig.getStringByKeys("system", "instance");
	public static String AppName = GeneralConfig.getStringByKeys("system", "app");

	/**
	 * Example: app "core" and instance "2" give "core.lock.2", "core.socket2" and "core.test2".
	 */
	private static final String LOCK_FILE = AppName + ".lock." + InstanceId;
	private static final String SOCKET_FILE = AppName + ".socket" + InstanceId;
	private static final String TEST_FILE = AppName + ".test" + InstanceId;
	/**
	 * Sent in place of a null handler result; the client turns it back into "", so null and ""
	 * arrive alike.
	 */
	private static final String DFT_RESPONSE = "--success-placeholder";

	private File lockFile;
	private RandomAccessFile lockFileRAF;
	private DaemonSocket daemonSocket;
	private Thread daemonThread;
	private Thread sweepThread;
	private Function<String, CoreCommand> commandFilter;

	public CoreMonitor(Function<String, CoreCommand> filter) {
		commandFilter = filter;
		lockFile = getTempFile(LOCK_FILE);
	}

	/**
	 * try to lock the lock file and, if it succeeds, start the daemon socket;
	 * returns false when another daemon monitor already holds the lock
	 */
	public boolean turnOn() {

		// lock a temp file to determine whether a daemon monitor
		// instance is already running

		testTempDir();
		// Null means another process holds the lock, so this instance acts as a client of that
		// daemon.
		FileLock lock = tryLock();

		if (lock != null) {

			daemonSocket = new DaemonSocket();
			daemonThread = new Thread(() -> {
				daemonSocket.open();
			} , "core-monitor-" + InstanceId);
			// A daemon thread, so the blocking select loop never keeps the JVM alive.
			daemonThread.setDaemon(true);
			daemonThread.start();

			// Releases the lock, closes its file and deletes it, so a later launch can become the
			// daemon.
			sweepThread = new Thread() {
				@Override
				public void run() {
					try {
						lock.release();
						lockFileRAF.close();
					} catch (IOException e) {
						LOGGER.error("unable to release lock on shutdown", e);
					}
					lockFile.delete();
				}
			};
			Runtime.getRuntime().addShutdownHook(sweepThread);

			return true;
		}

		LOGGER.warn("daemon monitor already runs on");

		return false;
	}

	/**
	 * Only the instance holding the lock has a daemonSocket; any other forwards the argument over
	 * loopback.
	 */
	public String perform(final OptionParser.CoreArgument arg) {
		if (daemonSocket != null) {
			return handleCommandArg(arg);
		} else {
			return sendCommand(arg);
		}
	}

	public void turnOff() {

		if (null != daemonSocket) {
			daemonSocket.close();
			daemonSocket = null;
		}

		if (null != daemonThread) {
			daemonThread.interrupt();
			daemonThread = null;
		}

		if (null != sweepThread) {
			// Runs the cleanup now instead of at JVM exit. A thread starts only once, so it is taken
			// off the shutdown hooks first.
			Runtime.getRuntime().removeShutdownHook(sweepThread);
			sweepThread.start();
			sweepThread = null;
		}
	}

	private String sendCommand(final OptionParser.CoreArgument args) {

		// wait 200 milliseconds before reading the socket file

		try {
			// The daemon writes the port file from its own thread after binding, so it may not
			// exist yet. An interrupt only shortens the wait.
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}

		int port;

		// read the daemon port from the socket file
		try {
			// This instance opened the lock file in tryLock without getting the lock; the handle
			// is no longer needed.
			lockFileRAF.close();

			FileInputStream fis = new FileInputStream(getTempFile(SOCKET_FILE));
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			// An empty file gives a null line, and the NumberFormatException from Integer.valueOf
			// is not wrapped here.
			port = Integer.valueOf(r.readLine());
			r.close();
			fis.close();
		} catch (IOException e) {
			LOGGER.error("fail to determine socket of primary daemon", e);
			throw new RuntimeException("fail to determine socket of primary daemon", e);
		}

		Socket clientSocket = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;

		String response = "";
		// send all
		try {
			// Create a loopback socket to the daemon monitor
			InetAddress addr = getLoopbackAddress();
			LOGGER.debug("try to connect: {} / port: {}", addr, port);
			clientSocket = new Socket(addr, port);

			// Send the argument list
			oos = new ObjectOutputStream(clientSocket.getOutputStream());
			// Header and argument go out before the ObjectInputStream is built, since its
			// constructor blocks for the peer's header; the daemon reads first, then replies.
			oos.writeObject(args);

			// get response
			ois = new ObjectInputStream(clientSocket.getInputStream());
			response = (String) ois.readObject();
			if (DFT_RESPONSE.equals(response)) {
				// default response, ignore
				response = "";
			}

			// Close socket,streams
			ois.close();
			oos.close();
			clientSocket.close();
			return response;
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.error("fail to send args to primary daemon", e);
			throw new RuntimeException("fail to send args to primary daemon", e);
		}
	}

	/**
	 * Check to make sure that a temp file can be written
	 */
	private void testTempDir() {
		File testFile = getTempFile(TEST_FILE + new Random().nextInt(Integer.MAX_VALUE));
		try (RandomAccessFile aFile = new RandomAccessFile(testFile, "rws")) {
			FileChannel tmpChannel = aFile.getChannel();
			FileLock lock = tmpChannel.tryLock();
			if (lock == null) {
				throw new RuntimeException("fail to write to lock temp file: " + testFile);
			}
			FileOutputStream fos = new FileOutputStream(aFile.getFD());
			fos.write(97);
			lock.release();
			fos.close();
		} catch (IOException e) {
			LOGGER.error("fail to write to temp directory " + testFile, e);
			throw new RuntimeException("fail to write to temp directory " + testFile);
		}
		testFile.delete();
	}

	private FileLock tryLock() {
		try {
			lockFileRAF = new RandomAccessFile(lockFile, "rws");
			FileChannel tmpChannel = lockFileRAF.getChannel();
			// Closing lockFileRAF releases the lock, so it stays open in the field.
			return tmpChannel.tryLock();
		} catch (IOException e) {
		}
		LOGGER.error("fail to lock lockfile " + lockFile);
		throw new RuntimeException("fail to lock lockfile " + lockFile);
	}

	private InetAddress getLoopbackAddress() throws UnknownHostException {
		// Loopback only, so the daemon port cannot be reached from other hosts.
		return InetAddress.getByAddress(new byte[] { 0x7f, 0, 0, 1 });
	}

	/**
	 * Open an object stream that only resolves the classes of a core argument
	 * 
	 * @param in
	 * @return ObjectInputStream
	 * @throws IOException
	 */
	private ObjectInputStream openArgumentStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any other class fails with InvalidClassException before an instance is made.
				// String values need no entry; the stream reads them without resolveClass. New
				// non-String field types in CoreArgument must be added here.
				String name = desc.getName();
				if (!OptionParser.CoreArgument.class.getName().equals(name)
						&& !String[].class.getName().equals(name)) {
					throw new InvalidClassException(name, "unsupported class in core argument");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Get a file with the given name in the system temp directory
	 * 
	 * @param fileName
	 * @return File
	 */
	private File getTempFile(String fileName) {
		String tmpDir = System.getProperty("java.io.tmpdir");
		return new File(tmpDir, fileName);
	}

	/**
	 * handle arguments from sibling instance or socket client
	 * 
	 * @param args
	 */
	private String handleCommandArg(OptionParser.CoreArgument args) {

		Preconditions.checkNotNull(commandFilter, "command filter can't be null");

		// A flag with no registered command yields null, which the socket path sends as
		// DFT_RESPONSE.
		CoreCommand handler = commandFilter.apply(args.getFlag());
		if (null == handler) {
			LOGGER.debug("command handler not found, args: {}", args);
			return null;
		}
		// do perform and return response
		return handler.perform(args);
	}

	private class DaemonSocket {

		private ServerSocketChannel serverSocketChannel;
		private Selector selector;

		/**
		 * Create the socket the daemon monitor will listen on and write the details
		 * into the socket file.
		 * 
		 * @return ServerSocketChannel
		 * @throws IOException
		 */
		private ServerSocketChannel setup() throws IOException {
			ServerSocketChannel ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);

			ServerSocket sock = ssc.socket();
			int attempt = 0;
			Random rand = new Random();
			InetAddress addr = getLoopbackAddress();

			final int portRange = PORT_RANGE_MAX - PORT_RANGE_MIN;
			int port = 0;
			while (true) {

				// nextInt(64512) gives 0..64511, so ports span 1024..65535. Picks can repeat, so
				// 64511 failures need not mean every port was tried.
				port = PORT_RANGE_MIN + rand.nextInt(1 + portRange);

				try {
					sock.bind(new InetSocketAddress(addr, port));
					break; // success
				} catch (IOException e) {
					LOGGER.debug("fail to open socket on " + addr + " port " + port, e);
					attempt++;
					// Too many failed attempts?
					if (attempt > portRange) {
						// Give up
						throw new IllegalStateException(String.format("not find an available CoreDaemon port after %d attempts", attempt));
					}
				}
			}

			try {

				File socketFile = getTempFile(SOCKET_FILE);
				FileOutputStream fos = new FileOutputStream(socketFile);
				fos.write(Integer.toString(port).getBytes());
				fos.close();
				socketFile.deleteOnExit();

			} catch (IOException e) {
				LOGGER.debug("fail to write our socket details to socketfile", e);
				throw new RuntimeException("fail to write our socket details to socketfile");
			}

			return ssc;
		}

		/**
		 * Monitor the socket waiting for commands and respond
		 */
		public void open() {

			try {
				// Runs on the daemon thread, so the port file appears some time after turnOn has
				// returned.
				serverSocketChannel = setup();
				LOGGER.debug("core monitor listening on: {}", serverSocketChannel.getLocalAddress());

				selector = Selector.open();
				serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
				while (true) {
					selector.select();

					Set<SelectionKey> keys = selector.selectedKeys();
					for (SelectionKey key : keys) {
						if (key.isAcceptable() && key.channel() == serverSocketChannel) {
							SocketChannel clientChannel = serverSocketChannel.accept();
							try {
								// The stream adapters of a socket channel work only in blocking mode.
								clientChannel.configureBlocking(true);

								ObjectInputStream ois = openArgumentStream(clientChannel.socket().getInputStream());
								final OptionParser.CoreArgument arg = (OptionParser.CoreArgument) ois.readObject();
								arg.setDaemon(true); // Mark this as daemon mode
								LOGGER.debug("receive: {} / from: {}", arg, clientChannel.socket().getRemoteSocketAddress());

								// Connections are served one at a time on this thread; a slow command
								// delays every other client.
								String response = handleCommandArg(arg);
								if (null == response) {
									response = DFT_RESPONSE;
								}
								// Send the response back to the client
								ObjectOutputStream oos = new ObjectOutputStream(clientChannel.socket().getOutputStream());
								oos.writeObject(response);

								// Close the streams
								oos.close();
								ois.close();
								clientChannel.close();
							} catch (IOException | ClassNotFoundException | RuntimeException e) {
								// One failed client is dropped; the loop goes on serving the others.
								LOGGER.error("fail to serve a client of the daemon", e);
								clientChannel.close();
							}
						}
					}
				}

			} catch (Exception e) {
				// An exception outside a client's handling ends the loop and the thread, including
				// one after close() shuts the selector.
				LOGGER.error("Exception in primary daemon listener thread", e);
			}
		}

		public void close() {
			if (serverSocketChannel != null && serverSocketChannel.isOpen()) {
				try {
					serverSocketChannel.close();
				} catch (IOException e) {
					LOGGER.error("fail close server socket");
				}
			}

			try {
				// If open() has not created the selector yet, the NullPointerException lands in
				// the catch below.
				Iterator<SelectionKey> keys = selector.keys().iterator();
				while (keys.hasNext()) {
					SelectionKey key = keys.next();
					SelectableChannel channel = key.channel();
					if (channel instanceof SocketChannel) {
						SocketChannel socketChannel = (SocketChannel) channel;
						Socket socket = socketChannel.socket();
						String remoteHost = socket.getRemoteSocketAddress().toString();
						LOGGER.info("closing socket {}", remoteHost);
						try {
							socketChannel.close();
						} catch (IOException e) {
							LOGGER.warn("Exception while closing socket", e);
						}
						key.cancel();
					}
				}
				selector.close();
			} catch (Exception ex) {
				LOGGER.error("Exception while closing selector", ex);
			}
		}
	}

	@FunctionalInterface
	public static interface CoreCommand {

		/**
		 * perform the argument function then return the response
		 * 
		 * @param args
		 * @return
		 */
		String perform(final OptionParser.CoreArgument args);
	}
}
