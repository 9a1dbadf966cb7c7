package com.torvabex.slot;

/**
 * JUnit categories naming the lobby flavours a test class is for; the pom runs each flavour's JVM with its own.
 */
public interface Flavors {
    /** Tests of every lobby flavour. */
    interface All {
    }

    interface Consumer {
    }

    interface ConsumerBusiness {
    }

    interface Business {
    }
}
