/*
 * Specializes Property2 for int values: setValue unboxes the value and forwards it to the
 * subclass's setInt.
 */
package property;

public abstract class IntProperty<T> extends Property2<T, Integer> {

    public abstract void setInt(T t, int value);

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    public final void setValue(T t, Integer value) {
        setInt(t, value.intValue());
    }
}
