/*
 * Enumerates five named decode modes; no behaviour is attached to them here.
 */
package com.daldevik.simpleplayer;

public enum DecodeType {
    System, EXO, Soft, Hard, VR
}
