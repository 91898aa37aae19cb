/* web view: the scripts every page shares (none yet) */
