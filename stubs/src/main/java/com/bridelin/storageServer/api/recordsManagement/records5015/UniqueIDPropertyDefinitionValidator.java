/* Stand-in for the document server platform: in-memory records management. */
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;

/**
 * Validator of the identifier properties of records-management objects (XY_RECORD_ID,
 * XY_RECORD_FOLDER_ID, XY_RECORD_CATEGORY_ID): a value must be a non-blank identifier without
 * line breaks. Searches may match parts of it.
 */
public class UniqueIDPropertyDefinitionValidator extends PropertyDefinitionValidator2
{
    public UniqueIDPropertyDefinitionValidator()
    {
        super(null, null, true);
    }

    @Override
    public boolean isValidValue(Object p_value)
    {
        if (p_value == null)
        {
            return true;
        }
        String l_value = p_value.toString();
        return l_value.trim().length() > 0 && l_value.indexOf('\n') < 0 && l_value.indexOf('\r') < 0;
    }
}
