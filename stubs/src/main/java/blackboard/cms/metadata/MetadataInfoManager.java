/* Stand-in for the learning platform (reached by reflection from the web client): reads the
   names of metadata properties. */
package blackboard.cms.metadata;

/**
 * Metadata properties that the learning platform stores on files have qualified names
 * "&lt;metadata set&gt;.&lt;property&gt;" (set names hold no "."), e.g. "Course Info.Instructor".
 * A name without "." belongs to no metadata set.
 */
public class MetadataInfoManager
{
    public MetadataInfoManager()
    {
    }

    /** @return the metadata set of a qualified property name, or null when it names none */
    public String getMetadataSetName(String p_qualifiedName)
    {
        if (p_qualifiedName == null)
        {
            return null;
        }
        int l_dot = p_qualifiedName.indexOf('.');
        return (l_dot > 0 && l_dot < p_qualifiedName.length() - 1) ? p_qualifiedName.substring(0, l_dot) : null;
    }

    /** @return the property name without its metadata set (the name itself when it has none) */
    public String getMetadataPropertyName(String p_qualifiedName)
    {
        if (p_qualifiedName == null)
        {
            return null;
        }
        return (getMetadataSetName(p_qualifiedName) == null) ? p_qualifiedName
            : p_qualifiedName.substring(p_qualifiedName.indexOf('.') + 1);
    }
}
