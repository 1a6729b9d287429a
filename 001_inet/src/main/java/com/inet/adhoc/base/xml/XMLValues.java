/*
 * Converts AdHoc value objects by reflection for three uses: deep copies, field-wise equality and
 * hashing, and an XML form built from nested "v" elements. Each public entry point starts a fresh
 * identity map, so within one call a shared or cyclic object is copied or written once; write then
 * emits a "ref" holding the first occurrence's id, and read resolves it through a map keyed by the
 * "id" attribute. Fields come from fields(), walking the class up its superclasses, and
 * writeFields and readFields pair them by the attribute "n". Every class name taken from XML goes
 * through ownClass, which refuses names outside PREFIX; plain values, lists, maps and arrays use
 * fixed type tags instead.
 */
package com.inet.adhoc.base.xml;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deep copy, equality and the XML form of the AdHoc value objects. An object is taken apart into
 * its fields (all but static and transient ones, over the class hierarchy). Only classes of the
 * packages {@code com.inet.adhoc.base.*}, lists, maps, arrays and plain values are written and
 * read, so that a saved state cannot name any other class. A typed value ({@link XMLSerializableValue})
 * is written in its own text form. An object of a subclass from elsewhere
 * (a server's own kind of a value object) is written as its base class, and a copy shares it.
 */
public final class XMLValues {

    /**
     * isOwn tests class names against this prefix, and ownClass refuses to load any name that
     * lacks it; the trailing dot keeps a package whose name merely begins with the same letters
     * from matching.
     */
    private static final String PREFIX = "com.inet.adhoc.base.";

    private XMLValues() {
    }

    /**
     * Copies a value deeply: objects of the AdHoc classes, lists, maps and arrays are copied, plain
     * values are shared. An object of a subclass from elsewhere is copied as its base class; inside
     * the copy such objects are shared.
     * @param value the value, may be null
     * @return the copy
     */
    public static Object copy( Object value ) {
        // For a foreign subclass, ownBase climbs to the nearest superclass under PREFIX; for null,
        // or a class with no such ancestor, base is null and the general copy decides.
        Class<?> base = value != null ? ownBase( value.getClass() ) : null;
        // Only the outermost object is copied as its base here; nested foreign objects are
        // returned unchanged by the general copy because isOwn is false for them, which is why the
        // copy shares them.
        if( base != null && base != value.getClass() ) {
            return copyFields( value, base, new IdentityHashMap<>() );
        }
        return copy( value, new IdentityHashMap<>() );
    }

    /**
     * Compares the fields of two objects of the same class deeply.
     * @param a the first object
     * @param b the second object
     * @return true if both are of the same class and all fields are equal
     */
    public static boolean fieldsEqual( Object a, Object b ) {
        if( a == b ) {
            return true;
        }
        // Different classes never compare equal, even when one subclasses the other.
        if( a == null || b == null || a.getClass() != b.getClass() ) {
            return false;
        }
        try {
            for( Field field : fields( a.getClass() ) ) {
                // deepEquals compares arrays element by element but other values by their own
                // equals, so nested objects are compared only as deeply as their equals goes.
                if( !Objects.deepEquals( field.get( a ), field.get( b ) ) ) {
                    return false;
                }
            }
            return true;
        } catch( IllegalAccessException e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Whether every field of an object is blank by the given rule.
     * @param object the object
     * @param blank the rule for one value
     * @return true if no field holds a value
     */
    public static boolean fieldsBlank( Object object, java.util.function.Predicate<Object> blank ) {
        try {
            // The predicate alone decides what blank means; the loop stops at the first non-blank
            // field, and an object without fields counts as blank.
            for( Field field : fields( object.getClass() ) ) {
                if( !blank.test( field.get( object ) ) ) {
                    return false;
                }
            }
            return true;
        } catch( IllegalAccessException e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * A hash code over the same fields that {@link #fieldsEqual(Object, Object)} compares.
     * @param a the object
     * @return the hash code
     */
    public static int fieldsHash( Object a ) {
        // Seeding with the class name matches the class check in fieldsEqual, so equal objects
        // still hash alike.
        int hash = a.getClass().getName().hashCode();
        try {
            for( Field field : fields( a.getClass() ) ) {
                Object value = field.get( a );
                // Object arrays hash deeply, primitive arrays add only their length, which stays
                // consistent with fieldsEqual because arrays that deepEquals accepts have equal
                // lengths; for example, a field holding int[]{ 4, 5, 6 } adds 3.
                hash = 31 * hash + ( value instanceof Object[] ? Arrays.deepHashCode( (Object[])value ) : value != null && value.getClass().isArray() ? Array.getLength( value ) : Objects.hashCode( value ) );
            }
        } catch( IllegalAccessException e ) {
            throw new IllegalStateException( e );
        }
        return hash;
    }

    /**
     * Writes the fields of an object as child elements of the given element.
     * @param document the document
     * @param element the element that receives the fields
     * @param object the object
     */
    public static void writeFields( Document document, Element element, Object object ) {
        // A fresh map per call, so ids start at 0 and refs point only at objects written by this
        // call.
        writeFields( document, element, object, new IdentityHashMap<>() );
    }

    /**
     * Sets the fields of an object from the child elements that {@link #writeFields(Document, Element, Object)} wrote.
     * @param element the element
     * @param object the object to fill
     */
    public static void readFields( Element element, Object object ) {
        // The map keyed by id text resolves the refs that the matching writeFields call emitted.
        readFields( element, object, new HashMap<>() );
    }

    /**
     * Writes a value as an element named "v".
     * @param document the document
     * @param value the value, may be null
     * @return the element
     */
    public static Element write( Document document, Object value ) {
        return write( document, value, new IdentityHashMap<>() );
    }

    /**
     * Reads a value that {@link #write(Document, Object)} wrote.
     * @param element the element
     * @return the value
     */
    public static Object read( Element element ) {
        return read( element, new HashMap<>() );
    }

    private static List<Field> fields( Class<?> cls ) {
        List<Field> result = new ArrayList<>();
        // Walks from cls up to Object, excluded, subclass fields first; a field hidden by a
        // same-named superclass field appears twice, and readFields keeps the subclass one. A null
        // cls yields no fields.
        for( Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass() ) {
            for( Field field : c.getDeclaredFields() ) {
                int mod = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its enclosing instance,
                // are skipped together with static and transient ones.
                if( !Modifier.isStatic( mod ) && !Modifier.isTransient( mod ) && !field.isSynthetic() ) {
                    // Lets private fields be read and set; the list is built anew on each call, so
                    // this runs every time.
                    field.setAccessible( true );
                    result.add( field );
                }
            }
        }
        return result;
    }

    private static boolean isOwn( Class<?> cls ) {
        return cls.getName().startsWith( PREFIX );
    }

    /**
     * Returns cls when it is own, otherwise its nearest own superclass, or null when there is
     * none, since Object's superclass is null; a server class that extends an own value class
     * yields that value class.
     */
    private static Class<?> ownBase( Class<?> cls ) {
        Class<?> base = cls;
        while( base != null && !isOwn( base ) ) {
            base = base.getSuperclass();
        }
        return base;
    }

    private static Object copy( Object value, IdentityHashMap<Object, Object> done ) {
        // These types are shared rather than copied; Date is mutable and is copied below instead.
        if( value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character
                        || value instanceof Enum || value instanceof URL ) {
            return value;
        }
        // A value met earlier in this copy returns its existing copy, which keeps shared
        // references shared and ends cycles; the lookup is by identity, so equal but distinct
        // objects get separate copies.
        Object known = done.get( value );
        if( known != null ) {
            return known;
        }
        // Dates are not recorded in done, so two references to one Date become two separate
        // copies.
        if( value instanceof Date ) {
            return new Date( ( (Date)value ).getTime() );
        }
        Class<?> cls = value.getClass();
        if( cls.isArray() ) {
            int length = Array.getLength( value );
            // The new array keeps the component type, so a String[] stays a String[]; Array.set
            // unboxes into primitive components.
            Object array = Array.newInstance( cls.getComponentType(), length );
            // Registered before the elements are copied so that an element pointing back to the
            // array receives the new array.
            done.put( value, array );
            for( int i = 0; i < length; i++ ) {
                Array.set( array, i, copy( Array.get( value, i ), done ) );
            }
            return array;
        }
        if( value instanceof Collection ) {
            // Every collection becomes an ArrayList here; copyFields turns it into the field's
            // declared type through convert, so a field declared Set gets a LinkedHashSet while a
            // List field keeps the ArrayList.
            List<Object> list = new ArrayList<>();
            done.put( value, list );
            for( Object item : (Collection<?>)value ) {
                list.add( copy( item, done ) );
            }
            return list;
        }
        if( value instanceof Map ) {
            // LinkedHashMap keeps the source map's iteration order; keys are copied as deeply as
            // values.
            Map<Object, Object> map = new LinkedHashMap<>();
            done.put( value, map );
            for( Map.Entry<?, ?> entry : ( (Map<?, ?>)value ).entrySet() ) {
                map.put( copy( entry.getKey(), done ), copy( entry.getValue(), done ) );
            }
            return map;
        }
        // Foreign objects that are not arrays, collections or maps are shared, not copied.
        if( !isOwn( cls ) ) {
            return value;
        }
        return copyFields( value, cls, done );
    }

    private static Object copyFields( Object value, Class<?> cls, IdentityHashMap<Object, Object> done ) {
        // Needs a no-argument constructor, private allowed; the result is registered before the
        // fields are copied so that a field pointing back to value receives result.
        Object result = newInstance( cls );
        done.put( value, result );
        try {
            for( Field field : fields( cls ) ) {
                // convert adapts a copied ArrayList or LinkedHashMap to a field type it does not
                // fit, such as a Set or TreeMap field.
                field.set( result, convert( copy( field.get( value ), done ), field.getType() ) );
            }
        } catch( IllegalAccessException e ) {
            throw new IllegalStateException( e );
        }
        return result;
    }

    private static Object newInstance( Class<?> cls ) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible( true );
            return constructor.newInstance();
        } catch( ReflectiveOperationException e ) {
            // Any failure, whether a missing constructor or one that throws, becomes
            // IllegalStateException naming the class.
            throw new IllegalStateException( "no default constructor in " + cls.getName(), e );
        }
    }

    private static void writeFields( Document document, Element element, Object object, IdentityHashMap<Object, Integer> ids ) {
        try {
            // Fields come from the own base class rather than the runtime class, so fields added
            // by a foreign subclass are not written; with no own ancestor, no fields are written
            // at all.
            for( Field field : fields( ownBase( object.getClass() ) ) ) {
                Element child = write( document, field.get( object ), ids );
                // readFields finds each field again by this name, so the order of the children
                // does not matter.
                child.setAttribute( "n", field.getName() );
                element.appendChild( child );
            }
        } catch( IllegalAccessException e ) {
            throw new IllegalStateException( e );
        }
    }

    private static void readFields( Element element, Object object, Map<String, Object> ids ) {
        Map<String, Field> byName = new HashMap<>();
        for( Field field : fields( object.getClass() ) ) {
            // putIfAbsent keeps the most derived field when a name repeats up the hierarchy.
            byName.putIfAbsent( field.getName(), field );
        }
        try {
            for( Element child : children( element ) ) {
                Field field = byName.get( child.getAttribute( "n" ) );
                // Children that name no field of this class are skipped.
                if( field != null ) {
                    Object value = read( child, ids );
                    // A null read for a primitive field is skipped, keeping the field's current
                    // value, because Field.set rejects null for a primitive.
                    if( value != null || !field.getType().isPrimitive() ) {
                        field.set( object, convert( value, field.getType() ) );
                    }
                }
            }
        } catch( IllegalAccessException e ) {
            throw new IllegalStateException( e );
        }
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static Object convert( Object value, Class<?> type ) {
        // Rebuilds only when the value does not already fit: an interface type gets an
        // implementation from newInterface, a concrete type its no-argument constructor. A list
        // read for a Set field becomes a LinkedHashSet, and duplicate entries collapse there.
        if( value instanceof List && !type.isInstance( value ) && Collection.class.isAssignableFrom( type ) ) {
            Collection<Object> collection = (Collection<Object>)( type.isInterface() ? newInterface( type ) : newInstance( type ) );
            collection.addAll( (List)value );
            return collection;
        }
        if( value instanceof Map && !type.isInstance( value ) && Map.class.isAssignableFrom( type ) ) {
            Map<Object, Object> map = (Map<Object, Object>)( type.isInterface() ? newInterface( type ) : newInstance( type ) );
            map.putAll( (Map)value );
            return map;
        }
        return value;
    }

    private static List<Element> children( Element element ) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = element.getChildNodes();
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node node = nodes.item( i );
            // Only element children are kept; whitespace text and comments between them are
            // skipped.
            if( node instanceof Element ) {
                result.add( (Element)node );
            }
        }
        return result;
    }

    private static Element write( Document document, Object value, IdentityHashMap<Object, Integer> ids ) {
        Element element = document.createElement( "v" );
        if( value == null ) {
            // null has its own tag so that read returns null instead of creating an object.
            element.setAttribute( "t", "null" );
            return element;
        }
        Class<?> cls = value.getClass();
        String plain = plainType( value );
        if( plain != null ) {
            element.setAttribute( "t", plain );
            // Dates are written as milliseconds since the epoch and other plain values by
            // toString, which the matching valueOf in read parses back; a Double 1.5 becomes
            // "1.5".
            element.setTextContent( value instanceof Date ? Long.toString( ( (Date)value ).getTime() ) : value.toString() );
            return element;
        }
        if( value instanceof Enum ) {
            element.setAttribute( "t", "enum" );
            // getDeclaringClass gives the enum type even for a constant with its own body, whose
            // runtime class is an anonymous subclass; Enum.valueOf in read needs the enum type.
            element.setAttribute( "c", ( (Enum<?>)value ).getDeclaringClass().getName() );
            element.setTextContent( ( (Enum<?>)value ).name() );
            return element;
        }
        // Plain values, enums and byte arrays get no id, so two references to one byte array read
        // back as two arrays.
        if( value instanceof byte[] ) {
            element.setAttribute( "t", "bytes" );
            element.setTextContent( Base64.getEncoder().encodeToString( (byte[])value ) );
            return element;
        }
        // An object already written in this call is written only as a ref holding its id.
        Integer id = ids.get( value );
        if( id != null ) {
            element.setAttribute( "t", "ref" );
            element.setTextContent( id.toString() );
            return element;
        }
        // Ids run 0, 1, 2 and so on in the order objects are first met, since the map grows by one
        // each time; the id is stored before any child is written, so a cycle back to value ends
        // in a ref.
        id = Integer.valueOf( ids.size() );
        ids.put( value, id );
        element.setAttribute( "id", id.toString() );
        if( cls.isArray() ) {
            element.setAttribute( "t", "array" );
            // getName gives "int" for a primitive component and the full name for a class; read
            // maps these names back.
            element.setAttribute( "c", cls.getComponentType().getName() );
            for( int i = 0; i < Array.getLength( value ); i++ ) {
                element.appendChild( write( document, Array.get( value, i ), ids ) );
            }
        } else if( value instanceof Collection ) {
            element.setAttribute( "t", "list" );
            for( Object item : (Collection<?>)value ) {
                element.appendChild( write( document, item, ids ) );
            }
        } else if( value instanceof Map ) {
            element.setAttribute( "t", "map" );
            for( Map.Entry<?, ?> entry : ( (Map<?, ?>)value ).entrySet() ) {
                // Keys and values alternate as sibling children, key first; read takes them two at
                // a time.
                element.appendChild( write( document, entry.getKey(), ids ) );
                element.appendChild( write( document, entry.getValue(), ids ) );
            }
        } else if( value instanceof XMLSerializableValue ) {
            element.setAttribute( "t", "value" );
            element.setAttribute( "c", cls.getName() );
            // A typed value writes its own element, in its text form, as the single child; the
            // locale passed is null.
            element.appendChild( ( (XMLSerializable)value ).getXMLElement( document, null ) );
        } else if( ownBase( cls ) != null ) {
            element.setAttribute( "t", "obj" );
            // A foreign subclass is tagged with its own base class, so read creates an instance of
            // that base.
            element.setAttribute( "c", ownBase( cls ).getName() );
            writeFields( document, element, value, ids );
        } else {
            // Anything else, such as a foreign class with no own ancestor, cannot be written.
            throw new IllegalArgumentException( "cannot write " + cls.getName() );
        }
        return element;
    }

    private static String plainType( Object value ) {
        // These tags must match the cases in read; write gives Date its own text form, and URL
        // uses toString.
        if( value instanceof String ) {
            return "s";
        } else if( value instanceof Integer ) {
            return "i";
        } else if( value instanceof Long ) {
            return "l";
        } else if( value instanceof Boolean ) {
            return "b";
        } else if( value instanceof Double ) {
            return "d";
        } else if( value instanceof Float ) {
            return "f";
        } else if( value instanceof Short ) {
            return "sh";
        } else if( value instanceof Byte ) {
            return "by";
        } else if( value instanceof Character ) {
            return "ch";
        } else if( value instanceof Date ) {
            return "date";
        } else if( value instanceof URL ) {
            return "url";
        }
        return null;
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static Object read( Element element, Map<String, Object> ids ) {
        // getAttribute returns an empty string when "t" is missing, which falls through both
        // switches and fails as an unknown value type.
        String type = element.getAttribute( "t" );
        // The text joins all descendant text, so it is used only by the plain tags in the first
        // switch.
        String text = element.getTextContent();
        try {
            switch( type ) {
                case "null":
                    return null;
                case "s":
                    return text;
                case "i":
                    return Integer.valueOf( text );
                case "l":
                    return Long.valueOf( text );
                case "b":
                    return Boolean.valueOf( text );
                case "d":
                    return Double.valueOf( text );
                case "f":
                    return Float.valueOf( text );
                case "sh":
                    return Short.valueOf( text );
                case "by":
                    return Byte.valueOf( text );
                case "ch":
                    // Only the first character is read; empty text makes charAt throw
                    // StringIndexOutOfBoundsException.
                    return Character.valueOf( text.charAt( 0 ) );
                case "date":
                    return new Date( Long.parseLong( text ) );
                case "url":
                    // A malformed URL is rethrown below as IllegalArgumentException.
                    return new URL( text );
                case "bytes":
                    return Base64.getDecoder().decode( text );
                case "enum":
                    // The enum class must lie under PREFIX; ownClass refuses any other name.
                    return Enum.valueOf( (Class<Enum>)ownClass( element.getAttribute( "c" ) ), text );
                case "ref":
                    // A ref resolves only to an object read earlier in document order; an unknown
                    // id gives null.
                    return ids.get( text );
                default:
            }
        } catch( MalformedURLException e ) {
            throw new IllegalArgumentException( e );
        }
        String id = element.getAttribute( "id" );
        List<Element> children = children( element );
        switch( type ) {
            case "array": {
                String component = element.getAttribute( "c" );
                // int, String and Object are matched directly; the other primitives and boxed
                // types come from componentClass, and any other name must be own.
                Class<?> cls = "int".equals( component ) ? int.class : "java.lang.String".equals( component ) ? String.class
                                : "java.lang.Object".equals( component ) ? Object.class : componentClass( component );
                Object array = Array.newInstance( cls, children.size() );
                // Registered before the elements are read so that a ref from an element back to
                // this array resolves.
                ids.put( id, array );
                for( int i = 0; i < children.size(); i++ ) {
                    Array.set( array, i, read( children.get( i ), ids ) );
                }
                return array;
            }
            case "list": {
                List<Object> list = new ArrayList<>();
                ids.put( id, list );
                for( Element child : children ) {
                    list.add( read( child, ids ) );
                }
                return list;
            }
            case "map": {
                Map<Object, Object> map = new LinkedHashMap<>();
                ids.put( id, map );
                // Children are taken in pairs, and a trailing unpaired child is dropped; five
                // children give two entries.
                for( int i = 0; i + 1 < children.size(); i += 2 ) {
                    map.put( read( children.get( i ), ids ), read( children.get( i + 1 ), ids ) );
                }
                return map;
            }
            case "value": {
                // The class must be under PREFIX and have a no-argument constructor, which the
                // private constructors of the typed values provide; the first child element holds
                // the value's own element, and with none get throws IndexOutOfBoundsException.
                XMLSerializable value = (XMLSerializable)newInstance( ownClass( element.getAttribute( "c" ) ) );
                ids.put( id, value );
                value.readXMLElement( children.get( 0 ) );
                return value;
            }
            case "obj": {
                Object object = newInstance( ownClass( element.getAttribute( "c" ) ) );
                // Registered before the fields are read so that a field referring back to this
                // object resolves to it.
                ids.put( id, object );
                readFields( element, object, ids );
                return object;
            }
            default:
                throw new IllegalArgumentException( "unknown value type " + type );
        }
    }

    private static Object newInterface( Class<?> type ) {
        // The first listed class that the type accepts wins: Set and Collection get LinkedHashSet,
        // SortedSet TreeSet, List, Queue and Deque LinkedList, Map LinkedHashMap, SortedMap
        // TreeMap.
        for( Class<?> impl : new Class<?>[] { LinkedHashSet.class, TreeSet.class, LinkedList.class, LinkedHashMap.class, TreeMap.class } ) {
            if( type.isAssignableFrom( impl ) ) {
                return newInstance( impl );
            }
        }
        throw new IllegalArgumentException( "cannot create " + type.getName() );
    }

    private static Class<?> componentClass( String name ) {
        // The primitives other than int, and the boxed types, are found by name; int is handled by
        // the caller.
        for( Class<?> cls : new Class<?>[] { long.class, double.class, float.class, short.class, char.class, boolean.class, byte.class, Integer.class,
                        Long.class, Double.class, Float.class, Short.class, Character.class, Boolean.class, Byte.class } ) {
            if( cls.getName().equals( name ) ) {
                return cls;
            }
        }
        return ownClass( name );
    }

    private static Class<?> ownClass( String name ) {
        // Names outside PREFIX are refused before any class is loaded.
        if( !name.startsWith( PREFIX ) ) {
            throw new IllegalArgumentException( "class not allowed: " + name );
        }
        try {
            // Passing false loads the class without running its static initializers, using the
            // loader of XMLValues.
            return Class.forName( name, false, XMLValues.class.getClassLoader() );
        } catch( ClassNotFoundException e ) {
            throw new IllegalArgumentException( e );
        }
    }
}
