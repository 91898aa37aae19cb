/* web view: the scripts of the shared link page (none yet) */
