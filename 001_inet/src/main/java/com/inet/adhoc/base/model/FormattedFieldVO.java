package com.inet.adhoc.base.model;

/**
 * A column of the report: a field with the format to show its values in. The format -1 is the
 * default format of the value type.
 */
public class FormattedFieldVO extends VO {

    private static final int[] NUMBER_FORMATS = { 0, 1, 2, 3 };

    private static final int[] DATE_TIME_FORMATS = { 10, 11, 12, 13, 14, 15 };

    private static final int[] BOOLEAN_FORMATS = { 20, 21, 22 };

    private FieldVO field;

    /**
     * -1 is not in any array of allowed formats.
     */
    private int format = -1;

    /**
     * Creates an empty column.
     */
    public FormattedFieldVO() {
    }

    /**
     * @param field the field
     * @param format the format, -1 for the default
     */
    public FormattedFieldVO( FieldVO field, int format ) {
        this.field = field;
        this.format = format;
    }

    /**
     * @return the field
     */
    public FieldVO getField() {
        return field;
    }

    /**
     * @return the format, -1 for the default
     */
    public int getFormat() {
        return format;
    }

    /**
     * @param format the format, -1 for the default
     */
    public void setFormat( int format ) {
        this.format = format;
    }

    /**
     * The formats a value type can be shown in: for numbers and currencies 0 default, 1 no decimals, 2 two decimals,
     * 3 percent; for date and time 10 to 12 the short, medium and long time, 13 to 15 the short, medium and long date;
     * for booleans 20 true/false, 21 yes/no, 22 1/0.
     * @param valueType the value type
     * @return the formats, empty if the value type has one format only
     */
    public static int[] getAllowedFormats( int valueType ) {
        // Types 6 and 7 share the number formats, and 9, 10 and 15 share the date and time
        // formats. Any other type, such as string, gets an empty array.
        switch( valueType ) {
            case 6:
            case 7:
                // A clone is returned so a caller that changes the array cannot change the shared
                // constant.
                return NUMBER_FORMATS.clone();
            case 9:
            case 10:
            case 15:
                return DATE_TIME_FORMATS.clone();
            case 8:
                return BOOLEAN_FORMATS.clone();
            default:
                return new int[0];
        }
    }

    /**
     * @param valueType the value type
     * @return true if the values can be shown in more than one format
     */
    public static boolean allowMulitpleFormat( int valueType ) {
        // Every non-empty array above has at least three entries, so for these types this is true
        // exactly when the array is not empty.
        return getAllowedFormats( valueType ).length > 1;
    }

    /**
     * @param format the format
     * @param valueType the value type
     * @return the key of the name of the format in the bundle
     */
    public static String getI18nKey( int format, int valueType ) {
        // Only a date-time field (15) with a format from 10 to 15 gets its own key. For example,
        // format 12 gives Format.dateTime.12 on type 15 but Format.12 on type 10.
        if( valueType == 15 && format >= 10 && format <= 15 ) {
            return "Format.dateTime." + format;
        }
        return "Format." + format;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return field != null ? field.getDisplayName( true ) : "";
    }
}
