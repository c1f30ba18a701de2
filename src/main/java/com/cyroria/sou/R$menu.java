package com.cyroria.sou;

/**
 * Type byte 0x0c marks menu resources, and main_menu is its only entry, entry zero.
 */
public final class R$menu {
    public static final int main_menu = 0x7f0c0000;
}
