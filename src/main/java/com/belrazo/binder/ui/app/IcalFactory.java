package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.RepeatEntity;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.Date;

/**
 * Reads the repeat rule (RFC 5545 RRULE) of a scheduled meet into a RepeatEntity, which the chat
 * shows as "Repeat weekly" and the end of the series.
 */
public class IcalFactory {
    private final IcalProvider provider = new IcalProvider();

    public IcalProvider getProvider() {
        return provider;
    }

    public static class IcalProvider {
        /**
         * Null for an empty or malformed rule. A rule with UNTIL ends on that date; one with
         * COUNT ends after that many meets counted from today; one with neither never ends.
         */
        public RepeatEntity fromRRule(String rrule) {
            if (rrule == null || rrule.trim().isEmpty()) {
                return null;
            }
            String text = rrule.trim();
            if (text.startsWith("RRULE:")) {
                text = text.substring("RRULE:".length());
            }
            RecurrenceRule rule;
            try {
                rule = new RecurrenceRule(text, RecurrenceRule.RfcMode.RFC5545_LAX);
            } catch (InvalidRecurrenceRuleException e) {
                return null;
            }
            RepeatEntity entity = new RepeatEntity();
            switch (rule.getFreq()) {
                case DAILY:
                    entity.setFreqType(RepeatEntity.FREQUENCY_TYPE_DAILY);
                    break;
                case WEEKLY:
                    entity.setFreqType(RepeatEntity.FREQUENCY_TYPE_WEEKLY);
                    break;
                case MONTHLY:
                    entity.setFreqType(RepeatEntity.FREQUENCY_TYPE_MONTHLY);
                    break;
                case YEARLY:
                    entity.setFreqType(RepeatEntity.FREQUENCY_TYPE_YEARLY);
                    break;
                default:
                    entity.setFreqType(RepeatEntity.FREQUENCY_TYPE_NEVER);
                    break;
            }
            entity.setInterval(Math.max(1, rule.getInterval()));
            DateTime until = rule.getUntil();
            Integer count = rule.getCount();
            if (until != null) {
                entity.setEndType(RepeatEntity.END_TYPE_UNTIL);
                entity.setEndDate(new Date(until.getTimestamp()));
            } else if (count != null) {
                entity.setEndType(RepeatEntity.END_TYPE_COUNT);
                entity.setCount(count);
                // The rule alone has no start, so the series is counted from today; the last of
                // its meets is the end date shown.
                RecurrenceRuleIterator it = rule.iterator(new DateTime(System.currentTimeMillis()));
                long last = System.currentTimeMillis();
                for (int i = 0; i < count && it.hasNext(); i++) {
                    last = it.nextMillis();
                }
                entity.setEndDate(new Date(last));
            } else {
                entity.setEndType(RepeatEntity.END_TYPE_NEVER);
            }
            return entity;
        }
    }
}
