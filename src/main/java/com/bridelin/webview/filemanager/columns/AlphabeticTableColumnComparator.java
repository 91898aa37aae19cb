/*
 * Orders table columns by header text with String.compareTo, which is case-sensitive, sorting null
 * columns before any non-null column and treating two nulls as equal.
 */
package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Comparator;

public class AlphabeticTableColumnComparator implements Comparator<TableColumn>
{
  public int compare(TableColumn p_column1, TableColumn p_column2)
  {
    if (p_column1 == null) {
      if (p_column2 == null) return 0;
      else                   return -1;
    }
    else if (p_column2 == null) return 1;

    return p_column1.getHeader().compareTo(p_column2.getHeader());
  }

  static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/filemanager/columns/AlphabeticTableColumnComparator.java#1 $");}
}
