/* Stand-in for the document server platform: in-memory records management (disposition). */
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A disposition rule of one virtual server, given to record categories: the records and record
 * folders of a category are cut off a number of days after their creation, and a number of days
 * after the cutoff they are transferred, acceded (to an archive) or destroyed.
 */
public class DispositionRule
{
    /** Internal: the final actions of a rule. */
    public static final String ACTION_TRANSFER = "TRANSFER";
    public static final String ACTION_ACCEDE = "ACCEDE";
    public static final String ACTION_DESTROY = "DESTROY";

    private final String m_virtualServerName;
    private final String m_name;
    private final String m_description;
    private final int m_cutoffDays;
    private final String m_finalAction;
    private final int m_retentionDays;
    private final String m_location;

    DispositionRule(String p_virtualServerName, String p_name, String p_description, int p_cutoffDays,
                    String p_finalAction, int p_retentionDays, String p_location)
    {
        m_virtualServerName = p_virtualServerName;
        m_name = p_name;
        m_description = (p_description == null) ? "" : p_description;
        m_cutoffDays = p_cutoffDays;
        m_finalAction = p_finalAction;
        m_retentionDays = p_retentionDays;
        m_location = (p_location == null) ? "" : p_location;
    }

    /** @return the rule's name (unique within its virtual server) */
    public String getName(Context p_context) throws BridelinException
    {
        return m_name;
    }

    /** Internal: the rule's name. */
    public String getRuleName()
    {
        return m_name;
    }

    /** Internal: the rule's description. */
    public String getDescription()
    {
        return m_description;
    }

    /** Internal: days from creation to cutoff. */
    public int getCutoffDays()
    {
        return m_cutoffDays;
    }

    /** Internal: ACTION_TRANSFER, ACTION_ACCEDE or ACTION_DESTROY. */
    public String getFinalAction()
    {
        return m_finalAction;
    }

    /** Internal: days from cutoff to the final action. */
    public int getRetentionDays()
    {
        return m_retentionDays;
    }

    /** Internal: where records are transferred or acceded to ("" for destruction). */
    public String getLocation()
    {
        return m_location;
    }

    /** Internal: the names of the rule's phases, as searches see them ("Cutoff, Destroy"). */
    public String getPhaseNames()
    {
        return "Cutoff, " + m_finalAction.charAt(0) + m_finalAction.substring(1).toLowerCase();
    }

    /** Internal: a description of the rule's phases, as searches see them. */
    public String getPhaseDescriptions()
    {
        return "Cut off " + m_cutoffDays + " days after creation; " + m_finalAction.toLowerCase() + " "
            + m_retentionDays + " days after cutoff" + (m_location.length() > 0 ? " to " + m_location : "");
    }

    /** Internal: the expected cutoff time of an object made at p_created. */
    public Timestamp getExpectedCutoff(Timestamp p_created)
    {
        return addDays(p_created, m_cutoffDays);
    }

    /** Internal: the expected time of the final action of an object cut off at p_cutoff. */
    public Timestamp getExpectedFinalAction(Timestamp p_cutoff)
    {
        return addDays(p_cutoff, m_retentionDays);
    }

    /** Internal: the name of the virtual server the rule belongs to. */
    public String getVirtualServerName()
    {
        return m_virtualServerName;
    }

    private static Timestamp addDays(Timestamp p_start, int p_days)
    {
        Calendar l_cal = Calendar.getInstance();
        l_cal.setTimeInMillis((p_start == null) ? System.currentTimeMillis() : p_start.getTime());
        l_cal.add(Calendar.DATE, p_days);
        return new Timestamp(l_cal.getTimeInMillis());
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
