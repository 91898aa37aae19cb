/* Stand-in for the document server platform: helpers of the older web interface's records search. */
package com.bridelin.webui.recordManagement;

/**
 * One boolean test of a DASL where clause, as {@link RecordUtil#parseDaslBooleanOp} reads it:
 * the operator's local name ("eq", "lt", "like", "is-defined", "contains", "some-eq" ...),
 * whether a DAV:not wraps it, the tested property (namespace URI and name) and the literal.
 */
public class DASLBooleanOp
{
    /** true when the test is negated (wrapped in DAV:not) */
    public boolean m_bNot = false;
    /** the operator's local name */
    public String m_strOp = null;
    /** the namespace URI of the tested property (null for tests without a property) */
    public String m_strNamespace = null;
    /** the name of the tested property (null for tests without a property) */
    public String m_strProp = null;
    /** the literal compared with (the text of "contains"; null when there is none) */
    public String m_strLiteral = null;

    @Override
    public String toString()
    {
        return (m_bNot ? "not " : "") + m_strOp + "(" + m_strNamespace + m_strProp + ", " + m_strLiteral + ")";
    }
}
