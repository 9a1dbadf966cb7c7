/*
 * Checked exception that only carries a detail message; ZipDataManager lookups declare it.
 */
package com.torvabex.slot.exceptions;

public class ModuleNotFoundException extends Exception {

    public ModuleNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
