package com.gp.common;

import com.google.common.base.Joiner;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

/**
 * Settings read once through Typesafe Config: the defaults ship in reference.conf, and a caller's
 * application.conf or system properties (e.g. -Dsystem.instance=2) override them.
 */
public class GeneralConfig {

    private static final Config CONFIG = ConfigFactory.load();

    private GeneralConfig() {
    }

    /**
     * Returns null when the setting is absent.
     */
    public static String getStringByKey(String key) {
        return CONFIG.hasPath(key) ? CONFIG.getString(key) : null;
    }

    /**
     * The keys are joined with ".", so ("system", "app") reads "system.app".
     */
    public static String getStringByKeys(String... keys) {
        return getStringByKey(Joiner.on('.').join(keys));
    }
}
