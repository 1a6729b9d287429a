/*
 * Runs a viewer method named in the request properties on a RenderData instance by reflection and
 * returns its result as a property. Parameters come from keys starting with
 * KEY_VIEWER_METHOD_PARAM, taken in sorted key order. Their XML wrappers decide both the Java
 * types used to look up the method and the values passed to it. A cache maps render data ids to
 * instances: getCopy stores a copy under a new id, and later requests select an instance through
 * KEY_VIEWER_RENDERDATA_ID. Failures become error responses, with special cases for prompts,
 * missing files and message keys.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableProperties;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * This {@link SimpleRequestHandler} invokes methods on the viewer's RenderData.
 *
 */
public class ViewerMethodHandler implements SimpleRequestHandler {
    /**
     * Maps render data ids to instances. Whenever an unknown id arrives, the cache is emptied,
     * discarding all copies, and the base render data is stored under that id.
     */
    private final Map<Integer, RenderData> renderDataCache = new HashMap<Integer, RenderData>();
	/**
	 * Used for localized error messages; set by setUserLocale, otherwise the JVM default locale.
	 */
	private Locale userLocale = Locale.getDefault();
	
    /**
     * Pattern that recognizes a message keys, so a string that is formatted  as {@code (\w+\.)+\w+}, like a.b or
     * a.b.c.
     */
    private static final Pattern messageKeyPattern = Pattern.compile( "(\\w+\\.)+\\w+" );

    /**
     * Base instance, put into the cache whenever a request names an id that is not cached.
     */
    private final RenderData renderData;

	/**
	 * Contructor
	 * @param renderData the RenderData
	 */
    public ViewerMethodHandler(RenderData renderData)
    {
        this.renderData = renderData;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.inet.adhoc.server.io.SimpleRequestHandler#handleRequest(com.inet.adhoc.io.IRequest)
     *
     */
    @Override
    public IResponse handleRequest(IRequest req) {
    	HashMap<String, XMLSerializable> properties = req.getProperties();
    	
    	// Without an id property, id 0 is used.
    	int id = 0;
    	XMLSerializable idSer = properties.get("KEY_VIEWER_RENDERDATA_ID");
    	if(idSer != null) {
    		id = ((XMLSerializableInteger)idSer).getValue();
    	}
    	
    	// For example, a request with id 3 after a getCopy stored under 3 runs on that copy. A
    	// request with id 7 and nothing cached under 7 clears the cache and runs on the base
    	// render data.
    	RenderData rd = renderDataCache.get(Integer.valueOf(id));
    	if(rd == null){
    	    // unknown id: drop all cached entries and start again with the base render data
    	    renderDataCache.clear();
    		rd = renderData;
        	renderDataCache.put(Integer.valueOf(id), renderData);
    	}
    	
        
        String methodName = null;
        
        // Sorting the keys as strings makes the parameter order follow the key names. The
        // parameter keys must therefore sort in the same order as the method's signature.
        List<String> keys = Arrays.asList(properties.keySet().toArray(new String[0]));
        Collections.sort(keys);
        
        List<XMLSerializable> parameters = new ArrayList<XMLSerializable>();
        for (String key : keys) {
            if(key.equals("KEY_VIEWER_METHOD_NAME")) {
                methodName = ((XMLSerializableString) properties.get(key)).getValue();
            } else if (key.startsWith("KEY_VIEWER_METHOD_PARAM")) {
                parameters.add(properties.get(key));
            }
        }
        // Both conversions run outside the try block, so an unsupported wrapper type leaves this
        // method as an IllegalStateException instead of becoming an error response.
        Class<?>[] types = toTypes(parameters);
        Object[] values = toValues(parameters);
        
        try {
            // getCopy is looked up without parameters. The first parameter value, which must be an
            // integer, is not passed to it but used as the id the copy is cached under. No return
            // value is added to the properties.
            if("getCopy".equalsIgnoreCase(methodName)) {
                // we need to handle this by hand with special putting cache method
                Method method = RenderData.class.getMethod(methodName);
                this.renderDataCache.put((Integer)values[0], (RenderData)method.invoke(rd));
            } else {
                // Methods are matched by exact parameter types. A RenderData method must declare
                // String, int, boolean or Properties parameters exactly as toTypes produces them.
                Method method = RenderData.class.getMethod(methodName, types);
                Object returnValue;
                if(values.length > 0) {
                    returnValue = method.invoke(rd, values);
                } else {
                    returnValue = method.invoke(rd);
                }
                
                // A method returning null adds no return value property.
                XMLSerializable serializableValue = toSerializable(method.getReturnType(), returnValue);
                if (serializableValue != null) {
                    properties.put("KEY_VIEWER_METHOD_RETURN_VALUE", serializableValue);
                }
            }
        } catch (Exception e) {
            String errorText = e.getMessage();
            Throwable cause = e.getCause();
            // When getCause is null, the target exception of an InvocationTargetException is taken
            // as the cause.
            if (cause == null && (e instanceof InvocationTargetException)) {
                cause = ((InvocationTargetException) e).getTargetException();
            }
            if (cause instanceof ViewerException) {
                // A viewer exception that needs prompts is returned directly as the cause, before
                // any logging or further unwrapping.
                if (((ViewerException) cause).isNeedPrompts()) {
                    return new ErrorResponse(req, cause);
                }
            }
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(e);
            }
            // Walks down the cause chain until it reaches a ReportException or the innermost
            // cause, taking each step's message as the error text. A ReportException's toString
            // then replaces that text.
            while (cause != null && cause.getCause() != null && !(cause instanceof ReportException)) {
                cause = cause.getCause();
                errorText = cause.getMessage();
            }
            if (cause instanceof ReportException) {
                errorText = cause.toString();
            }

            if (cause instanceof FileNotFoundException) {
                // A missing file whose message mentions .dataview, in any case, maps to
                // dbViewRemoved; any other missing file maps to layoutRemoved.
                if(cause.getMessage().toLowerCase().contains(".dataview")) {
                    return new ErrorResponse(req, e, ErrorCodes.dbViewRemoved, userLocale);
                }
                return new ErrorResponse(req, e, ErrorCodes.layoutRemoved, userLocale);
            }
            if( cause instanceof IllegalStateException && errorText != null ){
                // Only text shaped like a dotted key is translated. Text with spaces or without a
                // dot, such as "Layout missing", falls through to the plain cause error.
                if(messageKeyPattern.matcher(errorText).matches()){
                    errorText = Msg.getMsg( userLocale, errorText );
                    return new ErrorResponse(req, e, errorText);
                }
            }
            return new ErrorResponse(req, cause);
            
        }
        // The request's own property map, with any return value added, is sent back as the
        // response properties.
        return new Response(null, null, null, properties);
    }
    /**
     * serialize a return value
     * @param clazz       the return type
     * @param returnValue the return value or null
     * 
     * @return the serializable or null
     */
    private XMLSerializable toSerializable(Class<?> clazz, Object returnValue) {
        // A null result yields no property, whatever the declared return type.
        if(returnValue == null) {
            return null;
        }
        // Return types are compared exactly. Any type not listed throws IllegalStateException,
        // which the caller's try block turns into an error response.
        if( clazz == String.class){
            return new XMLSerializableString((String)returnValue);
        } else if( clazz == int.class ) {
            return new XMLSerializableInteger(""+((Integer)returnValue).intValue());
        } else if( clazz == boolean.class ) {
            return new XMLSerializableBoolean(""+((Boolean)returnValue).booleanValue());
        } else if( clazz == byte[].class ) {
            return new XMLSerializableByteArray((byte[])returnValue);
        } else if( clazz == Properties.class ) {
            return new XMLSerializableProperties((Properties)returnValue);
        } else if( clazz == Void.class ) {
            return null;
        }
        throw new IllegalStateException("unknown parameter type " + clazz); // unknown parameter type
    }
    /**
     * create the parameter values for the method call
     * @param parameters the serialized parameters
     * @return the parameter values
     */
    private Object[] toValues(List<XMLSerializable> parameters) {
        // Values keep the order of the parameter list, matching the types produced by toTypes for
        // the same list.
        List<Object> values = new ArrayList<Object>();
        for (XMLSerializable parameter : parameters) {
            values.add(toValue(parameter));
        }
        return values.toArray(new Object[0]);
    }

