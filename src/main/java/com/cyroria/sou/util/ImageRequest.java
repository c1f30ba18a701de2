/*
 * Holds one queued decode job: the image bytes, plus the key and sequence that form its cache key.
 */
package com.cyroria.sou.util;

final class ImageRequest {

    byte[] data;
    int sequence;
    String key;

    public ImageRequest(byte[] data, int sequence, String key){
        this.data = data;
        this.sequence = sequence;
        this.key = key;
    }


}
