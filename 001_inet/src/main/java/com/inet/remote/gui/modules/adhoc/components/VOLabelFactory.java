package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.model.BoundVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.MailingLabelVO;
import com.inet.adhoc.base.model.SortVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.remote.gui.i18n.Msg;

import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;

/**
 * Creates Echo2 Labels from VOs. 
 */
public class VOLabelFactory 
{
    /**
     * A dummy field that is only used to determine 
     * the default icon for VOs. 
     */
    final private static FieldVO dummyField = new FieldVO("dummy", "table", 6);
    
    // whether the local or the actual name should be used when generating labels from VOs. 
    private boolean rawNames;

    // optional message helper used to localize the MailingLabelVO names; may be null. 
    private final Msg msg;    
    
    /**
     * Create a new factory. 
     * @param rawNames whether the local or the actual name should be used when generating labels from VOs. 
     */
    public VOLabelFactory(boolean rawNames)
    {
        this.rawNames = rawNames;
        this.msg = null; 
    }
    
    /**
     * Create a new factory. 
     * @param rawNames whether the local or the actual name should be used when generating labels from VOs. 
     * @param msg a message helper that must be present so that the factory can provide 
     *  localized names for the {@link MailingLabelVO} names. 
     */
    public VOLabelFactory(boolean rawNames, Msg msg)
    {
        this.rawNames = rawNames;
        this.msg = msg; 
    }
    
    /**
     * Create a label for the given vo. Note that this functionality
     * is otherwise separated into {@link #getDisplayName(com.inet.adhoc.base.model.VO) } and 
     * {@link #getIcon(com.inet.adhoc.base.model.VO)}.
     * @param vo the vo to create the label from 
     * @return the label. 
     */
    public Label createLabel(VO vo)
    {
        // The text and icon are fixed when the label is created; later setRawNames() calls do not
        // change existing labels.
        return new Label(getDisplayName(vo), getIcon(vo));        
    }

    /**
     * @param field the field to get the display name from
     * @return the display name. Will be the local name if {@link #rawNames}
     * is false. Will be an empty string if field is null. 
     */
    private String getFieldName(FieldVO field)
    {
        // A null field, e.g. a GroupVO or SortVO without a field, gives an empty name.
        if (field == null) {
            return ""; 
        }
        
        return field.getDisplayName(!rawNames); 
    }
    
    /**
     * Get the name that should be displayed for the given vo. 
     * @param vo the vo to get the display name for 
     * @return the display name. Fields use their local name if rawNames is false. 
     * Will be an empty String if vo is null. 
     */
    public String getDisplayName(VO vo)
    {            
        if (vo == null) {
            return ""; 
        }
        
        // Used as the fallback for VO types not checked below; each matching check overwrites it.
        String displayName = vo.toString(); 
        
        if(vo instanceof FieldVO) {
            displayName = getFieldName((FieldVO) vo);
        }
        
        if(vo instanceof GroupVO) {
            displayName = getFieldName(((GroupVO)vo).getField()); 
        }
        
        if(vo instanceof SumVO) {
            displayName = ((SumVO)vo).getName(); 
        }
        if(vo instanceof BoundVO) {
            displayName = ((BoundVO)vo).getName(); 
        }
        
        if(vo instanceof MailingLabelVO) {
            if(msg != null) { 
                // The mailing label name serves as a message key when a message helper is present.
                displayName = msg.getMsg(((MailingLabelVO)vo).getName()); 
            } else {
                displayName = ((MailingLabelVO)vo).getName(); 
            }
        }
        
        if(vo instanceof SortVO) {
            displayName = getFieldName(((SortVO)vo).getField());  
        }

        return displayName; 
    }
    
    /**
     * Get the icon that should be used to represent the given vo. 
     * @param vo the vo to get the icon for 
     * @return the icon or null if none appropriate exists. 
     */
    public ImageReference getIcon(VO vo)
    {
        // The default icon, returned for VO types not handled below.
        ImageReference icon = ColumnSourcePane.iconFor(dummyField); 
        
        if( vo instanceof FieldVO) {
            return ColumnSourcePane.iconFor((FieldVO) vo);
        }
        if( vo instanceof GroupVO) {
            return ColumnSourcePane.iconFor(((GroupVO)vo).getField());
        }
        if(vo instanceof SumVO) {
            return ColumnSourcePane.iconForType(((SumVO)vo).getValueType());
        }
        if(vo instanceof SortVO) {
            return ColumnSourcePane.iconFor(((SortVO)vo).getField());
        }
        if(vo instanceof BoundVO) {
            // BoundVO and MailingLabelVO labels are shown without an icon.
            return null; 
        }
        if(vo instanceof MailingLabelVO) {
            return null; 
        }
        
        return icon; 
    }

    /**
     * @see #rawNames
     */
    public void setRawNames(boolean rawNames) 
    {
        // Affects only names and labels produced after this call.
        this.rawNames = rawNames;
    }

}
