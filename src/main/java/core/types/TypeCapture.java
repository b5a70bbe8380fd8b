/*
 * Captures a generic type argument from an anonymous subclass's generic superclass at construction
 * time, then bases equality, hashing and text on that captured Type. For example, new
 * TypeCapture<List<String>>(){} holds List<String>.
 */
package core.types;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import javax.annotation.CheckForNull;

public abstract class TypeCapture<T> implements Serializable {
    public final Type type;

    // Captures the type argument given by the anonymous subclass.
    public TypeCapture() {
        Type t = getClass().getGenericSuperclass();
        // A subclass that extends the raw type has no ParameterizedType superclass, so
        // construction throws IllegalArgumentException.
        Preconditions.checkArgument(t instanceof ParameterizedType, "%s isn't parameterized", t);
        this.type = ((ParameterizedType)t).getActualTypeArguments()[0];
        // Capturing a bare type variable such as T would record nothing concrete, so construction
        // throws IllegalStateException.
        Preconditions.checkState(!(this.type instanceof TypeVariable), "Cannot construct a TypeToken for a type variable.\nYou probably meant to call new TypeToken<%s>(getClass()) that can resolve the type variable for you.\nIf you do need to create a TypeToken of a type variable, please use TypeToken.of() instead.", this.type);
    }

    public final boolean equals(@CheckForNull Object o) {
        if (o instanceof TypeCapture) {
            TypeCapture<?> that = (TypeCapture)o;
            // Instances of different subclasses are equal whenever they captured equal types.
            return this.type.equals(that.type);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return this.type.hashCode();
    }

    public final String toString() {
        Type t = this.type;
        // Reading the field runs the static initializer of Defaults.
        int zero = Defaults.zero;
        // A plain class prints its binary name, such as java.lang.String; other types use their
        // own text, such as java.util.List<java.lang.String>.
        return t instanceof Class ? ((Class<?>) t).getName() : t.toString();
    }
}
