/*
 * Declares three render layouts: Tile, TopBottom and LeftRight.
 */
package com.daldevik.simpleplayer;

public enum  VrRenderType {
    Tile,
    TopBottom,
    LeftRight
}
