package com.torvabex.slot;

import ru.ksi.android.common.buildconfig.FlavorType;

/**
 * Build settings. The flavour is read once from the system property "flavor" (default CONSUMER),
 * as a build flavour would fix it.
 */
public final class BuildConfig {

    public static final FlavorType FLAVOR_TYPE_ENUM =
            FlavorType.valueOf(System.getProperty("flavor", "CONSUMER"));

    private BuildConfig() {
    }
}
