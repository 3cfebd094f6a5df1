/*
 * Bounded lock-free queue for one producer thread and one consumer thread, backed by an
 * AtomicReferenceArray whose length is the requested capacity rounded up to a power of two. Each
 * side owns an ever-growing index that is masked to a slot. A null slot means free, and the
 * consumer frees a slot by nulling it after taking its element. The producer avoids checking a
 * slot on every offer by probing one lookAheadStep ahead and remembering that index as known to be
 * free.
 */
package queue;

import util.CapacityUtil;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements Queue<E> {
    /**
     * Upper bound for lookAheadStep, read once from a system property with 4096 as the default.
     */
    private static final Integer lookAheadStepLimit = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    long producerLookAhead;
    /**
     * Works as a modulo because the length is a power of two; for example, with length 8 the index
     * 13 maps to 13 & 7 = 5.
     */
    final int mask = (length() - 1);
    final AtomicLong producerIndex = new AtomicLong();
    final AtomicLong consumerIndex = new AtomicLong();
    final int lookAheadStep;

    int calcElementOffset(long j) {
        return ((int) j) & this.mask;
    }

    int maskedOffset(long j, int i) {
        return ((int) j) & i;
    }

    E lvElement(int i) {
        return get(i);
    }

    public void clear() {
        while (poll() != null || !isEmpty()) {}
    }

    void soConsumerIndex(long j) {
        this.consumerIndex.lazySet(j);
    }

    void soElement(int i, E e) {
        lazySet(i, e);
    }

    void soProducerIndex(long j) {
        this.producerIndex.lazySet(j);
    }

    public SpscArrayQueue(int i) {
        super(CapacityUtil.roundToPowerOfTwo(i));
        // A quarter of the requested (not rounded) capacity, capped by the limit above; for a
        // capacity of 100 the step is 25.
        this.lookAheadStep = Math.min(i / 4, lookAheadStepLimit.intValue());
    }

    public boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    public boolean offer(E e) {
        if (e != null) {
            int i = this.mask;
            long j = this.producerIndex.get();
            int maskedOffset = maskedOffset(j, i);
            // Look ahead so the slot check is not needed on every offer
            if (j >= this.producerLookAhead) {
                long j2 = ((long) this.lookAheadStep) + j;
                if (lvElement(maskedOffset(j2, i)) == null) {
                    this.producerLookAhead = j2;
                } else if (lvElement(maskedOffset) != null) {
                    return false;
                }
            }
            // The element is stored before the index is published, so isEmpty turns false only
            // once the slot holds the element.
            soElement(maskedOffset, e);
            soProducerIndex(j + 1);
            return true;
        }
        throw new NullPointerException("Null is not a valid element");
    }

    public E poll() {
        long j = this.consumerIndex.get();
        int calcElementOffset = calcElementOffset(j);
        E lvElement = lvElement(calcElementOffset);
        // The consumer tests the slot rather than producerIndex, so a null slot is treated as
        // empty.
        if (lvElement == null) {
            return null;
        }
        soConsumerIndex(j + 1);
        soElement(calcElementOffset, null);
        return lvElement;
    }
}
