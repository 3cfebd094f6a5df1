package unit

/**
 * Text size made of a unit type (Sp or Em) packed together with its float value.
 */
@JvmInline
value class TextUnit private constructor(val packedValue: Long) {

    /**
     * Type of the TextUnit (ex: SP, EM, etc)
     */
    private inline val typeMask: Long
        get() = packedValue and (0xFFL shl 32)

    /**
     * Numeric representation of type of the TextUnit
     */
    private inline val typeRaw: Long
        get() = units[(typeMask ushr 32).toInt()].packedValue

    /**
     * Numeric representation of TextUnit's float value (ex: 33.3F)
     */
    val floatValue: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    /**
     * typeRaw indexes units by the byte in bits 32-39, so a Sp value of 12 prints as "12.0.sp".
     */
    override fun toString(): String = when (typeRaw) {
        TextUnitType.Unspecified.packedValue -> "Unspecified"
        TextUnitType.Sp.packedValue -> "$floatValue.sp"
        TextUnitType.Em.packedValue -> "$floatValue.em"
        else -> "Invalid"
    }

    /**
     * units is indexed by packedValue ushr 32, so its order must match the shifts 0, 1 and 2 in
     * TextUnitType.
     */
    companion object {
        /**
         * Holder for all of the [TextUnitType]s that could be used by [TextUnit]
         */
        private val units = arrayOf(TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em)

        /**
         * [TextUnit] that represents unspecified
         */
        val Unspecified = TextUnit(TextUnitType.Unspecified.packedValue pack Float.NaN)
    }
}
