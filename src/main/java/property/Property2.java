/*
 * Named, typed accessor for a value of type V on objects of type T. getValue is abstract and
 * setValue throws by default, so a property stays read-only unless a subclass overrides setValue.
 */
package property;

public abstract class Property2<T, V> {
    private final String name;
    private final Class<V> valueType;

    public Property2(Class<V> valueType, String name) {
        this.name = name;
        this.valueType = valueType;
    }

    public String getName() {
        return this.name;
    }

    public abstract V getValue(T t);

    public void setValue(T t, V v) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }
}
