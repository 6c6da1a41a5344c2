package com.briledex.cache;

/**
 * Base of a cache holder for the service type T.
 */
public abstract class CacheBase<T extends CacheServiceBase> {
}
