package com.cyroria.sou;

/**
 * Compiled XML resources use type 0x05. Their entries follow name order, so search_appwidget_info
 * is entry zero.
 */
public final class R$xml {
    public static final int search_appwidget_info = 0x7f050000;
    public static final int searchable = 0x7f050001;
}
