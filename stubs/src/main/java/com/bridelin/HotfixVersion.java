/* Stand-in for the document server platform: the release number of the running server. */
package com.bridelin;

/**
 * The four-part version of the server (major, minor, release, hotfix). The web client's files
 * carry the release 7.2.96; this stand-in reports that release with hotfix 0.
 */
public class HotfixVersion
{
    private static final int V1 = 7;
    private static final int V2 = 2;
    private static final int V3 = 96;
    private static final int V4 = 0;

    private HotfixVersion()
    {
    }

    /** @return the major version */
    public static int getV1()
    {
        return V1;
    }

    /** @return the minor version */
    public static int getV2()
    {
        return V2;
    }

    /** @return the release number */
    public static int getV3()
    {
        return V3;
    }

    /** @return the hotfix number */
    public static int getV4()
    {
        return V4;
    }

    /** @return the full version as "v1.v2.v3.v4", e.g. "7.2.96.0" */
    public static String getPatchVersion()
    {
        return V1 + "." + V2 + "." + V3 + "." + V4;
    }
}
