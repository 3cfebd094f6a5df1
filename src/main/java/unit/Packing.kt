package unit

/**
 * Packs two floats into one Long the way Velocity reads it back: the first float's bits in the
 * high 32 bits, the second's in the low 32 bits.
 */
internal fun pack(val1: Float, val2: Float): Long =
    (val1.toRawBits().toLong() shl 32) or (val2.toRawBits().toLong() and 0xFFFFFFFFL)

/**
 * Adds a float's bits in the low 32 bits to a TextUnitType's packed value, which keeps the type at
 * bit 32 and up, as TextUnit reads them back.
 */
internal infix fun Long.pack(value: Float): Long =
    this or (value.toRawBits().toLong() and 0xFFFFFFFFL)
