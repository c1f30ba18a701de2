package com.cyroria.sou;

/**
 * Raw resources share type byte 0x06, with entries numbered zero to two in name order.
 */
public final class R$raw {
    public static final int mystore = 0x7f060000;
    public static final int qiuqian_end = 0x7f060001;
    public static final int qiuqian_shake = 0x7f060002;
}
