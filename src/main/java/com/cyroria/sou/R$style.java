package com.cyroria.sou;

/**
 * Style IDs use type byte 0x0b. A '.' in a style name cannot appear in a Java identifier, so aapt
 * writes it as '_' in these field names.
 */
public final class R$style {
    public static final int App_Dna_Info = 0x7f0b0005;
    public static final int App_Dna_Title = 0x7f0b0004;
    public static final int Detail_Item_RatingBar = 0x7f0b0000;
    public static final int Dialog_About_Theme = 0x7f0b0002;
    public static final int Dialog_Snapshot_Browser_Theme = 0x7f0b0001;
    public static final int DownloadProgressBar = 0x7f0b0003;
}
