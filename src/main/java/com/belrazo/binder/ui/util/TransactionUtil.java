package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for transactions (a sequence of steps people act on).
 */
public final class TransactionUtil {
    private TransactionUtil() {
    }

    /** Puts the steps in their order numbers' order, in place. */
    public static void sort(List<BinderTransaction.Step> steps) {
        if (steps == null) {
            return;
        }
        Collections.sort(steps, new Comparator<BinderTransaction.Step>() {
            @Override
            public int compare(BinderTransaction.Step a, BinderTransaction.Step b) {
                return Integer.compare(a.getOrderNumber(), b.getOrderNumber());
            }
        });
    }
}
