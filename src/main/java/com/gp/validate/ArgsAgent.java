/*
 * Declares a fluent builder of argument checks: each method names the props it applies to and,
 * except date, returns an ArgsAgent so calls can chain. The nested ChainAgent takes bounds without
 * props and exposes what it built.
 */
package com.gp.validate;

import com.gp.common.KVPair;

import java.util.List;

public interface ArgsAgent {
	ArgsAgent require(String ... props);
	ArgsAgent requireId(String ... props);
	ArgsAgent requireOne(String ... props);
	ArgsAgent range(Integer min, Integer max, String ... props);
	ArgsAgent range(Long min, Long max, String ... props);
	ArgsAgent length(Integer min, Integer max, String ... props);
	ArgsAgent number(String ... props);
	ArgsAgent digits(String ... props);
	ArgsAgent size(Integer min, Integer max, String ... props);
	ArgsValidator date(String format, String ... props);
	ArgsAgent match(String regex, String ... props);
	ArgsAgent check(String prop, ArgsValidator.PropertyChecker checker);
	
	interface ChainAgent {
		/**
		 * Each OperationChecker is paired with the ValidMeta it runs on, the same shape
		 * ArgsCheckers.traverse reads from ValidMeta.checkers.
		 */
		List<KVPair<ArgsValidator.OperationChecker, ArgsCheckers.ValidMeta>> getCheckers();
		ChainAgent require();
		ChainAgent requireOne();
		ChainAgent range(Integer min, Integer max);
		ChainAgent range(Long min, Long max);
		ChainAgent length(Integer min, Integer max);
		ChainAgent number(String ... props);
		ChainAgent digits(String ... props);
		ChainAgent size(Integer min, Integer max);
		ChainAgent match(String regex);
	}
}
