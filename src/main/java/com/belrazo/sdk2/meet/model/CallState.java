/*
 * Lists call states, each with a numeric code matching the status that Call reads from its log,
 * and converts between the two. fromCode maps each known code back to its constant and anything
 * else, including 0, to INVALID. isTerminal groups the 200-range codes.
 */
package com.belrazo.sdk2.meet.model;

public enum CallState {

    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240);

    private int code;

    CallState(int code) {
        this.code = code;
    }

    /**
     * Unknown codes never throw: fromCode(999) returns INVALID, while fromCode(230) returns ENDED.
     */
    public static CallState fromCode(int code) {
        switch (code) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }

    /**
     * True for CANCELED, NO_ANSWER, DECLINED, ENDED and FAILED; INVALID and the 100-range states
     * return false.
     */
    public boolean isTerminal() {
        return this.code == 200 ||
                this.code == 210 ||
                this.code == 220 || this.code == 230 ||
                this.code == 240;
    }

    public int getCode() {
        return code;
    }
}
