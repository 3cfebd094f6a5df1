package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Reads SIP contact addresses such as {@code "Ann Lee" <sip:1001@pbx.example.com:5060;transport=udp>},
 * {@code <sips:ann@example.com>} or {@code sip:+15551234@example.com}.
 */
public final class SipUri {
    private SipUri() {
    }

    /** The parts of one contact address; absent parts are "". */
    public static class ParsedSipContactInfos {
        /** The quoted or leading display name. */
        public String displayName = "";
        /** The user part, before "@". */
        public String userName = "";
        /** The host, without port. */
        public String domain = "";
        public int port = -1;
        /** "sip" or "sips". */
        public String scheme = "sip";
        /** The uri's parameters after ";", with the ";". */
        public String parameters = "";

        /** scheme:user@host, the address without display name, port and parameters. */
        public String getContactAddress() {
            StringBuilder sb = new StringBuilder(scheme).append(':');
            if (!userName.isEmpty()) {
                sb.append(userName);
                if (!domain.isEmpty()) {
                    sb.append('@');
                }
            }
            sb.append(domain);
            return sb.toString();
        }

        @Override
        public String toString() {
            return (displayName.isEmpty() ? "" : "\"" + displayName + "\" ") + "<" + getContactAddress() + ">";
        }
    }

    /** The parts of the contact address; never null, empty parts for empty text. */
    public static ParsedSipContactInfos parseSipContact(String contact) {
        ParsedSipContactInfos info = new ParsedSipContactInfos();
        if (TextUtils.isEmpty(contact)) {
            return info;
        }
        String s = contact.trim();
        String uri = s;
        int lt = s.indexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            String name = s.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            info.displayName = name.trim();
            uri = s.substring(lt + 1, gt).trim();
        }
        int colon = uri.indexOf(':');
        if (colon > 0) {
            String scheme = uri.substring(0, colon).toLowerCase();
            if (scheme.equals("sip") || scheme.equals("sips") || scheme.equals("tel")) {
                info.scheme = scheme;
                uri = uri.substring(colon + 1);
            }
        }
        int semi = uri.indexOf(';');
        if (semi >= 0) {
            info.parameters = uri.substring(semi);
            uri = uri.substring(0, semi);
        }
        int q = uri.indexOf('?');
        if (q >= 0) {
            uri = uri.substring(0, q);
        }
        int at = uri.lastIndexOf('@');
        String host = uri;
        if (at >= 0) {
            info.userName = uri.substring(0, at);
            int pw = info.userName.indexOf(':');
            if (pw >= 0) {
                info.userName = info.userName.substring(0, pw);
            }
            host = uri.substring(at + 1);
        } else if (!"tel".equals(info.scheme) && !host.contains(".")) {
            info.userName = host;
            host = "";
        } else if ("tel".equals(info.scheme)) {
            info.userName = host;
            host = "";
        }
        int portSep = host.lastIndexOf(':');
        if (portSep >= 0 && !host.endsWith("]")) {
            try {
                info.port = Integer.parseInt(host.substring(portSep + 1));
            } catch (NumberFormatException ignored) {
            }
            host = host.substring(0, portSep);
        }
        info.domain = host;
        return info;
    }

    /** The user part when it is a phone number (digits, with an optional leading "+", and "-" or spaces); else "". */
    public static String getPhoneNumber(ParsedSipContactInfos info) {
        if (info == null || TextUtils.isEmpty(info.userName)) {
            return "";
        }
        String u = info.userName;
        int digits = 0;
        for (int i = 0; i < u.length(); i++) {
            char c = u.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
            } else if (!(c == '+' && i == 0) && c != '-' && c != ' ' && c != '(' && c != ')' && c != '.') {
                return "";
            }
        }
        return digits > 0 ? u : "";
    }
}
