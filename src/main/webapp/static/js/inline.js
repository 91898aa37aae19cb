/* web view: the page scripts written inline (none yet) */
