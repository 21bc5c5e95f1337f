package com.galriria.base.proguard;

/**
 * Marks types whose members must keep their names under obfuscation (they are serialised with
 * Gson or called from JavaScript).
 */
public interface Keep {
}
