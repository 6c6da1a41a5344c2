package com.lanveto.push;

/**
 * Fills a channel's message from its raw body.
 */
public interface IMsgParser<T> {
    IMessage parse(T source);
}
