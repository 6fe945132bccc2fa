/*
 * Typed key for reading one entry from a native map. A Param holds a key and a value class. get
 * finds the key either in a MapElement or in a DataElement's element map, then converts the
 * Element it found using a Type chosen from that class. createType picks the Type again on every
 * get, from shared singletons covering String, Integer, Long, Float, Double, Boolean and
 * MapElement.
 */
package com.obrilio.nagrand.data;

/**
 * {@link Param}用于获取{@link MapElement}或{@link DataElement}中的值
 * @param <T> 映射表中存放的值类型
 */
public class Param <T> {

    /**
     * 类型
     * @param <T>
     */
    static abstract class Type <T> {
        /**
         * Converts the Element found under a key into the Param's value type.
         */
        public abstract T getValue(Element element);
    }

    private static class LongType extends Type<Long> {

        @Override
        public Long getValue(Element element) {
            return element.getLong();
        }
    }

    private static class StringType extends Type<String> {

        @Override
        public String getValue(Element element) {
            return element.getString();
        }
    }

    private static class IntegerType extends Type<Integer> {

        @Override
        public Integer getValue(Element element) {
            return element.getInt();
        }
    }

    private static class FloatType extends Type<Float> {

        @Override
        public Float getValue(Element element) {
            return element.getFloat();
        }
    }

    private static class DoubleType extends Type<Double> {

        @Override
        public Double getValue(Element element) {
            return element.getDouble();
        }
    }

    private static class BooleanType extends Type<Boolean> {

        @Override
        public Boolean getValue(Element element) {
            return element.getBoolean();
        }
    }

    /**
     * Base for Types whose value is itself an Element subclass rather than a boxed scalar.
     */
    private static abstract class ElementType <T extends Element> extends Type<T> {
        @Override
        public abstract T getValue(Element element);
    }

    private static class MapElementType extends ElementType<MapElement> {

        private MapElementType() {
            super();
        }

        @Override
        public MapElement getValue(Element element) {
            // No value is copied; a non-owning MapElement is built on the same native address, so
            // its keys can be read in turn.
            return new MapElement(Element.getPtrAddress(element), false);
        }

    }

    /**
     * The Type classes hold no state, so one instance of each is shared by every Param.
     */
    private static final StringType STRINGTYPE = new StringType();
    private static final IntegerType INTEGERTYPE = new IntegerType();
    private static final LongType LONGTYPE = new LongType();
    private static final FloatType FLOATTYPE = new FloatType();
    private static final DoubleType DOUBLETYPE = new DoubleType();
    private static final BooleanType BOOLEANTYPE = new BooleanType();
    private static final MapElementType MAPELEMENTTYPE = new MapElementType();

    @SuppressWarnings("unchecked")
    private static <T> Type<T> createType(Class<T> clazz) {
        if (String.class.isAssignableFrom(clazz)) {
            return (Type<T>) STRINGTYPE;
        } else if (Integer.class.isAssignableFrom(clazz)) {
            return (Type<T>) INTEGERTYPE;
        } else if (Long.class.isAssignableFrom(clazz)) {
            return (Type<T>) LONGTYPE;
        } else if (Float.class.isAssignableFrom(clazz)) {
            return (Type<T>) FLOATTYPE;
        } else if (Double.class.isAssignableFrom(clazz)) {
            return (Type<T>) DOUBLETYPE;
        } else if (Boolean.class.isAssignableFrom(clazz)) {
            return (Type<T>) BOOLEANTYPE;
        } else if (MapElement.class.isAssignableFrom(clazz)) {
            return (Type<T>) MAPELEMENTTYPE;
        }
        return null;
    }

    private String key;

    private Class<T> clazz;

    public Param(String key, Class<T> clazz) {
        this.key = key;
        this.clazz = clazz;
    }

    public T get(MapElement map) {
        // The key is looked up with MapElement.getElement, which returns a non-owning Element.
        return createType(clazz).getValue(map.getElement(key));
    }

    /**
     * 获取当前Params的参数
     *
     * @param elm 数据元素
     * @return 参数值
     */
    public T get(DataElement elm) {
        // The native lookup returns an address, which is wrapped as a non-owning Element before
        // conversion; for example, LocationModel.name.get(model) reads "name" as a String.
        return createType(clazz).getValue(
                new Element(DataElement.nGetElement(DataElement.getPtrAddress(elm), key), false));
    }
}
