// Stand-in of the NBTAPI plugin (see README): the error it throws for NBT it can't read.
package de.tr7zw.nbtapi;

public class NbtApiException extends RuntimeException {
    public NbtApiException(String message) {
        super(message);
    }
}
