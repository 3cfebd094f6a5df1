package unit

/**
 * Class that represents type of [TextUnit]
 */
@JvmInline
value class TextUnitType private constructor(
    val packedValue: Long
) {
    override fun toString(): String {
        return when (packedValue) {
            unspecifiedValue -> "Unspecified"
            spValue -> "Sp"
            emValue -> "Em"
            else -> "Invalid"
        }
    }

    /**
     * Types live at bit 32 and up, leaving the low 32 bits for the float that TextUnit.floatValue
     * reads.
     */
    companion object {

        /**
         * Value that represents an unspecified type
         */
        private const val unspecifiedValue = 0L shl 32

        /**
         * Value that represents Sp
         */
        private const val spValue = 1L shl 32

        /**
         * Value that represents Em
         */
        private const val emValue = 2L shl 32

        /**
         * This is zero, so a packedValue with no type bits reads as Unspecified.
         */
        val Unspecified = TextUnitType(unspecifiedValue)

        /**
         * Sp type for [TextUnit]
         */
        val Sp = TextUnitType(spValue)

        /**
         * Em type for [TextUnit]
         */
        val Em = TextUnitType(emValue)
    }
}
