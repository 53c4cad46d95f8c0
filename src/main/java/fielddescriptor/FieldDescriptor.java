/*
 * Pairs a field name with a map from annotation class to annotation instance, and compares and
 * hashes by both parts so it can serve as a map key or set element. named starts a builder, empty
 * gives a descriptor with no annotations, and getAnnotation looks up a single class, returning
 * null when that class is absent.
 */
package fielddescriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

import descriptors.FieldDescriptorBuilder;

// FieldDescriptor is a hashable model that consists of the name of the field and a map of zero or more annotations.
public final class FieldDescriptor {

    public final String name;
    public final Map properties; // class => property


    public FieldDescriptor(Map map, String str) {
        this.name = str;
        // The map is stored as given, so later changes to it also change this descriptor's
        // equality and hash.
        this.properties = map;
    }

    public static FieldDescriptorBuilder named(String name) {
        return new FieldDescriptorBuilder(name, 1);
    }

    public static FieldDescriptor empty(String name) {
        return new FieldDescriptor(Collections.emptyMap(), name);
    }

    public final Annotation getAnnotation(Class cls) {
        return (Annotation)this.properties.get(cls);
    }


    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        String str = fieldDescriptor.name;
        return this.name.equals(str) && this.properties.equals(fieldDescriptor.properties);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Built from the same two parts that equals compares, so equal descriptors always hash
        // alike.
        return this.properties.hashCode() + this.name.hashCode() * 31;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Only the map values are printed, not their class keys.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
