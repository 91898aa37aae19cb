/* Stand-in for the document server platform: the release number of the running server. */
package com.bridelin;

/**
 * The four-part version of the server (major, minor, release, hotfix). The web client's files
 * carry the release 7.2.96; this stand-in reports that release with hotfix 0.
 */
public class HotfixVersion
{
    private static final int MAJOR = 7;
    private static final int MINOR = 2;
    private static final int RELEASE = 96;
    private static final int HOTFIX = 0;

    private HotfixVersion()
    {
    }

    /** @return the major version */
    public static int getV1()
    {
        return MAJOR;
    }

    /** @return the minor version */
    public static int getV2()
    {
        return MINOR;
    }

    /** @return the release number */
    public static int getV3()
    {
        return RELEASE;
    }

    /** @return the hotfix number */
    public static int getV4()
    {
        return HOTFIX;
    }

    /** @return the full version as "v1.v2.v3.v4", e.g. "7.2.96.0" */
    public static String getPatchVersion()
    {
        return MAJOR + "." + MINOR + "." + RELEASE + "." + HOTFIX;
    }
}
