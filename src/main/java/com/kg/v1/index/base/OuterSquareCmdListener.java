/*
 * Callback that the outer square player uses to send integer commands back to the page that
 * started play.
 */
package com.kg.v1.index.base;

public interface OuterSquareCmdListener {

    void simpleCmdFromOuterSquare(int cmd);
}
