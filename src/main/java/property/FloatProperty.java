/*
 * Specializes Property2 for float values: setValue unboxes the value and forwards it to the
 * subclass's setFloat.
 */
package property;

public abstract class FloatProperty<T> extends Property2<T, Float> {
    public abstract void setFloat(T t, float value);

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public final void setValue(T t, Float value) {
        setFloat(t, value);
    }
}
