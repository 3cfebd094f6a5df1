/*
 * Wraps one capability bit mask and answers each can... question by testing a single bit of it.
 */
package com.belrazo.binder.model.vo;

/**
 * What a binder role (owner, editor, viewer) may do, as the organization's capability bits for
 * that role. ChatPresenterImpl's defaults are 16380 for owners, 16364 for editors (all but deleting
 * others' messages) and 12288 for viewers (download and share only).
 */
public class BinderMemberPrivileges {
    /**
     * Bits 0, 1, 10 and 11 have no constant here, so a mask that sets them changes no answer.
     */
    private static final long CHAT = 1L << 2;
    private static final long UPLOAD_FILE = 1L << 3;
    private static final long DELETE_OTHERS_MSG = 1L << 4;
    private static final long COMMENT_FILE = 1L << 5;
    private static final long SIGN_FILE = 1L << 6;
    private static final long COPY_TO_OTHER_BINDER = 1L << 7;
    private static final long DELETE_OTHERS_FILE_COMMENT = 1L << 8;
    private static final long DELETE_OTHERS_FILE = 1L << 9;
    private static final long DOWNLOAD = 1L << 12;
    private static final long SHARE_CONTENT = 1L << 13;

    private final long privileges;

    public BinderMemberPrivileges(long privileges) {
        this.privileges = privileges;
    }

    private boolean has(long bit) {
        // Each bit is tested on its own. For 16364, 16364 & 16 = 0, so canDeleteOthersMsg is
        // false, while 16364 & 4 = 4, so canChat is true.
        return (privileges & bit) != 0;
    }

    public boolean canChat() {
        return has(CHAT);
    }

    public boolean canUploadFile() {
        return has(UPLOAD_FILE);
    }

    public boolean canDeleteOthersMsg() {
        return has(DELETE_OTHERS_MSG);
    }

    public boolean canCommentFile() {
        return has(COMMENT_FILE);
    }

    public boolean canSignFile() {
        return has(SIGN_FILE);
    }

    public boolean canCopyToOtherBinder() {
        return has(COPY_TO_OTHER_BINDER);
    }

    public boolean canDelOthersFileComment() {
        return has(DELETE_OTHERS_FILE_COMMENT);
    }

    public boolean canDelOthersFile() {
        return has(DELETE_OTHERS_FILE);
    }

    public boolean canDownload() {
        return has(DOWNLOAD);
    }

    public boolean canShareContent() {
        return has(SHARE_CONTENT);
    }

    @Override
    public String toString() {
        // Prints the mask in binary: 12288 becomes "11000000000000", which is bits 13 and 12.
        return "BinderMemberPrivileges{" + Long.toBinaryString(privileges) + "}";
    }
}
