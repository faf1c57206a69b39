package app.rms;

/**
 * Some global settings: this can be seen as a single object being stored 
 * in the RMS.
 */
public class RmsSettings {
    /**
     * generic flag for miscellaneous uses
     */
    public static final int flagKey = RmsFacade.nextKey();
    
    /**
     * generic text field for miscellaneous uses
     */
    public static final int textKey;
    
    /**
     * generic value for miscellaneous uses
     */
    public static final int valueKey;
    
    /**
     * generic label for miscellaneous uses
     */
    public static final int labelKey = RmsFacade.nextKey();

    // keys are handed out in the order flag, label, text, value
    static {
        // The static block runs after the initializers of flagKey and labelKey, so keys go out as
        // flag 1, label 2, text 3, value 4. That holds only if nothing else called
        // RmsFacade.nextKey() first.
        textKey = RmsFacade.nextKey();
        valueKey = RmsFacade.nextKey();
    }
    
    /**
     * Only static members are used, so instances are never created.
     */
    private RmsSettings() {
    }

    /** 
     * The flag.
     * 
     */ 
    public static boolean isFlag() {
        // This reads false both when the flag was never written and when its key is -1.
        return RmsFacade.getFlag(flagKey);
    }
        
    /** 
     *  The value.
     * 
     */ 
    public static String getValue() {
        // This returns null when the field is empty or was never written.
        return RmsFacade.getString(valueKey);
    }
    
    /** 
     *  The text.
     * 
     */ 
    public static String getText() {
        return RmsFacade.getString(textKey);
    }
            
    /** 
     *  The label.
     * 
     */ 
    public static String getLabel() {
        return RmsFacade.getString(labelKey);
    }
        
    /** 
     * Set the flag.
     * 
     */ 
    public static void setFlag(boolean flag) {
        RmsFacade.setFlag(flagKey, flag);
    }

    /** 
     * Sets the value.
     * 
     */ 
    public static void setValue(String value) {
        // Passing null stores an empty record, which later reads back as null.
        RmsFacade.setString(valueKey, value);
    }
        
    /** 
     * Sets the text.
     * 
     */ 
    public static void setText(String text) {
        RmsFacade.setString(textKey, text);
    }
    
    /** 
     * Sets the label.
     * 
     */ 
    public static void setLabel(String label) {
        RmsFacade.setString(labelKey, label);
    }
    
}
