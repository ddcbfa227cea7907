package com.gp.launch;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.gp.exception.BaseException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * parser for command line arguments
 */
public class OptionParser {

	public static final char FLAG_PREFIX = '-';
	public static final String FLAG_BLIND = "blind";
	public static final String FLAG_START = "start";

	/**
	 * Each flag collects the plain words after it; words before any flag go under FLAG_BLIND.
	 * Example: ["a", "-x", "b", "--y"] gives blind [a], x [b], y []. An empty array gives an empty
	 * list.
	 */
	public List<CoreArgument> parseArguments(String[] args) throws BaseException {

		List<CoreArgument> rtv = Lists.newArrayList();

		List<String> optList = Lists.newArrayList();
		CoreArgument argObj = new CoreArgument();

		for (int i = 0; i < args.length; i++) {

			// An empty string here throws StringIndexOutOfBoundsException.
			switch (args[i].charAt(0)) {
			case FLAG_PREFIX: {
				// flag prefix, should reset options and creat new argument obj

				if (!Strings.isNullOrEmpty(argObj.getFlag())) {
					// toArray copies, so clearing optList afterwards leaves the stored options
					// intact.
					argObj.setOptions(optList.toArray(new String[] {}));
					rtv.add(argObj);
				}

				argObj = new CoreArgument();
				optList.clear();

				// "-" and "--" alone are rejected; "---x" yields the flag "-x".
				if (args[i].length() < 2) {
					throw new BaseException("excp.illegal.argument" + ":" + args[i]);
				}

				if (args[i].charAt(1) == FLAG_PREFIX) {
					// flag with double prefix

					if (args[i].length() < 3) {
						throw new BaseException("excp.illegal.argument" + ":" + args[i]);
					}

					argObj.setFlag(args[i].substring(2, args[i].length()));

				} else {

					argObj.setFlag(args[i].substring(1, args[i].length()));

				}
				break;
			}
			default: {
				// option without flag prefix

				if (Strings.isNullOrEmpty(argObj.getFlag())) {
					argObj.setFlag(FLAG_BLIND);
				}
				optList.add(args[i]);
			}
			}

			// The last argument flushes the pending one, even a flag with no words.
			if (i == args.length - 1 && !Strings.isNullOrEmpty(argObj.getFlag())) {
				argObj.setOptions(optList.toArray(new String[] {}));
				rtv.add(argObj);
			}

		}

		return rtv;
	}

	public static class CoreArgument implements Serializable {

		/**
		 * Both ends of the socket must have the same value, or deserialization fails with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 2869653013781242508L;

		/**
		 * whether the argument was received by the daemon instance. It is transient, so
		 * its value is lost when the argument is sent over the socket; the daemon sets it
		 * on receipt.
		 */
		private transient boolean daemon = false;
		private String flag;
		private String[] options;

		private CoreArgument() {

		}

		public CoreArgument(String flag) {
			this.setFlag(flag);
			this.setOptions(new String[] {});
		}

		public CoreArgument(String flag, String[] options) {
			this.setFlag(flag);
			this.setOptions(options);
		}

		protected void setDaemon(boolean daemon) {
			this.daemon = daemon;
		}

		/**
		 * whether this argument is sent to daemon instance
		 * 
		 * @return
		 */
		public boolean isDaemon() {
			return daemon;
		}

		/**
		 * whether this argument is blind (return true when the flag is empty or blind)
		 * 
		 * @return
		 */
		public boolean isBlind() {
			return Strings.isNullOrEmpty(flag) || FLAG_BLIND.equals(flag);
		}

		/**
		 * whether contains command flag
		 * 
		 * @return
		 */
		public boolean isCommand(final String command) {
			// Case-sensitive; an empty or null command never matches.
			return !Strings.isNullOrEmpty(command) && !Strings.isNullOrEmpty(flag) && command.equals(flag);
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String[] getOptions() {
			return options;
		}

		public void setOptions(String[] options) {
			this.options = options;
		}

		@Override
		public String toString() {
			return "argument: " + "{flag: " + flag + ", options: " + Arrays.toString(options) + "}";
		}
	}
}
