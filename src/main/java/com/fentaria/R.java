package com.fentaria;

public final class R {
    static public final class drawable
    {
        static public final int test = 0x7f020006;

        static public final int detail = 0x7f020002;

        static public final int cosmicicon = 0x7f020001;

        static public final int pelagoicon = 0x7f020004;
    }

    static public final class layout
    {
        static public final int main = 0x7f030001;
    }

    static public final class string
    {
        static public final int app_name = 0x7f050000;
    }
}
