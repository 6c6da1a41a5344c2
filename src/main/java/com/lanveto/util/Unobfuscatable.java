package com.lanveto.util;

/**
 * Marks a class whose names must be kept as they are, for classes that are found by name
 * (the manifest, reflection).
 */
public interface Unobfuscatable {
}
