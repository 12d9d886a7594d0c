package unnamed;

/**
 * Names a property of owner by its name and getter signature.
 */
public final class PropertyRef implements PropertyHandle {
    public final Object owner;
    public final String name;
    public final String signature;

    public PropertyRef(Object owner, String name, String signature) {
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }
}
