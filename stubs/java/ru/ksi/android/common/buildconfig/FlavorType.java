/*
 * Stand-in for the maker's common library flavour type (ru.ksi.android.common.buildconfig.FlavorType):
 * the products a build can be.
 */
package ru.ksi.android.common.buildconfig;

public enum FlavorType {
    BUSINESS,
    CONSUMER,
    CONSUMER_BUSINESS,
    VICTORY
}
