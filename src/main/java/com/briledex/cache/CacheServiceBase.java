package com.briledex.cache;

/**
 * Base of the services a cache holder keeps.
 */
public interface CacheServiceBase {
}
