package com.bridelin.webview.workflow.extensibility.def;

/**
 * Represents one horizontal line or input line inside the table of implementation systems and their options. For
 * example, row without substeps making static text or texbox with label.
 * <br/>
 * Used to describe the UI of an implementation system.
 */
public interface FormHandlerLine {

    /**
     * Only STATIC_TEXT and TEXT_INPUT_FIELD use a label, and only TEXT_INPUT_FIELD uses value,
     * size and maxlength.
     */
    public enum LineType {
        /**
         * Only static text in the line, static text, implementation system side.
         */
        STATIC_TEXT,
        /**
         * Table row with single input field. 
         */
        TEXT_INPUT_FIELD,
        /**
         * Only empty line.
         */
        EMPTY_LINE};

    /**
     * Returns one of the allowed types.
     */
    public LineType getType();

    
    /**
     * Get label for each line. Only in use for TEXT_INPUT_FIELD and STATIC_TEXT.
     * @return Label in form of unlocalized MessageResource ID;
     * Should not be null, but can be empty string.
     */
    public String getLabel();
    
    /**
     * Current value of input field, only for type of TEXT_INPUT_FIELD. Can and should be null 
     * for labels.
     */
    public String getValue();
    
    /**
     * How long the input field is. Only interesting for fields, not for labels - do not
     * care what you transmn for label in this case.
     */
    public int getFieldSize();
    
    /**
     * How long the input can be. Only interesting for fields, not for labels - do not
     * care what you transmn for label in this case.
     */
    public int getFieldMaxlength();
}
