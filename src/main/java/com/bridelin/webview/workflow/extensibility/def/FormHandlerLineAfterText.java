package com.bridelin.webview.workflow.extensibility.def;

/**
 * Same as regular line record, but with the added possibility of a string after the input
 * field.
 *
 */
public interface FormHandlerLineAfterText extends FormHandlerLine {

    /**
     * Get text after field, only present for field of type TEXT_INPUT_FIELD.
     * Can and should be null for labels and empty lines.
     */
    public String getAfterText();
}
