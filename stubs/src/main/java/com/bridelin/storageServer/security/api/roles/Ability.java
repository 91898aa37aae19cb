/* Stand-in for the document server platform: a named thing a user may be allowed to do (through
   a role), such as creating wikis or managing roles. */
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

public interface Ability
{
    /** @return the ability's name (also its message key), for example "XY_ABILITY_TO_CREATE_WIKI" */
    String getName();

    /** @return the abilities a role must also hold when it holds this one */
    Ability[] getDependencies(Context p_context) throws BridelinException;
}
