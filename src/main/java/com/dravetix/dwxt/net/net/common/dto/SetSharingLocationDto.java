/*
 * Holds one boolean, share, set once in the constructor and read back by no getter.
 */
package com.dravetix.dwxt.net.net.common.dto;

public class SetSharingLocationDto {
    private boolean share;

    public SetSharingLocationDto(boolean share) {
        this.share = share;
    }
}
