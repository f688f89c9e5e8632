package app.segment;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gd;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.jt;
import com.solvavo.api.ui.nb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/* Segment widget: section and row data, templates and search filtering. */
public final class RecyclerSegmentWidget
    extends LuaWidget
    implements SegRecyclerView.ScrollEventListener, LuaTableWriter {
  /*************************************************************************
   * fields
   *************************************************************************/
  /* Constants */
  public static String onRowClickKey = "onRowClick";

  /* Fields */
  private String focusedId;
  /**
   * Holds the selected-state image set by loadProperties.
   */
  private Object cachedRow = null;
  /**
   * Holds the unselected-state image set by loadProperties.
   */
  private Object cachedSection = null;
  private static String selectedStateImageKey = "selectedStateImage";
  private static String unselectedStateImageKey = "unselectedStateImage";
  private static String imageIdentifierKey = "imageIdentifier";

  // section and row templates
  private gv defaultTemplate = null;
  private gv rowTemplate = null;

  // attributes used by the template widgets, per widget type; null when no search is performed
  private Map<LuaWidget.c, HashSet<String>> attributeVisibility =
      null;
  private nb bindingCache;

  private LuaTable widgetDataMap;
  private LuaTable inputHeaders;
  private LuaTable sectionData;
  private ArrayList<LuaWidget> attachedWidgets;
  private LuaTable cachedTable;
  /**
   * Maps "filteredSection filteredRow" to the "section row" position in sectionData, both as ints
   * separated by a space.
   */
  private Hashtable flatIndexMap = new Hashtable();
  /**
   * Holds the {section, row} pairs of matching rows; rebuildSections searches its text form.
   */
  private LuaTable indexTable = new LuaTable();

  /* UI references */
  private SegRecyclerView recyclerView;

  // segment model
  private SegmentModel segmentModel;

  // section provider
  private SegRecyclerView.SectionProvider holder;

  /***************************************************************************
   * Method : rebuildSections
   * Description : Builds the filtered segment data from indexTable and sets it.
   ***************************************************************************/
  private void rebuildSections() {
    // sectionData must have at least one entry, or elementAt(0) throws. A true result means the
    // first non-empty entry has list items, i.e. section tables holding a header and rows.
    boolean hasData = hasContent(sectionData.list, 0);

    Object updateFlag = CommonUtil
        .bj(inputHeaders.getTable("updateSegment"));
    // Only an explicit false skips the rebuild; a null result counts as an update. A non-null
    // value that is not a Boolean makes the cast throw.
    boolean shouldUpdate = updateFlag == null || (Boolean) updateFlag;

    if (shouldUpdate) {
      if (hasData) {
        // Check if headers are hidden in main composite table.
        Object showFlag =
            CommonUtil.bj(inputHeaders.getTable("showSectionHeaderFooter"));

        // Same rule: headers are dropped only on an explicit false.
        if (showFlag != null && !((Boolean) showFlag)) {
          // Headers hidden in main composite table, so this filtered table must also not contain
          // headers.
          cachedTable = filterRows(indexTable.toString(), false);
        } else {
          cachedTable = filterRows(indexTable.toString(), true);
        }
      } else {
        String index = indexTable.toString();
        final int numSections = sectionData.size();
        cachedTable = new LuaTable(0, 0);
        double i;
        for (i = 0; i < numSections; i++) {
          // Indices for section headers are "0.0, sectionIndex"
          String header = 0.0 + ", " + i;
          if (index.contains(header)) {
            int numRowsSoFar = cachedTable.list.size();
            String indicesFlatSeg = 0 + " " + numRowsSoFar;
            String section = 0 + " " + (int) i;
            LuaTable tempSectionData = (LuaTable) sectionData.list.elementAt((int) i);
            cachedTable.add(tempSectionData);
            flatIndexMap.put(indicesFlatSeg, section);
          }
        }
      }
      if (cachedTable != null) {
        this.setSegmentData(cachedTable, null);
      }
    }
  }

  private void matchSections(
      Vector condition, Vector data, LuaTable compositeIndexTable, int offset) {
    // iterate over the sections
    final int n = data.size();
    // Section indices are doubles so the stored pair prints as "2.0, 0.0", the form
    // rebuildSections searches for; offset is added to every section index.
    double i;
    for (i = 0; i < n; i++) {
      LuaTable finalSectionTable = (LuaTable) data.elementAt((int) i);
      // Element 1 of each section table is its row table; element 0 is not read.
      Vector sectionDataTable = ((LuaTable) finalSectionTable.list.elementAt(1)).list;
      // iterate over the rows in this section
      matchRows(condition, sectionDataTable, i + offset, 0.0, compositeIndexTable);
    }
  }

  private void matchRows(
      Vector conditionVector,
      Vector rowDataVector,
      double sectionOffset,
      double rowOffset,
      LuaTable compositeIndexTable) {
    // iterate over the rows in this section
    final int len = rowDataVector.size();
    double k;
    for (k = 0; k < len; k++) {
      LuaTable rowTable = (LuaTable) rowDataVector.elementAt((int) k);
      boolean condition = evaluateConditions(conditionVector, rowTable.map);
      if (condition) {
        // Each match is stored as a {section, row} pair of doubles. This local shadows the field
        // of the same name, so the field is not touched here.
        LuaTable indexTable = new LuaTable();
        indexTable.add(sectionOffset);
        indexTable.add(k + rowOffset);
        compositeIndexTable.add(indexTable);
      }
    }
  }

  private LuaTable filterRows(String index, boolean includeHeaders) {
    final int numSections = sectionData.size();
    LuaTable flatSegSectionData = new LuaTable(numSections, 0);
    double i;
    for (i = 0; i < numSections; i++) {
      LuaTable sectionTable = (LuaTable) sectionData.list.elementAt((int) i);
      Vector rowData = ((LuaTable) sectionTable.list.elementAt(1)).list;
      final int numRows = rowData.size();
      LuaTable flatSegRowData = new LuaTable(0, 0);
      LuaTable tempSectionData = null;
      double j;
      for (j = 0; j < numRows; j++) {
        // i and j are doubles, so this builds text such as "1.0, 3.0", the same form matchRows
        // stores; the match is a substring test on the text of indexTable.
        String currentIndex = i + ", " + j;
        if (index.contains(currentIndex)) {
          LuaTable temp = (LuaTable) rowData.elementAt((int) j);
          int indexSeg;// Contains the index of the section for the position mapping.
          int indexRow;// Contains the index of the row for the position mapping.

          // Check if headers are to be included in the filtered composite table.
          if (!includeHeaders) {
            indexSeg = 0;
            // The size is read before the add, so indexRow is the 0-based position the row is
            // about to take.
            indexRow = flatSegSectionData.list.size();
            // Add the row to the composite table.
            flatSegSectionData.add(temp);
          } else {
            // A section gets a header entry only when at least one of its rows matched; sections
            // with no match are left out.
            if (tempSectionData == null) {
              tempSectionData = new LuaTable(2, 0);
              // Element 0 of a section table is its header and element 1 its row table.
              tempSectionData.add(sectionTable.list.elementAt(0));
            }
            indexSeg = flatSegSectionData.list.size();
            indexRow = flatSegRowData.list.size();
            // Add the row to the composite table.
            flatSegRowData.add(temp);
          }

          // Maps a position in the filtered table to the original one, both as "section row". With
          // headers hidden every row goes into one list, so the third match overall, from section
          // 1 row 4, maps "0 2" to "1 4". With headers shown the section part is the count of
          // sections added so far and the row part the position within this section.
          String indicesFlatSeg = indexSeg + " " + indexRow;
          String section = (int) i + " " + (int) j;
          flatIndexMap.put(indicesFlatSeg, section);
        }
      }

      // Check if header should be included in filtered composite table.
      if (includeHeaders && tempSectionData != null) {
        // Set the rows to the row data.
        tempSectionData.add(flatSegRowData);
        // Attach the row data to the composite table.
        flatSegSectionData.add(tempSectionData);
      }
    }

    return flatSegSectionData;
  }

  private static boolean hasArrayItems(LuaTable temp) {
    int size = temp.list.size();
    if (size > 0)
      return true;

    return false;
  }

  private static boolean hasHashItems(LuaTable temp) {
    int size = temp.map.size();
    if (size > 0)
      return true;

    return false;
  }

  private boolean evaluateConditions(Vector filterCondition, Hashtable table) {
    // Stays false for an empty condition vector.
    boolean booleanValue = false;
    int size = filterCondition.size();
    if (size > 1) {
      boolean isLogicalOperator = false;
      boolean isAndOperator = false;
      // Even positions hold operands and odd positions operators, applied strictly left to right
      // with no precedence: [A, 0, B, 1, C] gives (A and B) or C. A trailing operator has no
      // effect.
      for (int i = 0; i < size; i++) {
        if (i % 2 == 0) {
          boolean condition = false;
          Object temp = filterCondition.get(i);
          // An operand that is not a LuaTable, or is empty, counts as false. A table with list
          // entries is a nested group, and that takes precedence over any hash entries it also
          // has.
          if (temp instanceof LuaTable) {
            LuaTable subTable = (LuaTable) temp;
            // There are separate classes for storing array and hash elements in the LuaTable class,
            // therefore, decide what type of LuaTable it is.
            if (hasArrayItems(subTable))
              condition = evaluateConditions(subTable.list, table);
            else if (hasHashItems(subTable))
              condition = matchesSearchOptions(subTable.map, table);
          }

          if (isLogicalOperator) {
            isLogicalOperator = false;
            if (isAndOperator) {
              booleanValue = booleanValue && condition;
            } else {
              booleanValue = booleanValue || condition;
            }
          } else {
            booleanValue = condition;
          }
        } else {
          isLogicalOperator = true;
          Object logicalOperator = filterCondition.get(i);
          // A non-Double operator keeps the previous choice, which starts as "or".
          if (logicalOperator instanceof Double) {
            double d = ((Double) logicalOperator).doubleValue();
            if ((int) d == 0) { // A "0" represents the "and" operator.
              isAndOperator = true;
            } else {
              // Any other number represents the "or" operator.
              isAndOperator = false;
            }
          }
        }
      }
    } else if (size == 1) {
      Object temp = filterCondition.get(0);
      if (temp instanceof LuaTable) {
        LuaTable subTable = (LuaTable) temp;
        if (hasArrayItems(subTable))
          booleanValue = evaluateConditions(subTable.list, table);
        else if (hasHashItems(subTable))
          booleanValue = matchesSearchOptions(subTable.map, table);
      }
    }

    return booleanValue;
  }

  /**
   * Checks if the data indicates a match with the search options specified.
   *
   * @param options search options
   * @param data which is to be matched against the provided search options
   * @return if the data indicates a match with the provided search options
   */
  private boolean matchesSearchOptions(Hashtable options, Hashtable data) {
    LuaTable searchableWidgets = null;
    Object tempTable = options.get("searchableWidgets");
    if (tempTable instanceof LuaTable) {
      searchableWidgets = (LuaTable) tempTable;
    }

    // Defaults: case-sensitive, search type 0 (treated by matchesText as "contains"), and all
    // template widgets when no searchableWidgets list is given.
    boolean caseSensitive = true;
    Object caseValue = CommonUtil.bj(options.get("caseSensitive"));
    if (caseValue != null) {
      // A non-null value must be a Boolean, or the cast throws.
      caseSensitive = (boolean) (Boolean) caseValue;
    }

    int searchType = 0;
    Object searchTypeObj = options.get("searchType");
    if (searchTypeObj instanceof Double) {
      searchType = ((Double) searchTypeObj).intValue();
    }

    return searchWidgets(
        searchableWidgets, data, options.get("textToSearch"), searchType, caseSensitive);
  }

  /**
   * Checks if any of the searchable widgets can be used to find a match for the provided text
   * searched on.
   *
   * @param searchableWidgets searchable widgets
   * @param data which is to be matched against the provided search options
   * @param textToSearch string or date range which is to be searched
   * @param searchType the way in which a match must be looked for text
   * @param caseSensitive denotes whether the search type is case-sensitive or not
   * @return if the data can be searched successfully within the provided texts
   */
  private boolean searchWidgets(
      LuaTable searchableWidgets,
      Hashtable data,
      Object textToSearch,
      int searchType,
      boolean caseSensitive) {
    boolean found = false;

    // The resolved template is not written back into data here, unlike in resolveRowTemplate.
    Object temp = data.get("template");
    if (temp instanceof String) {
      temp = resolveTemplate(temp);
    }

    // Falls back to the base row template, and a row template equal to it is treated the same.
    // With no searchableWidgets this root must be non-null for collectWidgetIds.
    gv rootWidget = rowTemplate;
    if (temp != LuaNil.nil && temp != null && temp instanceof gv && temp != rowTemplate) {
      rootWidget = (gv) temp;
    }

    Iterator<String> widgets = null;
    if (searchableWidgets == null || searchableWidgets.list.size() <= 0) {
      // if null or empty, then search on all the widgets declared in the template
      LinkedHashSet<String> idSet = new LinkedHashSet<String>();
      collectWidgetIds(rootWidget, idSet);
      widgets = idSet.iterator();
    } else {
      // search only on the given widgets
      widgets = searchableWidgets.list.iterator();
    }

    Hashtable widgetDataMapping = widgetDataMap.map;
    while (widgets.hasNext()) {
      Object widgetId = widgets.next();
      if (!(widgetId instanceof String)) {
        continue;
      }

      // Ids with no string mapping in widgetDataMap, or not found in the root, are skipped.
      Object attribute = widgetDataMapping.get(widgetId);
      if (!(attribute instanceof String)) {
        continue;
      }

      Object widget = a(rootWidget, (String) widgetId);
      if (widget == null) {
        continue;
      }

      if (textToSearch instanceof String) {
        found =
            matchTextWidget(
                (LuaWidget) widget, data, attribute, (String) textToSearch, searchType,
                caseSensitive);
      } else if (textToSearch instanceof LuaTable) {
        found = matchDateWidget(
            (LuaWidget) widget, data, attribute, (LuaTable) textToSearch, searchType);
      }

      // Stops at the first widget that matches. A textToSearch that is neither a String nor a
      // LuaTable never matches.
      if (found) {
        break;
      }
    }

    return found;
  }

  /**
   * Collects the ids of the widgets from the specified widget.
   *
   * @param root the root widget
   * @param idSet the set of ids
   */
  private void collectWidgetIds(gv root, LinkedHashSet<String> idSet) {
    // Depth-first: a nested container's ids come before its own id and the root id is added last;
    // the LinkedHashSet keeps that order and drops repeated ids.
    ArrayList widgetArr = root.aaB;
    final int size = widgetArr.size();
    for (int i = 0; i < size; i++) {
      LuaWidget lw = (LuaWidget) widgetArr.get(i);
      if (lw instanceof gv) {
        collectWidgetIds((gv) lw, idSet);
      }
      // Runs on every child before its id is read, but not on the root.
      lw.setSegUIWidgetType();
      final String widgetId = ((LuaTable) lw).getTable(ATTR_WIDGET_ID).toString();
      // collect all the ids of the widgets which are children of root widget
      idSet.add(widgetId);
    }
    // add the widget id of the root widget itself
    idSet.add(((LuaTable) root).getTable(ATTR_WIDGET_ID).toString());
  }

  /**
   * Denotes whether the search-type specified is for date-ranges or something else.
   *
   * @param searchType denotes the search type
   * @return Whether the search type specified is for date ranges or not
   */
  private static boolean isDateSearchType(int searchType) {
    boolean dateSearchType = false;

    // numeric comparison search types
    switch (searchType) {
      // 6 to 10 are the numeric comparisons; 11 (not equal) is excluded, so a date search with
      // type 11 never matches.
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        dateSearchType = true;
        break;
    }

    return dateSearchType;
  }

  /**
   * Checks whether the text present in the text based widget matches the provided text.
   *
   * @param widget text based widget
   * @param data contains the other details of the widget
   * @param propertyOfInterest checking for the captured text of interest
   * @param textToSearch the text to be found within the text widget
   * @param searchType defines the type of search to be conducted
   * @param caseSensitive is the search case sensitive or not
   * @return if the text present constitutes a match or not
   */
  private boolean matchTextWidget(
      LuaWidget widget,
      Hashtable data,
      Object propertyOfInterest,
      String textToSearch,
      int searchType,
      boolean caseSensitive) {
    // Only Label, Button, TextBox2 and TextArea2 take part in text search.
    boolean textInput = isTextInput(widget);
    if (!textInput) {
      return false;
    }

    boolean found = false;

    String textToConsider = null;
    // The value is either the string itself or, for a table, its entry under the widget's default
    // property.
    Object tempObj = data.get(propertyOfInterest);
    if (tempObj instanceof String) {
      textToConsider = (String) tempObj;
    } else if (tempObj instanceof LuaTable) {
      LuaTable dataAsTable = (LuaTable) tempObj;
      tempObj = dataAsTable.getTable(widget.getWidgetDefaultProperty());
      if (tempObj instanceof String) {
        textToConsider = (String) tempObj;
      }
    }
    if (textToConsider != null) {
      if (caseSensitive) {
        found = matchesText(textToSearch, textToConsider, searchType);
      } else {
        // Both sides are lowercased with the default locale.
        found =
            matchesText(textToSearch.toLowerCase(), textToConsider.toLowerCase(), searchType);
      }
    }

    return found;
  }

  /**
   * Checks whether the date-range present in the calendar widget matches the provided date range.
   *
   * @param widget calendar widget
   * @param data contains the other details of the widget
   * @param propertyOfInterest checking for captured date range
   * @param dateRangeToConsider the date range to be found within the calendar widget
   * @param searchType defines the type of search to be conducted
   * @return if the date range constitutes a match or not
   */
  private boolean matchDateWidget(
      LuaWidget widget,
      Hashtable data,
      Object propertyOfInterest,
      LuaTable dateRangeToConsider,
      int searchType) {
    if (dateRangeToConsider.size() == 0) {
      // Empty date is treated as not having specified any date
      return false;
    } else if (!isDateSearchType(searchType)) {
      // Date based search is the only other relevant search type
      return false;
    }

    boolean found = false;
    // intern() makes the == comparison with the literal act as a string equality check.
    if (widget != null && widget.getType().intern() == "Calendar") {
      Object temp;
      gd cal = (gd) widget;
      // A null result for the searched range ends the check with no match.
      int[] dateInfoToConsider = cal.J(dateRangeToConsider);
      if (dateInfoToConsider != null) {
        temp = data.get(propertyOfInterest);
        if (temp instanceof LuaTable) {
          int[] dateInfo = null;
          LuaTable dataAsTable = (LuaTable) temp;
          dateInfo = cal.J(dataAsTable);
          if (dateInfo == null) {// no direct result retrieved, try with default value
            temp = dataAsTable.getTable(widget.getWidgetDefaultProperty());
            if (temp instanceof LuaTable) {
              dateInfo = cal.J((LuaTable) temp);
            }
          }
          if (dateInfo != null) {
            Calendar calendar = Calendar.getInstance();

            // Calendar.set(year, month, day) keeps the current time of day, so both millisecond
            // values share it and differ only by date; the arrays hold day, month and year at
            // indices 0, 1 and 2.
            calendar.set(dateInfo[2], dateInfo[1], dateInfo[0]);
            long timeInMillisInner = calendar.getTimeInMillis();

            calendar.set(dateInfoToConsider[2], dateInfoToConsider[1], dateInfoToConsider[0]);
            long timeInMillisInput = calendar.getTimeInMillis();

            // convert the dates to strings
            String innerToCompare = "" + timeInMillisInput;
            // innerToCompare holds the searched date and inputToCompare the row's date, and
            // matchesText receives them in that order, so the row's date is tested against the
            // searched one: with type 6 a row dated after the searched date matches.
            String inputToCompare = "" + timeInMillisInner;

            // perform a String-based match
            found = matchesText(innerToCompare, inputToCompare, searchType);
          }
        }
      }
    }
    return found;
  }

  /**
   * Denotes whether the widget can be considered for a text based search or not.
   *
   * @param widget widget which is being considered
   * @return boolean denoting whether the supplied widget can be considered for text based search or
   *     not
   */
  private static boolean isTextInput(LuaWidget widget) {
    boolean isTextInput = false;
    if (widget != null) {
      String widgetType = widget.getType().intern();
      if (widgetType == "Label") {
        isTextInput = true;
      } else if (widgetType == "Button") {
        isTextInput = true;
      } else if (widgetType == "TextBox2") {
        isTextInput = true;
      } else if (widgetType == "TextArea2") {
        isTextInput = true;
      }
    }
    return isTextInput;
  }

  /**
   * Performs a matching algorithm on two texts provided.
   *
   * @param textToSearch the text with which to compare
   * @param textToConsider the text with which to check the above text is similar or not
   * @param searchType the way in which a match must be looked for text
   * @return whether the texts match for the given search type
   */
  private static boolean matchesText(String textToSearch, String textToConsider, int searchType) {
    switch (searchType) {
      case 1: // begins with
        {
          return textToConsider.startsWith(textToSearch);
        }
      case 2: // ends with
        {
          return textToConsider.endsWith(textToSearch);
        }
      case 3: // does not contain
        {
          return !textToConsider.contains(textToSearch);
        }
      case 4: // does not begin with
        {
          return !textToConsider.startsWith(textToSearch);
        }
      case 5: // does not end with
        {
          return !textToConsider.endsWith(textToSearch);
        }
      case 6: // greater than
        {
          // When either check fails, break leads to the "contains" test below. Values are compared
          // as doubles, so type 10 needs exact equality.
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) > Double.parseDouble(textToSearch);
        }
      case 7: // greater than or equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) >= Double.parseDouble(textToSearch);
        }
      case 8: // less than
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) < Double.parseDouble(textToSearch);
        }
      case 9: // less than or equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) <= Double.parseDouble(textToSearch);
        }
      case 10: // equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) == Double.parseDouble(textToSearch);
        }
      case 11: // not equal
        {
          if (!CommonUtil.dp(textToSearch) || !CommonUtil.dp(textToConsider)) {
            break;
          }
          return Double.parseDouble(textToConsider) != Double.parseDouble(textToSearch);
        }
    }
    // Defaults to "contains" for all other search type values and non-numeric texts.
    return textToConsider.contains(textToSearch);
  }

  final class TemplateTouchHandler implements nb {
    private RecyclerSegmentWidget reference = RecyclerSegmentWidget.this;

    @Override
    public final void f(TemplateWidget targetTemplate) {
      // clear the hasTemplateTouch_Dolayout_Registered flag on the root template widget
      LuaWidget actualRootWidget = targetTemplate;
      // Walks up to the outermost gv ancestor; the flag is cleared there, not on targetTemplate.
      while (actualRootWidget.getParent() instanceof gv) {
        actualRootWidget = (LuaWidget) actualRootWidget.getParent();
      }
      actualRootWidget.hasTemplateTouch_Dolayout_Registered = null;
    }
  }

  final class RowClickFunction extends Function {
    private RecyclerSegmentWidget reference = RecyclerSegmentWidget.this;

    @Override
    public final Object[] execute(Object[] args) throws Exception {

      // args must hold an Integer at 1 and 2 and a Boolean at 3, or the casts throw.
      int section = (int) ((Integer) args[1]).intValue();
      int row = (int) ((Integer) args[2]).intValue();
      boolean isRowVisible = (boolean) ((Boolean) args[3]).booleanValue();

      // The selection is recorded even when no onRowClick handler is set.
      reference.segmentModel.selectedSection = section;
      reference.segmentModel.selectedRow = row;

      Object onRowClick = RecyclerSegmentWidget.super.getTable(onRowClickKey);
      if (onRowClick != LuaNil.nil) {
        if (reference.enableHapticFeedback && reference.Vv != null) {
          reference.Vv.performHapticFeedback(0);
        }

        // args is changed in place before being handed to the handler.
        args[1] = CommonUtil.fH(section);
        args[2] = CommonUtil.fH(row);

        reference.reportUIEvent("Touch", "Segment_onRowClick");

        ((Function) onRowClick).execute(args);
      }
      return null;
    }
  }

  /*************************************************************************
   * Method : setRowTemplate
   * Parameters : row template to be set
   * Description : Base Row Template
   *************************************************************************/
  private void setRowTemplate(gv newTemplate, gv templ) {

    this.rowTemplate = newTemplate;
    // 101 marks row templates and 100 section templates, the same values resolveRowTemplate and
    // resolveSectionTemplate apply.
    this.rowTemplate.dB(101);

    // The previous template goes to b before the new one goes to c.
    if (templ != null) {
      KonyMain.au().b(this, templ);
    }

    KonyMain.au().c(this, newTemplate);
  }

  /*************************************************************************
   * Method : resolveRowTemplate
   * Parameters : Hashtable of row data
   * Description : Returns the template of the row, or the base row template
   *************************************************************************/
  private gv resolveRowTemplate(Hashtable rowData) {
    gv resultWidget = null;
    Object temp = rowData.get("template");
    if (temp instanceof String) {
      temp = resolveTemplate(temp);
      // update the hashtable so its not resolved next time.
      rowData.put("template", temp);
    }

    // Only a template different from the base row template is tracked and tagged; anything else,
    // including nil, falls back to rowTemplate.
    if (temp != LuaNil.nil && temp != null && temp instanceof gv && temp != rowTemplate) {
      if (attachedWidgets == null) {
        attachedWidgets = new ArrayList();
      }

      resultWidget = (gv) temp;
      // attachedWidgets is a list, so a template resolved for several rows is added once per call.
      attachedWidgets.add(resultWidget);
      resultWidget.dB(101);

      collectTemplateIds(resultWidget);
    } else {
      resultWidget = this.rowTemplate;
    }

    if (resultWidget != null) {
      if (this.attributeVisibility != null) // if search is to be performed
      applySearchVisibility(resultWidget, rowData);
      // Every returned template, base or custom, gets the same bindingCache.
      resultWidget.aaM = this.bindingCache;
    }

    return resultWidget;
  }

  /*************************************************************************
   * Method : setSectionTemplate
   * Parameters : section template to be set
   * Description : Section Template
   *************************************************************************/
  private void setSectionTemplate(gv newTemplate, gv templ) {

    this.defaultTemplate = newTemplate;
    this.defaultTemplate.dB(100);

    if (templ != null) {
      KonyMain.au().b(this, templ);
    }

    KonyMain.au().c(this, newTemplate);
  }

  /*************************************************************************
   * Method : resolveSectionTemplate
   * Parameters : Hashtable of section data
   * Description : Returns the template of the section, or the section template
   *************************************************************************/
  private gv resolveSectionTemplate(Hashtable sectionData) {
    gv resultWidget = null;
    Object temp = sectionData.get("template");
    if (temp instanceof String) {
      temp = resolveTemplate(temp);
      // update the hashtable so its not resolved next time.
      sectionData.put("template", temp);
    }

    if (temp != LuaNil.nil && temp != null && temp instanceof gv && temp != defaultTemplate) {
      if (attachedWidgets == null) {
        attachedWidgets = new ArrayList();
      }
      resultWidget = (gv) temp;

      attachedWidgets.add(resultWidget);
      resultWidget.dB(100);

      collectTemplateIds(resultWidget);
    } else {
      resultWidget = this.defaultTemplate;
    }

    if (resultWidget != null) {
      final boolean isSearch = (this.attributeVisibility != null);
      if (isSearch) // if search is to be performed
      applySearchVisibility(resultWidget, sectionData);
      resultWidget.aaM = this.bindingCache;
    }

    return resultWidget;
  }

  /*************************************************************************
   * Method : loadProperties
   * Parameters : LuaTable of properties.
   * Description : Loads the image identifier and the selected and unselected state images,
   * then clears these properties.
   *************************************************************************/
  private void loadProperties(LuaTable table) {
    Object selectedImage, unselectedImage;
    if (table != null && table.hashSize() > 0) {
      // The values are cast to String, so a non-string value throws.
      focusedId = (String) table.getTable(imageIdentifierKey);
      selectedImage = table.getTable(selectedStateImageKey);
      if (selectedImage != LuaNil.nil) {
        // The selected-state image goes to cachedRow and the unselected one to cachedSection.
        this.cachedRow = (String) selectedImage;
      }
      unselectedImage = table.getTable(unselectedStateImageKey);
      if (unselectedImage != LuaNil.nil) {
        this.cachedSection = (String) unselectedImage;
      }
    }

    // These are cleared even when table is null or empty, so the properties are read once and then
    // removed.
    super.setTable(imageIdentifierKey, null); // Clearing the required property.
    super.setTable(selectedStateImageKey, null); // Clearing the required property.
    super.setTable(unselectedStateImageKey, null); // Clearing the required property.
  }

  /*************************************************************************
   * Method : unregisterTemplates
   * Description : Passes the row and section templates to collectTemplateIds
   *************************************************************************/
  private void unregisterTemplates() {
    // row Template
    if (this.rowTemplate != null) {
      collectTemplateIds(this.rowTemplate);
    }
    // section Template
    if (this.defaultTemplate != null) {
      collectTemplateIds(this.defaultTemplate);
    }
  }

  /** to hold the template widget ids */
  private LinkedHashSet<String> pendingIds = new LinkedHashSet<String>();
  /** LOCK to block modifications while we are iterating over pendingIds */
  private Object lock = new Object();

  private void collectTemplateIds(gv template) {
    ak.b(template, pendingIds);
  }
  /*************************************************************************
   * Method : applySearchVisibility
   * Parameters :hashTable having different template info
   * Description : Computation logic for different widget attributes present in template
   * Steps
   *     LOOP pending ids
   *     Get widget
   *     Get widgetType
   *     Get dataSource from widgetDataMap using id
   *     Get dataSource from hashTable
   *     IF DataSource is LuaTable
   *    Iterate the keys of the LuaTable, add all keys to attribute
   *     ELSE
   *    add visible and the default property
   *     END LOOP
   *************************************************************************/
  private void applySearchVisibility(gv rowTemplate, Hashtable hashTable) {
    if (this.attributeVisibility == null) { // search is not to be performed, return.
      return;
    }

    final Hashtable widgetDataMap = this.widgetDataMap.map;
    // Monitors are reentrant, so the recursive call below can take lock again.
    synchronized (lock) {
      // pendingIds is not cleared here, so ids from every template collected so far are processed
      // on each call.
      if (!pendingIds.isEmpty()) {
        for (String id : pendingIds) {
          final Object widget = a(rowTemplate, id);
          if (widget != null && widget != LuaNil.nil) {
            final Object dataId = widgetDataMap.get(id);
            final Object dataSource;
            LuaWidget.c widgetType = ((LuaWidget) widget).getSegUIWidgetType();
            if (dataId != null) {
              dataSource = hashTable.get(dataId);
            } else {
              dataSource = null;
            }
            // A table data source records every key it holds; otherwise visibility is recorded,
            // plus the default property except for BOX, FLEX and LINE.
            if (dataSource instanceof LuaTable) {
              LuaTable dataSourceTable = (LuaTable) dataSource;
              for (Enumeration<String> keys = dataSourceTable.map.keys();
                  keys.hasMoreElements(); ) {
                addWidgetAttribute(widgetType, keys.nextElement().intern());
              }
            } else {
              addWidgetAttribute(widgetType, ATTR_WIDGET_VISIBLE);
              if (widgetType != LuaWidget.c.BOX
                  && widgetType != LuaWidget.c.FLEX
                  && widgetType != LuaWidget.c.LINE) {
                addWidgetAttribute(widgetType, ((LuaWidget) widget).getWidgetDefaultProperty());
              }
            }
          }
        }
      } else {
        // When no ids are pending, the base templates' ids are collected and the pass runs once
        // more; if there are still none, nothing is recorded.
        unregisterTemplates();
        if (!pendingIds.isEmpty()) {
          applySearchVisibility(rowTemplate, hashTable);
        }
      }
    }
  }

  /*************************************************************************
   * Method : addWidgetAttribute
   * Parameters :WidgetType, Widget Attribute name.
   * Description : Keep the attribute in hash corresponding to WidgetType.
   *************************************************************************/
  private void addWidgetAttribute(LuaWidget.c widgetType, String attribute) {
    // "controller" is never recorded.
    if (attribute.equals("controller")) {
      return;
    }
    if (attributeVisibility == null) {
      return;
    }
    HashSet<String> cachedAttributes = (HashSet<String>) attributeVisibility.get(widgetType);
    if (cachedAttributes == null) {
      cachedAttributes = new HashSet<String>();
    }
    if (attribute.equals(ATTR_WIDGET_VISIBLE)) {
      // visible is a property of OS.
      // here visibility refers to widget attribute, so change it to
      // isVisible
      cachedAttributes.add(ATTR_WIDGET_ISVISIBLE);
    } else {
      cachedAttributes.add(attribute);
    }

    // put runs every time, which stores a newly created set; an existing set is put back as the
    // same object.
    attributeVisibility.put(widgetType, cachedAttributes);
  }

  /**
   * Returns true if, from index i on, the first table that is not empty has list entries; false if
   * it has only hash entries or all tables are empty.
   */
  private boolean hasContent(Vector vec, int i) {
    LuaTable table = (LuaTable) vec.elementAt(i);
    if (table.list.size() > 0) {
      return true;
    } else if (table.map.size() > 0) {
      return false;
    }
    // The recursion goes one level deeper for each empty table skipped.
    i++;
    if (i < vec.size() && hasContent(vec, i)) {
      return true;
    }
    return false;
  }

  /**
   * Detaches the sticky header and clears the section provider.
   */
  private void detachSearchListener() {
    recyclerView.detachStickyHeader();
    // holder is cleared together with the view's provider.
    recyclerView.setSectionProvider((SegRecyclerView.SectionProvider) null);
    this.holder = null;
  }

  /**
   * Installs the view provider and attaches the sticky header.
   */
  private void resetAndRefresh() {
    installViewProvider();

    recyclerView.attachStickyHeader();
  }

  /*************************************************************************
   * Method : markNestedRows
   * Description : Sets the jt.agQ property to true on every nested jt widget of the container.
   *************************************************************************/
  private void markNestedRows(LuaWidget controller) {
    if (controller instanceof gv) {
      ArrayList<LuaWidget> children = ((gv) controller).aaB;
      final int numChildren = children.size();
      for (int i = 0; i < numChildren; i++) {
        LuaWidget nestedController = children.get(i);
        // A child that is both jt and gv is marked and also searched.
        if (nestedController instanceof jt) {
          ((LuaTable) nestedController).setTable(jt.agQ, Boolean.TRUE);
        }
        if (nestedController instanceof gv) {
          markNestedRows(nestedController);
        }
      }
    }
  }

}
