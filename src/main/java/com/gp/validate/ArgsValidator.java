/*
 * Builds a list of argument checks fluently and runs them against a map of named arguments. Each
 * registering method pairs a checking function from ArgsCheckers with a ValidMeta. That ValidMeta
 * holds the property names, any bounds, and a supplier that reads the args field, so the map is
 * looked up only when validate runs and can be swapped in later through validate(Map, boolean).
 * chain attaches follow-up checks to the most recently registered check, and validate runs them
 * only when that check reports nothing; traverse stores a separately built check list on its
 * entry. Messages from all checks gather in one shared set, which validate returns or wraps in a
 * ServiceException.
 */
package com.gp.validate;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.gp.common.KVPair;
import com.gp.exception.AbnormalException;
import com.gp.exception.BaseException;
import com.gp.exception.ServiceException;
import com.gp.validate.ArgsCheckers.ValidMeta;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 参数校验器
 *
 */
public class ArgsValidator implements ArgsAgent {

    /**
     * Stays null after the no-argument constructor until validate(Map, boolean) assigns it; every
     * registered check reads this field through its supplier at run time, so a rebind also reaches
     * checks registered earlier.
     */
    private Map<String, Object> args = null;

    /**
     * Reused across runs and returned directly by validate; being a hash set, equal messages from
     * different checks are kept once.
     */
    private final Set<ValidateMessage> messages;

    /**
     * Checks in registration order; validate walks them in this order, and chain always targets
     * the last entry.
     */
    private final List<KVPair<OperationChecker, ValidMeta>> checkers;

    /**
     * Rejects a null map up front with the message key excp.miss.args; newValidator(Map) declares
     * no exception, so AbnormalException reaches its caller unchecked.
     */
    private ArgsValidator(Map<String, Object> args) throws AbnormalException {
        messages = Sets.newHashSet();
        checkers = Lists.newArrayList();
        if (null == args) throw new AbnormalException("excp.miss.args");
        this.args = args;
    }

    /**
     * Leaves args null, for validators whose map arrives later through validate(Map, boolean) or
     * that only collect checks, as traverse does with its nested validator.
     */
    private ArgsValidator() {
        messages = Sets.newHashSet();
        checkers = Lists.newArrayList();
    }

