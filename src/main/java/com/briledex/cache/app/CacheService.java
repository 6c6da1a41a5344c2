/*
 * Adds nothing to CacheServiceBase; it is the type CacheHolder is parameterized with.
 */
package com.briledex.cache.app;

import com.briledex.cache.CacheServiceBase;

public interface CacheService extends CacheServiceBase {
}
