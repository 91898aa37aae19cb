/* Stand-in for the document server platform: in-memory records management. */
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;

/**
 * Validator of the review-and-update cycle of vital records
 * (XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD): a time span, a whole number that is not
 * negative. Searches compare it as a span, never with "like".
 */
public class VitalRecordCyclePropertyDefinitionValidator extends PropertyDefinitionValidator2
{
    public VitalRecordCyclePropertyDefinitionValidator()
    {
        super(null, null, false);
    }

    @Override
    public boolean isValidValue(Object p_value)
    {
        if (p_value == null)
        {
            return true;
        }
        if (p_value instanceof Number)
        {
            return ((Number) p_value).longValue() >= 0;
        }
        try
        {
            return Long.parseLong(p_value.toString().trim()) >= 0;
        }
        catch (NumberFormatException l_ex)
        {
            return false;
        }
    }
}
