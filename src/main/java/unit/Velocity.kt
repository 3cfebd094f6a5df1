package unit

/**
 * A two dimensional velocity in pixels per second.
 */
@JvmInline
value class Velocity(
    val packedValue: Long
) {
    /**
     * The velocity in the horizontal direction, in pixels per second.
     */
    val dx: Float
        get() = Float.fromBits((packedValue shr 32).toInt())

    /**
     * The velocity in the vertical direction, in pixels per second.
     */
    val dy: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    /**
     * Returns a copy of this Velocity with the [dx] and [dy] components replaced by
     * the given values.
     */
    fun copy(dx: Float = this.dx, dy: Float = this.dy): Velocity =
        Velocity(pack(dx, dy))

    /**
     * Subtracts two [Velocity]s
     */
    operator fun minus(other: Velocity): Velocity {
        // Each component is computed on its own as a Float, so NaN or infinity in one axis never
        // leaks into the other.
        return Velocity(pack(dx - other.dx, dy - other.dy))
    }

    /**
     * Adds two [Velocity]s
     */
    operator fun plus(other: Velocity): Velocity {
        // For example (1, 2) + (3, -5) gives (4, -3).
        return Velocity(pack(dx + other.dx, dy + other.dy))
    }

    /**
     * Multiplies each component of a Velocity by a scalar value.
     */
    operator fun times(operand: Float): Velocity {
        // Scaling (4, -2) by 0.5 gives (2, -1).
        return Velocity(pack(dx * operand, dy * operand))
    }

    /**
     * dx comes from the high 32 bits and dy from the low 32, e.g. "(1.5, -2.0) px/sec".
     */
    override fun toString(): String = "($dx, $dy) px/sec"

    @Suppress("EXPERIMENTAL_FEATURE_WARNING")
    companion object {
        /**
         * A velocity with zero magnitude.
         */
        val Zero = Velocity(pack(0.0f, 0.0f))
    }
}
