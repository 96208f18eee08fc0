package jipa;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Provides information about the JIPA Bean for use in a builder tool.
 * <p>
 *
 * Describes the properties of the Bean, its default property and
 * the icons used to represent it.
 *
 * @see JIPAFrame
 */
public class JIPABeanInfo extends SimpleBeanInfo  {

    /** The class name for debugging. */
    public static final String CLASSNAME = "JIPABeanInfo";

    /** Turns on/off debugging statements. */
    public static boolean DEBUG = false;

    /**
     * Returns the PropertyDescrptors for the JIPA bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    // Each descriptor needs matching get and set accessors on JIPA; a missing one raises
	    // IntrospectionException.
	    PropertyDescriptor argv = new PropertyDescriptor( "argv"
							    , beanClass );
	    PropertyDescriptor formInterface = new PropertyDescriptor(
							  "formInterface"
							, beanClass );
	    PropertyDescriptor userObject = new PropertyDescriptor(
							  "userObject"
							, beanClass );
	    argv.setBound(false);
	    formInterface.setBound(false);
	    // Only userObject is declared bound, so a builder tool expects change events for it alone.
	    userObject.setBound(true);
	    // Order matters: getDefaultPropertyIndex returns 0, which makes argv the default property.
	    PropertyDescriptor[] rv = { argv, formInterface, userObject };
	    return rv;
	} catch ( IntrospectionException e ) {
	    // Wrapped in an Error because this overridden method cannot declare the checked exception.
	    throw new Error(e.toString());
	}
    }

    /** 
     * Returns the default property for the Bean.
     *
     * @return int the default index with which to edit the bean.
     */
    public int getDefaultPropertyIndex() {
	return 0;
    }

    /**
     * Return the small and large icon size.
     *
     * @param kind The kind of icon we want, one of { ICON_COLOR_16x16,
     *		   ICON_COLOR_32x32, ICON_MONO_16x16, ICON_MONO_32X32 }.
     * @return Image The Image of that kind.
     */
    public java.awt.Image getIcon( int kind )       {
	// Colour and mono requests share one image per size.
	if( kind == BeanInfo.ICON_COLOR_16x16 || 
	    kind == BeanInfo.ICON_MONO_16x16 )  {
	    return loadImage( C.ICON16GIF );
	}
	if( kind == BeanInfo.ICON_COLOR_32x32  || 
	    kind == BeanInfo.ICON_MONO_32x32 )  { 
	    return loadImage( C.ICON32GIF );
	}
	// Any other kind yields null, meaning no icon.
	return null;
    }

    /** The class described by this BeanInfo. */
    private static final Class beanClass = JIPA.class;

}
