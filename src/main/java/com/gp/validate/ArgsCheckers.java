/*
 * Static checks that read values out of an argument map and report each failing prop as a
 * ValidateMessage. Every check takes a ValidMeta holding the prop paths, its bounds, format, regex
 * or custom checker, and a supplier that yields the map when the check runs. Prop paths are
 * stripped of leading and trailing slashes by trimSlash, then resolved by getPropValue one
 * slash-separated segment at a time through nested maps. Range, length, number, digits, size, date
 * and pattern checks skip absent values. traverse reuses the other checks on every map inside a
 * list by pointing each sub-meta's supplier at the current item.
 */
package com.gp.validate;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.gp.common.KVPair;
import com.gp.info.InfoCopier;
import com.gp.util.NumberUtils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public class ArgsCheckers {
	private ArgsCheckers() {}

	/**
	 * A prop fails when the value read along its path is absent or null, or its string form is
	 * empty. Whitespace-only text passes.
	 */
	public static ValidateMessage[] require(ValidMeta meta) {
		String[] props = meta.props;
		// Sized for the worst case of every prop failing; cnt counts the filled slots and the copy
		// at the end trims the array to exactly cnt. When all props pass, the result is an empty
		// array, not null.
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		for(String prop : props) {
			// A prop made only of slashes trims to null and is skipped rather than reported.
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object val = getPropValue(prop, args);
			if(val == null || Strings.isNullOrEmpty(val.toString())) {
				String msg = MessageFormat.format("{0} is required", prop);
				rtv[cnt] = new ValidateMessage(prop, msg);
				cnt ++;
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}
	
	public static ValidateMessage[] infoId(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			Long val = InfoCopier.cast(_val, Long.class);
			// The value is cast to Long; a missing or non-numeric value and zero or negative
			// values fail.
			if(val == null || val <= 0L) {
				String msg = MessageFormat.format("{0} is required as InfoId", prop);
				rtv[cnt] = new ValidateMessage(prop, msg);
				cnt ++;
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}

	/**
	 * Null and non-numeric values are skipped, so an optional prop passes; number reports text
	 * that is not a number. Bounds are inclusive and a null bound leaves that side open: with
	 * min=1 and max=10, 0 and 11 fail while 1 and 10 pass. With both bounds null nothing is
	 * checked.
	 */
	public static ValidateMessage[] rangeInt(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;

		Integer min = meta.minInt;
		Integer max = meta.maxInt;
		
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			Integer val = InfoCopier.cast(_val, Integer.class);
			if(val != null) {
				// Exactly one branch applies: a lone min, a lone max, or both, and the message
				// names which bound was crossed. Example: min=5, max=null, val=3 reports "should
				// greater than 5".
				if(max == null && min != null && val < min) {
					String msg = MessageFormat.format("{0} should greater than {1}", prop, min);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else if(min == null && max != null && val > max) {
					String msg = MessageFormat.format("{0} should less than {1}", prop, max);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else if(min != null && max != null) {
					if(val > max || val < min) {
						String msg = MessageFormat.format("{0} should between {1} - {2}", prop, min, max);
						rtv[cnt] = new ValidateMessage(prop, msg);
						cnt ++;					
					}
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}

	/**
	 * Same rules as rangeInt, but with Long bounds from minLong and maxLong and the value cast to
	 * Long, so values beyond the int range can be bounded. Example: min=null, max=100, value 150
	 * reports "should less than 100".
	 */
	public static ValidateMessage[] rangeLong(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;

		Long min = meta.minLong;
		Long max = meta.maxLong;
		
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			Long val = InfoCopier.cast(_val, Long.class);
			if(val != null) {
				if(max == null && min != null && val < min) {
					String msg = MessageFormat.format("{0} should greater than {1}", prop, min);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else if(min == null && max != null && val > max) {
					String msg = MessageFormat.format("{0} should less than {1}", prop, max);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else if(min != null && max != null) {
					if(val > max || val < min) {
						String msg = MessageFormat.format("{0} should between {1} - {2}", prop, min, max);
						rtv[cnt] = new ValidateMessage(prop, msg);
						cnt ++;					
					}
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}
	
	/**
	 * Measures the string form of each present value against minLen and maxLen, inclusive, with a
	 * null bound leaving that side open; absent props pass. Example: min=2, max=5 rejects "abcdef"
	 * (length 6) and accepts "ab".
	 */
	public static ValidateMessage[] length(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;

		Integer min = meta.minLen;
		Integer max = meta.maxLen;
		
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			if(_val != null) {
				// A cast result of null is measured as the empty string, length 0.
				String val = Strings.nullToEmpty(InfoCopier.cast(_val, String.class));
				if(max == null && min != null && val.length() < min) {
					String msg = MessageFormat.format("{0} length should greater than {1}", prop, min);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else if(min == null && max != null && val.length() > max) {
					String msg = MessageFormat.format("{0} length should less than {1}", prop, max);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else if(min != null && max != null) {
					if(val.length() > max || val.length() < min) {
						String msg = MessageFormat.format("{0} should between {1} - {2}", prop, min, max);
						rtv[cnt] = new ValidateMessage(prop, msg);
						cnt ++;					
					}
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}
	
	/**
	 * Present values are tested in string form with NumberUtils.isParsable; absent props pass, and
	 * a value whose cast yields null is tested as the empty string.
	 */
	public static ValidateMessage[] number(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			if(_val != null) {
				String val = Strings.nullToEmpty(InfoCopier.cast(_val, String.class));
				if(!NumberUtils.isParsable(val)) {
					String msg = MessageFormat.format("{0} should be a number", prop);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}
	
	/**
	 * Works like number but tests the string form with NumberUtils.isDigits and reports "should be
	 * digits".
	 */
	public static ValidateMessage[] digits(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			if(_val != null) {
				String val = Strings.nullToEmpty(InfoCopier.cast(_val, String.class));
				if(!NumberUtils.isDigits(val)) {
					String msg = MessageFormat.format("{0} should be digits", prop);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}

	/**
	 * Bounds the element count of each present List prop, reusing minLen and maxLen as inclusive
	 * bounds. A present value that is not a List is reported instead of measured. Example: min=1,
	 * max=3 rejects a list of 4 items.
	 */
	public static ValidateMessage[] size(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		
		Integer min = meta.minLen;
		Integer max = meta.maxLen;
		
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object pVal = getPropValue(prop, args);
			if(pVal != null) {
				if(!(pVal instanceof List)) {
					String msg = MessageFormat.format("{0} shoule be list", prop);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;
				} else {
					List<?> pList = (List<?>)pVal;
					String msg = null;
					if(max == null && min != null && pList.size() < min) {
						msg = MessageFormat.format("{0} size should greater than {1}", prop, min);
						rtv[cnt] = new ValidateMessage(prop, msg);
						cnt ++;
					} else if(min == null && max != null && pList.size() > max) {
						msg = MessageFormat.format("{0} size should less than {1}", prop, max);
						rtv[cnt] = new ValidateMessage(prop, msg);
						cnt ++;
					} else if(min != null && max != null) {
						if(pList.size() > max || pList.size() < min) {
							msg = MessageFormat.format("{0} size should between {1} - {2}", prop, min, max);
							rtv[cnt] = new ValidateMessage(prop, msg);
							cnt ++;							
						}
					}					
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;
	}
	
	/**
	 * Passes as soon as any prop's string form is non-empty, and fails with a single message keyed
	 * by the joined prop names when none is. Unlike most checks it returns null on success rather
	 * than an empty array, so callers must handle null.
	 */
	public static ValidateMessage[] requireOne(ValidMeta meta) {
		String[] props = meta.props;
		Map<String, Object> args = meta.argsSupplier.get();
		
		ValidateMessage[] rtv = new ValidateMessage[1];
		
		boolean pass = false;
		// Joined from the raw props before any slash is trimmed, so the key keeps them as given:
		// props "a" and "/b/" give "a,/b/".
		String propStr = Joiner.on(',').join(props);
		String msg = MessageFormat.format("at least one is requred: {0}", propStr);

		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			String val = InfoCopier.cast(_val, String.class);
			if(!Strings.isNullOrEmpty(val)) {
				pass = true;
				// One filled prop satisfies the rule, so the rest are not read.
				break;
			}
		}
		
		if(!pass) {
			rtv[0] = new ValidateMessage(propStr, msg);
		}
		
		return pass ? null : rtv;
	}
	
	/**
	 * Reports each present, non-empty value whose string form the pattern cannot parse; absent and
	 * empty values pass.
	 */
	public static ValidateMessage[] date(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;

		// A fresh formatter is built on every call from meta.format, so no formatter state is
		// shared between calls. A null or invalid pattern throws here, before any prop is read.
		SimpleDateFormat format = new SimpleDateFormat(meta.format);
		// Strict, so a month or day out of range fails instead of rolling over.
		format.setLenient(false);
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;

			Object _val = getPropValue(prop, args);
			if(_val != null) {
				String val = Strings.nullToEmpty(InfoCopier.cast(_val, String.class));
				if(!Strings.isNullOrEmpty(val)) {				
					try {
						format.parse(val);
					} catch (ParseException ex) {
						String msg = MessageFormat.format("{0} should be in format {1}", prop, meta.format);
						rtv[cnt] = new ValidateMessage(prop, msg);
						cnt ++;
					}
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;	
	}
	
	/**
	 * Pattern.matches compiles meta.regex for each prop and requires the whole string to match;
	 * absent or empty values pass. Example: regex \d+ accepts "123" and rejects "12a".
	 */
	public static ValidateMessage[] match(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			String val = InfoCopier.cast(_val, String.class);
			if(!Strings.isNullOrEmpty(val)) {
				if(!Pattern.matches(meta.regex, val)) {
					String msg = MessageFormat.format("{0} not match {1}", prop, meta.regex);
					rtv[cnt] = new ValidateMessage(prop, msg);
					cnt ++;					
				}
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;	
	}
	
	/**
	 * Each trimmed prop and its value, which may be null, is handed to meta.propChecker; a
	 * non-null result counts as a failure and is collected as returned.
	 */
	public static ValidateMessage[] property(ValidMeta meta) {
		String[] props = meta.props;
		ValidateMessage[] rtv = new ValidateMessage[props.length];
		
		Map<String, Object> args = meta.argsSupplier.get();
		int cnt = 0;
		for(String prop : props) {
			prop = trimSlash(prop);
			if(null == prop) continue;
			
			Object _val = getPropValue(prop, args);
			ValidateMessage msg = meta.propChecker.validate(prop, _val);
			if(msg != null) {
				rtv[cnt] = msg;
				cnt ++;				
			}
		}
		
		ValidateMessage[] rtv1 = new ValidateMessage[cnt];
		System.arraycopy(rtv, 0, rtv1, 0, cnt);
		
		return rtv1;		
	}
	
	/**
	 * Reads only the first prop. It returns null when that prop trims to nothing, is absent, or
	 * holds an acceptable list. It returns one message, keyed by the untrimmed props[0], when the
	 * value is not a List, or is empty while notEmpty is set.
	 */
	public static ValidateMessage[] list(final ValidMeta meta) {
		String[] props = meta.props;
		List<ValidateMessage> rtv = Lists.newArrayList();
		
		Map<String, Object> args = meta.argsSupplier.get();
		
		String prop = trimSlash(props[0]);
		if(null == prop)
			return null;

		Object pVal = getPropValue(prop, args);
		if (pVal == null)
			return null;

		if(!(pVal instanceof List)) {
			String msg = MessageFormat.format("{0} shoule be list", props[0]);
			rtv.add(new ValidateMessage(props[0], msg));
			return rtv.toArray(new ValidateMessage[0]);
		}
		
		List<?> pList = (List<?>)pVal;
		if(pList.size() == 0 && meta.notEmpty) {
			//empty list
			String msg = MessageFormat.format("{0} list is empty", props[0]);
			rtv.add(new ValidateMessage(props[0], msg));
			return rtv.toArray(new ValidateMessage[0]);					
		}			

		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static ValidateMessage[] traverse(final ValidMeta meta) {
		// Any shape failure from list ends the walk. A null result means the prop is either absent
		// or a valid List, and the next lines tell the two apart.
		ValidateMessage[] chks = list(meta);
		if(chks != null)
			return chks;
		
		String[] props = meta.props;
		List<ValidateMessage> rtv = Lists.newArrayList();
		
		Map<String, Object> args = meta.argsSupplier.get();
		
		String prop = trimSlash(props[0]);
		if(null == prop)
			return null;
		Object pVal = getPropValue(prop, args);
		if(null == pVal)
			return null;
		
		// Once list has returned null, a present value here is a List, so this cast holds.
		List<?> pList = (List<?>)pVal;
		//check if pList's items are all map
		boolean isMapList = pList.stream().allMatch(item -> {
			return item instanceof Map<?, ?>;
		});
		
		if(!isMapList) {
			String msg = MessageFormat.format("{0} list item should be map", props[0]);
			rtv.add(new ValidateMessage(props[0], msg));
			return rtv.toArray(new ValidateMessage[0]);			
		}			
		
		//foreach list item, do checks;
		List<KVPair<ArgsValidator.OperationChecker, ValidMeta>> subchks = meta.checkers;
		// The meta is kept unchainable, so validate never runs the item checks on the whole map.
		meta.chainable = false; //avoid recursively validate in validate call.
		if(null != subchks) {
			for(Object oItem : pList) {
				// The sub-metas are shared across items. Before each checker runs, its meta's
				// supplier is pointed at its own _args and _args is overwritten with the current
				// item, so each check reads that item. Example: 2 items and 3 sub-checkers make 6
				// validate calls, with messages collected item by item.
				subchks.forEach(_pair -> {
					ArgsValidator.OperationChecker _checker = _pair.getKey();
					ValidMeta _meta = _pair.getValue();
					// The supplier reads _args lazily, so setting it before _args is assigned
					// still yields the current item.
					_meta.argsSupplier = () -> _meta._args;
					_meta._args = (Map<String, Object>) oItem;
					ValidateMessage[] _msgs = _checker.validate(_meta);
					// A null result, as requireOne and list give on success, adds nothing.
					if(_msgs == null)
						return;
					Collections.addAll(rtv, _msgs);
				});
			}
		}
		
		return rtv.toArray(new ValidateMessage[0]);
	}	
	
	/**
	 * Strips leading and trailing slashes in one loop, moving each end past one slash per step,
	 * and returns null when only slashes remain. Example: "/a/b/" gives "a/b", "//a" gives "a" on
	 * the second step, and "/" gives null. Inner slashes stay as nesting separators. An empty prop
	 * gives the empty string, and a null prop throws on length().
	 */
	private static String trimSlash(String prop) {
		int len = prop.length();
		int startPos = 0;
		int endPos = len;
		for(int idx = 0; idx < len; idx ++) {
			// startPos moves only while the character it points at is a slash, so it steps past
			// each leading slash in turn.
			if(prop.charAt(startPos) == '/')
				startPos = idx + 1;
			// endPos is exclusive; len - (idx + 1) drops one more trailing character per step, and
			// it moves only while the character before it is a slash.
			if(prop.charAt(endPos - 1) == '/')
				endPos = len - (idx + 1); //exclusive endPos
			
			if(endPos < startPos)
				return null; //prop only has '/'.
			
			// Stop once both ends rest on non-slash characters.
			if(prop.charAt(startPos) != '/' && prop.charAt(endPos - 1) != '/')
				break;
		}
		
		return prop.substring(startPos, endPos);
	}
	
	//prop can be nested such as arg1/arg2/arg3, the args parameter should be {arg1: {arg2: {arg3: value}}}
	@SuppressWarnings("unchecked")
	private static Object getPropValue(String prop, Map<String, Object> args) {
		//handle nested property
		String fprop = prop;
		// The first segment is split off only when a slash follows at least one character, and the
		// rest of the path recurses into the map held under that segment. Example: "arg1/arg11/v1"
		// reads arg1, then looks up "arg11/v1" in its map, then v1.
		int findex = prop.indexOf("/");
		if(findex > 0) {
			fprop = prop.substring(0, findex);
			prop = prop.substring(findex + 1);
		}
		Object fargs = args.get(fprop);
		
		// With no slash, the segment is the whole prop and its value is returned as is, null
		// included.
		if(findex < 0)
			return fargs;
		
		// A missing or non-Map intermediate value ends the lookup with null, the same result as an
		// absent prop.
		if(null == fargs) {
			return null;
		}
		
		if(fargs instanceof Map<?, ?>) {
			return getPropValue(prop, (Map<String, Object>)fargs);
		}
		
		return null;
	}
	
	/**
	 * Holds the settings of one check plus its argument source. Each checker reads only the fields
	 * it needs, and a null bound leaves that side open.
	 */
	static class ValidMeta {
		
		/**
		 * Inclusive bounds used by length on string length and by size on list size.
		 */
		Integer minLen = null;
		Integer maxLen = null;
		/**
		 * Inclusive bounds for rangeInt.
		 */
		Integer minInt = null;
		Integer maxInt = null;
		/**
		 * Inclusive bounds for rangeLong.
		 */
		Long minLong = null;
		Long maxLong = null;
		/**
		 * SimpleDateFormat pattern used by date; regex below is the whole-string pattern used by
		 * match.
		 */
		String format = null;
		String regex = null;
		
		/**
		 * When set, list reports an empty list as a failure.
		 */
		boolean notEmpty = false;
		
		String[] props;
		/**
		 * The map the default supplier returns; traverse overwrites it with each list item in
		 * turn.
		 */
		private Map<String, Object> _args = null;
		ArgsValidator.PropertyChecker propChecker;
		
		//checks of traverse
		boolean chainable = true;
		/**
		 * Sub-checks that traverse runs on every list item, each with its own meta.
		 */
		List<KVPair<ArgsValidator.OperationChecker, ValidMeta>> checkers;
		
		/**
		 * Reads _args when called, not when built, so the map can be set or replaced after the
		 * meta is created.
		 */
		Supplier<Map<String, Object>> argsSupplier = () -> {
			return _args;
		};
		
		/**
		 * Creates a meta for the given props with every other setting left at its default.
		 */
		static ValidMeta wrap(String ... props) {
			ValidMeta rtv = new ValidMeta();
			rtv.props = props;
			
			return rtv;
		}
	}

	/**
	 * Prints the two nested values that getPropValue finds, -value1 and -value2, to show path
	 * lookup through two levels of maps.
	 */
	public static void main(String[] args){
		Map<String, Object> args0 = Maps.newHashMap();
		Map<String, Object> args1 = Maps.newHashMap();
		args0.put("arg1", args1);
		Map<String, Object> args11 = Maps.newHashMap();
		args1.put("arg11", args11);
		
		args11.put("v1", "-value1");
		args11.put("v2", "-value2");
		
		Object v = getPropValue("arg1/arg11/v1", args0);
		System.out.println("arg1/arg11/v1: " + v);
		
		v = getPropValue("arg1/arg11/v2", args0);
		System.out.println("arg1/arg11/v2: " + v);
	}
}
