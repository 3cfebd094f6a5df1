package com.belrazo.sdk2.meet.model;

/**
 * What the other party of a call uses, as its call log stores it: 10 a telephone reached through
 * the PBX gateway. INVALID stands for any other code.
 */
public enum PeerClientType {
    INVALID(0),
    PHONE(10);

    private final int code;

    PeerClientType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PeerClientType fromCode(int code) {
        for (PeerClientType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return INVALID;
    }
}
