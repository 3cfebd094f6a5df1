/*
 * Empty final class with no members, declaring only a type name.
 */
package com.belrazo.binder.ui.chat;

public final class ReceiptsStubOne {
}