    public ArgsValidator require(String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::require);
        checker.setValue(ValidMeta.wrap(props));
        // The lambda captures this validator, not the current map, so the map present when
        // validate runs is the one checked.
        checker.getValue().argsSupplier = () -> args;
        checkers.add(checker);
        return this;
    }

    /**
     * Same shape as require, but with ArgsCheckers::infoId as the checking function; ChainAgent
     * offers no counterpart.
     */
    public ArgsValidator requireId(String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::infoId);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checkers.add(checker);
        return this;
    }

    public ArgsValidator requireOne(String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::requireOne);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checkers.add(checker);
        return this;
    }

    /**
     * Overload resolution picks this one for int bounds: range(1, 10, "age") binds here while
     * range(1L, 10L, "age") binds to the Long version, which fills minLong and maxLong instead.
     */
    public ArgsValidator range(Integer min, Integer max, String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::rangeInt);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().minInt = min;
        checker.getValue().maxInt = max;
        checkers.add(checker);
        return this;
    }

    public ArgsValidator range(Long min, Long max, String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::rangeLong);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().minLong = min;
        checker.getValue().maxLong = max;
        checkers.add(checker);
        return this;
    }

    /**
     * length and size both store their bounds in minLen and maxLen; only the checking function
     * tells them apart.
     */
    public ArgsValidator length(Integer min, Integer max, String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::length);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().minLen = min;
        checker.getValue().maxLen = max;
        checkers.add(checker);
        return this;
    }

    public ArgsValidator number(String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::number);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checkers.add(checker);
        return this;
    }

    /**
     * Takes no bounds and differs from number only in the checking function it registers.
     */
    public ArgsValidator digits(String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::digits);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checkers.add(checker);
        return this;
    }

    public ArgsValidator size(Integer min, Integer max, String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::size);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().minLen = min;
        checker.getValue().maxLen = max;
        checkers.add(checker);
        return this;
    }

    /**
     * The format string is stored on the meta for ArgsCheckers::date; the other bound fields stay
     * unset.
     */
    public ArgsValidator date(String format, String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::date);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().format = format;
        checkers.add(checker);
        return this;
    }

    /**
     * The regex is stored as given on the meta for ArgsCheckers::match.
     */
    public ArgsValidator match(String regex, String... props) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::match);
        checker.setValue(ValidMeta.wrap(props));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().regex = regex;
        checkers.add(checker);
        return this;
    }

    /**
     * Unlike the other rules this takes a single name plus a caller-supplied PropertyChecker,
     * which is stored on the meta for ArgsCheckers::property.
     */
    public ArgsValidator check(String prop, PropertyChecker check) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::property);
        checker.setValue(ValidMeta.wrap(prop));
        checker.getValue().argsSupplier = () -> args;
        checker.getValue().propChecker = check;
        checkers.add(checker);
        return this;
    }

    /**
     * Builds the agent that chain hands to its consumer; every method registers on the agent's own
     * list, reusing the props and map supplier captured here, so chained rules check the same
     * names as the entry they follow.
     */
    private ChainAgent buildChainAgent(final Supplier<Map<String, Object>> _args, final String... props) {
        return new ChainAgent() {
            final List<KVPair<OperationChecker, ValidMeta>> _checkers = Lists.newArrayList();

            public ArgsAgent.ChainAgent require() {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::require);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent requireOne() {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::requireOne);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent range(Integer min, Integer max) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::rangeInt);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                checker.getValue().minInt = min;
                checker.getValue().maxInt = max;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent range(Long min, Long max) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::rangeLong);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                checker.getValue().minLong = min;
                checker.getValue().maxLong = max;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent length(Integer min, Integer max) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::length);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                checker.getValue().minLen = min;
                checker.getValue().maxLen = max;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent number(String... _props) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::number);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent digits(String... _props) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::digits);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent size(Integer min, Integer max) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::size);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                checker.getValue().minLen = min;
                checker.getValue().maxLen = max;
                _checkers.add(checker);
                return this;
            }

            public ArgsAgent.ChainAgent match(String regex) {
                KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
                checker.setKey(ArgsCheckers::match);
                checker.setValue(ValidMeta.wrap(props));
                checker.getValue().argsSupplier = _args;
                checker.getValue().regex = regex;
                _checkers.add(checker);
                return this;
            }

            // chain reads this list after its consumer returns; if it is still empty, the parent
            // entry is left unchanged.
            public List<KVPair<OperationChecker, ValidMeta>> getCheckers() {
                return _checkers;
            }
        };
    }

    /**
     * Marks the meta notEmpty for ArgsCheckers::list over the single named property.
     */
    public ArgsValidator list(String prop) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::list);
        checker.setValue(ValidMeta.wrap(prop));
        checker.getValue().notEmpty = true;
        checker.getValue().argsSupplier = () -> args;
        checkers.add(checker);
        return this;
    }

    /**
     * The consumer fills a fresh validator that has no map of its own, and only that validator's
     * check list is kept. With chainable false, validate never runs those checks itself; they
     * reach ArgsCheckers::traverse through the meta it receives. A null consumer registers
     * traverse with no nested checks.
     */
    public ArgsValidator traverse(String prop, Consumer<ArgsAgent> argsConsumer) {
        KVPair<OperationChecker, ValidMeta> checker = KVPair.newPair();
        checker.setKey(ArgsCheckers::traverse);
        checker.setValue(ValidMeta.wrap(prop));
        checker.getValue().argsSupplier = () -> args;
        if (argsConsumer != null) {
            ArgsValidator subValid = ArgsValidator.newValidator();
            argsConsumer.accept(subValid);
            checker.getValue().checkers = subValid.checkers;
            checker.getValue().chainable = false;
        }
        checkers.add(checker);
        return this;
    }

    /**
     * Returns unchanged when nothing is registered yet or the consumer is null. Example:
     * require("a").chain(c -> c.length(1, 5)) runs the length check on a only when the require
     * check returns no messages.
     */
    public ArgsValidator chain(Consumer<ChainAgent> argsConsumer) {
        if (checkers.isEmpty() || null == argsConsumer) return this;
        KVPair<OperationChecker, ValidMeta> current = checkers.get(checkers.size() - 1);
        ValidMeta currMeta = current.getValue();
        ChainAgent agent = buildChainAgent(() -> this.args, currMeta.props);
        argsConsumer.accept(agent);
        List<KVPair<OperationChecker, ValidMeta>> _checkers = agent.getCheckers();
        if (!_checkers.isEmpty()) {
            // Replaces any nested list already on the entry and marks it chainable so validate
            // runs it.
            currMeta.checkers = _checkers;
            currMeta.chainable = true;
        }
        return this;
    }

    /**
     * With throwable set, any collected message ends in a ServiceException that carries the whole
     * set. Otherwise the set itself is returned, and it is empty when every check passed. The set
     * is cleared when the next run starts.
     */
    public Set<ValidateMessage> validate(boolean throwable) throws BaseException {
        // Each run reports only its own messages.
        messages.clear();
        // Every top-level check runs in registration order; a failing check does not stop the
        // later ones.
        checkers.forEach(pair -> {
            OperationChecker checker = pair.getKey();
            ValidMeta meta = pair.getValue();
            ValidateMessage[] msgs = checker.validate(meta);
            // A null or empty result means the check passed, and only then are its chained checks
            // tried, so a failed require suppresses length or range messages on the same names.
            if (msgs == null || msgs.length == 0) {
                if (meta.chainable && meta.checkers != null && meta.checkers.size() > 0) {
                    List<KVPair<OperationChecker, ValidMeta>> subchks = meta.checkers;
                    subchks.forEach(_pair -> {
                        OperationChecker _checker = _pair.getKey();
                        ValidMeta _meta = _pair.getValue();
                        ValidateMessage[] _msgs = _checker.validate(_meta);
                        // A null result from a chained check counts as a pass; all chained checks
                        // run even after an earlier one fails.
                        if (_msgs == null) return;
                        Collections.addAll(messages, _msgs);
                    });
                }
                return;
            }
            Collections.addAll(messages, msgs);
        });
        // Example: with two failing checks and throwable false, the returned set holds both
        // messages; with throwable true the same two travel in the exception and nothing is
        // returned.
        if (throwable && messages.size() > 0) {
            ServiceException excp = new ServiceException("excp.fail.validate");
            excp.addValidateMessages(messages);
            throw excp;
        }
        return messages;
    }

    /**
     * Assigns before the null test, so a null map throws NullPointerException and also leaves args
     * null for later runs. Rebinding lets one validator, built once, check many maps.
     */
    public Set<ValidateMessage> validate(Map<String, Object> args, boolean throwable) throws BaseException {
        this.args = args;
        Objects.requireNonNull(this.args, "Argument map is required");
        return validate(throwable);
    }

    public static ArgsValidator newValidator(Map<String, Object> args) {
        return new ArgsValidator(args);
    }

    public static ArgsValidator newValidator() {
        return new ArgsValidator();
    }

    /**
     * Callback for check: receives a property name and a value and returns at most one message.
     */
    @FunctionalInterface
    public interface PropertyChecker {
        ValidateMessage validate(String prop, Object value);
    }

    /**
     * Signature of every ArgsCheckers method registered here; validate treats a null or empty
     * array as success.
     */
    @FunctionalInterface
    public interface OperationChecker {
        ValidateMessage[] validate(ValidMeta meta);
    }
}