    /**
     * create the parameter for the method call
     * @param property the return value or parameter
     * @return the specific object value
     */
    private Object toValue(XMLSerializable property) {
        // Integer and boolean wrapper values are boxed in the Object array and unboxed by
        // Method.invoke for int and boolean parameters.
        if(property instanceof XMLSerializableString) {
            return ((XMLSerializableString)property).getValue();
        } else if(property instanceof XMLSerializableInteger) {
            return ((XMLSerializableInteger)property).getValue();
        } else if(property instanceof XMLSerializableBoolean) {
            return ((XMLSerializableBoolean)property).getValue();
        } else if(property instanceof XMLSerializableByteArray) {
            return ((XMLSerializableByteArray)property).getValue();
        } else if(property instanceof XMLSerializableProperties) {
            return ((XMLSerializableProperties)property).getValue();
        }
        throw new IllegalStateException("unknown parameter type " + property.getClass()); // unknown parameter type
    }
    
    /**
     * create the parameter types for the method lookup
     * @param parameters the serialized parameters
     * @return the parameter types
     */
    private Class<?>[] toTypes(List<XMLSerializable> parameters) {
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (XMLSerializable parameter : parameters) {
            types.add(toType(parameter));
        }
        return types.toArray(new Class<?>[0]);
    }
    
    /**
     * Maps each wrapper to the parameter class used for the getMethod lookup; integer and boolean
     * wrappers map to primitive classes.
     */
    private Class<?> toType(XMLSerializable property) {
        if(property instanceof XMLSerializableString) {
            return String.class;
        } else if(property instanceof XMLSerializableInteger) {
            return int.class;
        } else if(property instanceof XMLSerializableBoolean) {
            return boolean.class;
        } else if(property instanceof XMLSerializableByteArray) {
            return Byte[].class;
        } else if(property instanceof XMLSerializableProperties) {
            return Properties.class;
        }
        throw new IllegalStateException("unknown parameter type " + property.getClass()); // unknown parameter type
    }

    /**
     * set the active user locale
     * @param userLocale the locale for the current user
     */
    public void setUserLocale(Locale userLocale)
    {
        // The factory calls this before each Preview dispatch, so the shared instance uses the
        // locale of the most recent Preview session.
        this.userLocale = userLocale;
    }
}
