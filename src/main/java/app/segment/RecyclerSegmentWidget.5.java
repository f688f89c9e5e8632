package app.segment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.en;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.s;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ak;
import com.solvavo.api.util.an;
import com.solvavo.api.util.k;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Segmented, recycler-based list widget: section headers, header and footer rows,
// and the insertion, removal and binding of rows and sections.
public final class RecyclerSegmentWidget extends LuaWidget implements SegRecyclerView.ScrollEventListener, LuaTableWriter {

    private RowAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegmentItemDecoration scrollHelper = null;
    private SegRecyclerView recyclerView;
    private SegmentModel segmentModel;
    private boolean dockSectionHeaders = false;
    private Vector<RowItem> headerRows;
    private Vector<RowItem> footerRows;
    private Object cachedRow = null;
    private Object cachedSection = null;
    private int bindMode;
    private Vector<SectionData> sections = new Vector<>(1);
    /**
     * A position in this list is the keyIndex stored on items. Nothing here removes entries, so an
     * index keeps pointing at the same object.
     */
    private ArrayList<Object> itemKeys = new ArrayList<>(); //ArrayList to store the keys for row and section
    private com.solvavo.api.ui.gv defaultTemplate = null;
    private com.solvavo.api.ui.gv rowTemplate = null;
    private ArrayList<LuaWidget> attachedWidgets;
    private SegRecyclerView.SectionProvider holder;

    private void installViewProvider() {
        if (this.holder == null) {
            this.holder = new SegRecyclerView.SectionProvider() {
                @Override
                public final View getHeaderView(int i) {
                    View itemView = null;
                    // A section position outside the model's range yields no view.
                    if (i < 0 || i > RecyclerSegmentWidget.this.segmentModel.countSectionItems() - 1) {
                        return itemView;
                    }
                    int sectionIdx = RecyclerSegmentWidget.this.segmentModel.sectionStartIndex(i);
                    // Header rows come before the sections in the flat list, so the section start
                    // is shifted by their count. Example: with 2 header rows, a section starting
                    // at 5 is item 7.
                    int gi = RecyclerSegmentWidget.this.headerRows != null
                            ? sectionIdx + RecyclerSegmentWidget.this.headerRows.size() : sectionIdx;

                    RowItem item = RecyclerSegmentWidget.this.segmentModel.getItem(gi);
                    // An unbound item yields null. Title-string sections have no widget and get a
                    // freshly created view. Only template headers carry LuaTable data, which the
                    // cast below relies on.
                    if (item.bound) {
                        if (item.widget == null) {
                            itemView = RecyclerSegmentWidget.this.createItemView(item);
                        } else {
                            LuaWidget widget = (com.solvavo.api.ui.gv) item.widget.f(RecyclerSegmentWidget.this);
                            ((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibility);
                            RecyclerSegmentWidget.this.markNestedRows(widget);
                            RecyclerSegmentWidget.this.bindItem(null, ((LuaTable) item.data).map, (com.solvavo.api.ui.gv) widget);
                            itemView = widget.getWidget();
                            if (itemView instanceof SegLayoutWidget) {
                                ((SegLayoutWidget) itemView).setStickyHeader(true);
                                if (!RecyclerSegmentWidget.this.segmentModel.animated) {
                                    ((SegLayoutWidget) itemView).setListHeight(RecyclerSegmentWidget.this.recyclerView.getMeasuredHeight());
                                }
                            }
                            eb skin = RecyclerSegmentWidget.this.getRowSkin((LuaTable) item.data);
                            if (skin == null) {
                                if (RecyclerSegmentWidget.this.segmentModel.headerView != null) {
                                    Drawable bg = RecyclerSegmentWidget.this.segmentModel.headerView.bw(true);
                                    k gd = (bg instanceof k) ? (k) bg : null;
                                    itemView.setBackgroundDrawable(gd);
                                } else {
                                    k gd2 = new k(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0.0f, 1.0f});
                                    itemView.setBackgroundDrawable(gd2);
                                }
                            } else {
                                itemView.setBackgroundDrawable(skin.nF());
                            }
                        }
                    }
                    if (itemView != null) {
                        // The tag applies the same header-row offset as gi, but to i.
                        itemView.setTag(new Integer(RecyclerSegmentWidget.this.headerRows != null
                                ? i + RecyclerSegmentWidget.this.headerRows.size() : i));
                    }
                    return itemView;
                }

                @Override
                public final int getSectionIndex(int i) {
                    return RecyclerSegmentWidget.this.segmentModel.sectionStartIndex(i);
                }

            };
        }
        this.recyclerView.setSectionProvider(this.holder);
    }

    private void addHeaderRow() {
        View refreshView = this.recyclerView.getTopContainer();
        if (refreshView != null) {
            RowItem refreshItem = new RowItem();
            int keyIdx = registerItemKey(refreshView, refreshItem);
            refreshItem.header = true;
            refreshItem.data = null;
            refreshItem.keyIndex = keyIdx;
            if (this.headerRows == null) {
                this.headerRows = new Vector<>();
            }
            // The refresh row always goes in front of any existing header rows.
            this.headerRows.add(0, refreshItem);
            if (this.segmentModel != null) {
                this.segmentModel.setHeaderItems(this.headerRows);
            }
            this.recyclerView.expandTopRefresh();
        }
    }

    private void addFooterRow() {
        View loadView = this.recyclerView.getBottomContainer();
        if (loadView != null) {
            RowItem loadItem = new RowItem();
            int loadKeyIdx = registerItemKey(loadView, loadItem);
            loadItem.footer = true;
            loadItem.data = null;
            loadItem.keyIndex = loadKeyIdx;
            if (this.footerRows == null) {
                this.footerRows = new Vector<>();
            }
            // The load row always goes after any existing footer rows.
            this.footerRows.add(this.footerRows.size(), loadItem);
            if (this.segmentModel != null) {
                this.segmentModel.setFooterItems(this.footerRows);
            }
            this.recyclerView.expandBottomRefresh();
        }
    }

    private void insertSections(Vector vector, int index, LuaTable data) {
        int i = 0;
        Object obj;
        int itemCount = vector.size();
        this.sections.ensureCapacity(itemCount);
        int flatIndex = this.headerRows != null ? this.headerRows.size() : 0;
        int sectionCount = this.sections.size();
        if (sectionCount > 0) {
            // An index of -1, or one past the last section, appends after the last section.
            // Example: with 3 sections and index 1, previousSection is 0, the new sections start
            // at 1, and their flat position is one past the last row of section 0.
            int previousSection = (index == -1 || index >= sectionCount) ? sectionCount - 1 : index - 1;
            index = previousSection + 1;
            if (previousSection >= 0) {
                SectionData previous = this.sections.get(previousSection);
                int lastRow = previous.rows != null ? previous.rows.size() - 1 : -1;
                flatIndex = this.segmentModel.flatIndex(previousSection, lastRow);
                flatIndex++;
            }
        } else {
            index = sectionCount;
        }
        if (flatIndex < 0) {
            flatIndex = 0;
        }

        for (int i2 = 0; i2 < itemCount; i2++) {
            LuaTable sectionTable = (LuaTable) vector.elementAt(i2);
            if (sectionTable.list.size() != 0) {
                // element 0 is the section header (title string or template table), element 1 the rows
                obj = sectionTable.list.get(0);
                SectionData sectionData;
                if (obj instanceof String ||
                        (obj instanceof LuaTable && ((LuaTable) obj).map.size() > 0)) {
                    int keyIndex = 0;
                    Object sectionDataObj = obj;
                    LuaTable sectionAccessConfig = null;
                    RowItem sectionItem = new RowItem();
                    if (obj instanceof String) {
                        keyIndex = registerItemKey("title", sectionItem);
                        // The optional third element, an accessibility config, is read only for
                        // title-string headers. Template headers take their config from the
                        // template table or widget.
                        if (sectionTable.list.size() > 2) {
                            Object accessConfig = sectionTable.list.get(2);
                            if (accessConfig instanceof LuaTable) {
                                sectionAccessConfig = (LuaTable) accessConfig;
                            }
                        }
                        // i counts the flat items inserted, one per section header row plus each
                        // appended row, and becomes the count passed to notifyItemRangeInserted. A
                        // header table with an empty map adds no header row and no count.
                        i++;
                    } else if (obj instanceof LuaTable && ((LuaTable) obj).map.size() > 0) {
                        Hashtable templateTable = ((LuaTable) obj).map;
                        com.solvavo.api.ui.gv sectionTemplateWidget = resolveSectionTemplate(templateTable);
                        if (sectionTemplateWidget instanceof TemplateWidget) {
                            Boolean[] states = ak.s(sectionTemplateWidget);
                            sectionItem.checkedState = states[0];
                            sectionItem.uncheckedState = states[1];
                        }
                        sectionAccessConfig = getAccessibilityConfig(templateTable, sectionTemplateWidget);
                        keyIndex = registerItemKey(sectionTemplateWidget, sectionItem);
                        sectionItem.widget = sectionTemplateWidget;
                        i++;
                    }
                    sectionItem.bound = true;
                    sectionItem.data = sectionDataObj;
                    sectionItem.keyIndex = keyIndex;
                    RowMetaInfo sectionMetaInfo = null;
                    if (sectionDataObj instanceof LuaTable) {
                        LuaTable sectionDataTable = (LuaTable) sectionDataObj;
                        Object metaObj = sectionDataTable.getTable("metainfo");
                        if (metaObj == LuaNil.nil) {
                            metaObj = sectionDataTable.getTable("metaInfo");
                        }
                        // Both spellings, metainfo and metaInfo, are accepted, lowercase first. A
                        // present value that is not a table is an error. Without it, the skin
                        // comes from the section's template. Title-string sections get no meta
                        // info at all.
                        if (metaObj != LuaNil.nil && metaObj != null) {
                            if (!(metaObj instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            sectionMetaInfo = new RowMetaInfo();
                            LuaTable metaTable = (LuaTable) metaObj;
                            Object skinValue = metaTable.getTable("skin");
                            if (skinValue != LuaNil.nil) {
                                sectionMetaInfo.skin = an.bm(skinValue);
                            } else {
                                sectionMetaInfo.skin = getRowSkin(metaTable);
                            }
                        } else {
                            eb sectionSkin = getRowSkin(sectionDataTable);
                            sectionMetaInfo = new RowMetaInfo();
                            sectionMetaInfo.skin = sectionSkin;
                        }
                    }
                    sectionItem.metaInfo = sectionMetaInfo;
                    sectionItem.accessibility = sectionAccessConfig;
                    setRowData(sectionItem, data);
                    sectionData = new SectionData(sectionItem);
                } else {
                    sectionData = new SectionData();
                }
                Object rowsObj = sectionTable.list.get(1);
                if (rowsObj != null) {
                    Vector rowsVector = ((LuaTable) rowsObj).list;
                    i += appendRows(rowsVector, sectionData, data);
                }
                this.sections.add(index, sectionData);
            }
            index++;
        }

        // The adapter is told about changes only in the KONY_WIDGET_RESTORE state. In any other
        // state the model changes alone.
        if (this.amR == KONY_WIDGET_RESTORE) {
            if (this.dockSectionHeaders) {
                detachSearchListener();
                resetAndRefresh();
            }
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // When the first item is fully visible, position 0 is re-pinned at the top, offset by
            // the divider size, before the insertion is announced.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                manager.scrollToPositionWithOffset(0, scrollHelper.getDividerSize());
            }
            try {
                // RecyclerView throws IllegalStateException when notified during layout or
                // scrolling. It is logged here, and the model change stands.
                this.adapter.notifyItemRangeInserted(flatIndex, i);
            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    private int appendRows(Vector vector, SectionData sectionData, LuaTable data) {
        int newItems = 0;
        int itemCount = vector.size();
        Vector rows = sectionData.rows;
        // The section's row vector is created on first use.
        if (rows == null) {
            rows = new Vector(itemCount);
            sectionData.rows = rows;
        }

        for (int i = 0; i < itemCount; i++) {
            LuaTable table = (LuaTable) vector.elementAt(i);
            // Rows with an empty map are skipped and not counted.
            if (table.map.size() != 0) {
                RowItem rowItem = new RowItem();
                Hashtable templateTable = table.map;
                com.solvavo.api.ui.gv rowWidget = resolveRowTemplate(templateTable);
                LuaTable accessConfig = null;
                if (rowWidget != null) {
                    accessConfig = getAccessibilityConfig(templateTable, rowWidget);
                }
                rowItem.keyIndex = this.registerItemKey(rowWidget, rowItem);
                rowItem.widget = rowWidget;
                if (rowWidget instanceof TemplateWidget) {
                    Boolean[] states = ak.s(rowWidget);
                    rowItem.checkedState = states[0];
                    rowItem.uncheckedState = states[1];
                }
                rowItem.data = table;
                rowItem.accessibility = accessConfig;
                rowItem.metaInfo = buildRowMetaInfo(table);
                setRowData(rowItem, data);
                rows.add(new RowWrapper(rowItem));
                newItems++;
            }
        }
        return newItems;
    }

    private int registerItemKey(Object obj, RowItem rowItem) {
        // Keys are matched with equals, so rows that share a template widget share one key index.
        // Only the first RowItem for a key goes into itemMap. A null widget is registered like any
        // other key. Before segmentModel exists, keys are recorded without a map entry.
        int index = this.itemKeys.indexOf(obj);
        if (index == -1) {
            this.itemKeys.add(obj);
            index = this.itemKeys.size() - 1;
            if (this.segmentModel != null) {
                this.segmentModel.itemMap.put(index, rowItem);
            }
        }
        return index;
    }

    private static LuaTable getAccessibilityConfig(Hashtable hashtable, com.solvavo.api.ui.gv widget) {
        if (widget == null) {
            return null;
        }
        // A row's own accessibility config takes precedence over its template's. With no widget,
        // no config is returned even if the row has one.
        Object config = hashtable.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (config != null && config instanceof LuaTable) {
            return (LuaTable) config;
        }
        Object widgetConfig = ((LuaTable) widget).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (widgetConfig != LuaNil.nil && widgetConfig instanceof LuaTable) {
            return (LuaTable) widgetConfig;
        }
        return null;
    }

    private void appendRows(Vector vector, LuaTable data) {
        int flatIndex;
        int itemCount;
        if (this.segmentModel.hasSectionHeaders) {
            // With section headers, each element is a whole section, appended after the last one.
            insertSections(vector, -1, data);
        } else {
            int sectionCount = this.sections.size();
            flatIndex = this.headerRows != null ? this.headerRows.size() : 0;
            SectionData sectionData;
            // Without section headers, all rows go to the last section, or to a new one when there
            // are none yet.
            if (sectionCount == 0) {
                sectionData = new SectionData();
                this.sections.add(sectionData);
            } else {
                int lastSectionWithRowsIndex = sectionCount - 1;
                sectionData = this.sections.get(lastSectionWithRowsIndex);
                flatIndex += this.segmentModel.flatIndex(lastSectionWithRowsIndex, sectionData.rows.size() - 1);
            }
            itemCount = 0 + appendRows(vector, sectionData, data);

            if (super.amR == KONY_WIDGET_RESTORE) {
                if (this.dockSectionHeaders) {
                    detachSearchListener();
                }
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                    manager.scrollToPositionWithOffset(0, scrollHelper.getDividerSize());
                }
                try {
                    // Inserted rows start one past the previous last row.
                    this.adapter.notifyItemRangeInserted(flatIndex + 1, itemCount);
                } catch (IllegalStateException e) {
                    KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                }
            }
        }
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            CommonUtil.b((LuaWidget) this, this.attachedWidgets);
        }
    }

    private void detachWidgetsFrom(int i) {
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            ArrayList attachedWidgets = this.attachedWidgets;
            // The tail from i is copied, so the call gets a list that is independent of
            // attachedWidgets. A subList view would become invalid if attachedWidgets changed
            // structurally.
            CommonUtil.b((LuaWidget) this, new ArrayList(attachedWidgets.subList(i, attachedWidgets.size())));
        }
    }

    private eb getFallbackSkin(LuaTable rowTable) {
        com.solvavo.api.ui.gv template;
        Object templateObj = rowTable.map.get("template");
        if (templateObj != null) {
            template = (com.solvavo.api.ui.gv) templateObj;
        } else {
            template = this.rowTemplate;
        }
        if (template == null) {
            return null;
        }
        Object skinValue = template.getTable(ATTR_WIDGET_SKIN);
        if (skinValue != LuaNil.nil) {
            return an.bm(skinValue);
        }
        return null;
    }

    /**
     * This is the same lookup as getFallbackSkin, except the default is defaultTemplate rather
     * than rowTemplate. A "template" entry on the row overrides both and must be a template
     * widget.
     */
    protected final eb getRowSkin(LuaTable rowTable) {
        com.solvavo.api.ui.gv template;
        Object templateObj = rowTable.map.get("template");
        if (templateObj != null) {
            template = (com.solvavo.api.ui.gv) templateObj;
        } else {
            template = this.defaultTemplate;
        }
        if (template == null) {
            return null;
        }
        Object skinValue = template.getTable(ATTR_WIDGET_SKIN);
        if (skinValue != LuaNil.nil) {
            return an.bm(skinValue);
        }
        return null;
    }

    private RowMetaInfo buildRowMetaInfo(LuaTable rowTable) {
        RowMetaInfo rowMetaInfo;
        Object metaObj = rowTable.getTable("metainfo");
        if (metaObj == LuaNil.nil) {
            metaObj = rowTable.getTable("metaInfo");
        }
        if (metaObj == LuaNil.nil) {
            eb fallbackSkin = getFallbackSkin(rowTable);
            rowMetaInfo = new RowMetaInfo();
            rowMetaInfo.clickable = true;
            rowMetaInfo.skin = fallbackSkin;
            // cachedRow and cachedSection are cast to String, so they must hold strings when set.
            rowMetaInfo.cachedRow = this.cachedRow != null ? (String) this.cachedRow : null;
            rowMetaInfo.cachedSection = this.cachedSection != null ? (String) this.cachedSection : null;
        } else if (metaObj instanceof LuaTable) {
            LuaTable metaTable = (LuaTable) metaObj;
            // A metainfo table with no hash part is taken to wrap the real table at array index 1.
            if (metaTable.hashSize() == 0) {
                metaTable = (LuaTable) metaTable.getTable(1.0d);
            }
            rowMetaInfo = new RowMetaInfo();
            rowMetaInfo.clickable = true;
            Object clickableValue = metaTable.getTable("clickable");
            // clickable defaults to true. A string counts as true only if it equals "true" in any
            // case. Any other value must be a Boolean.
            if (clickableValue != LuaNil.nil) {
                if (clickableValue instanceof String) {
                    rowMetaInfo.clickable = ((String) clickableValue).equalsIgnoreCase("true");
                } else {
                    rowMetaInfo.clickable = (Boolean) clickableValue;
                }
            }
            Object skinValue = metaTable.getTable("skin");
            if (skinValue != LuaNil.nil) {
                rowMetaInfo.skin = an.bm(skinValue);
            } else {
                rowMetaInfo.skin = getFallbackSkin(rowTable);
            }
            rowMetaInfo.cachedRow = this.cachedRow != null ? (String) this.cachedRow : null;
            rowMetaInfo.cachedSection = this.cachedSection != null ? (String) this.cachedSection : null;
        } else {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
        return rowMetaInfo;
    }

    private int removeRow(Vector<RowWrapper> vector, int index, int section, LuaTable data) {
        RowItem rowItem = vector.get(index).row;

        com.solvavo.api.ui.gv widget = rowItem.widget;
        // The shared rowTemplate is never detached, since other rows still use it. Only per-row
        // widgets are.
        if (!(widget == null || widget == this.rowTemplate)) {
            CommonUtil.b((LuaWidget) this, widget);
            if (this.attachedWidgets != null) {
                this.attachedWidgets.remove(widget);
            }
        }

        setRowData(vector.get(index).row, data);
        // This is computed before the row leaves vector. The caller uses this pre-removal position
        // to notify the adapter.
        int flatIndex = this.segmentModel.flatIndex(section, index);

        if (((LuaWidget) this).amR == KONY_WIDGET_RESTORE) {
            int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if ((flatIndex >= firstVisible) && (flatIndex <= lastVisible)) {
                // drop focus from the visible row before it goes away
                SegLayoutWidget rowView = null;
                View focusSubView = null;
                if (rowItem.rowView instanceof SegLayoutWidget) {
                    rowView = (SegLayoutWidget) rowItem.rowView;
                    focusSubView = rowView.findFocus();
                }
                // intern() returns the canonical instance of the string, so the identity
                // comparison with the literal matches any equal string.
                if ((focusSubView instanceof s) && (((s) focusSubView).hO().intern() == "KonyTextView2.KonyEditText")) {
                    en.d editText = (en.d) focusSubView;
                    // The focus listener is detached while focus is cleared, so the clear does not
                    // reach the app's focus callback, and it is put back afterwards. Blocking
                    // descendant focus during the clear keeps focus from moving to another view in
                    // the same row.
                    View.OnFocusChangeListener prevListener = editText.getOnFocusChangeListener();
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    editText.setOnFocusChangeListener(null);
                    editText.clearFocus();
                    editText.setOnFocusChangeListener(prevListener);
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } else if (focusSubView != null) {
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    focusSubView.clearFocus();
                    rowView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }

        Object removedItem = vector.remove(index);
        if (removedItem == null) {
            return -1;
        }

        // pendingItem is compared by identity with the removed wrapper.
        if (this.segmentModel.pendingItem == removedItem) {
            this.segmentModel.pendingItem = null;
        }

        return flatIndex;
    }

    private void adjustSelectionOnRemove(int index) {
        // Removing a section clears a selection inside it and shifts a later one down. Example:
        // selected section 3 becomes 2 after section 1 is removed.
        if (segmentModel.selectedSection == index) {
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
        } else if (segmentModel.selectedSection > index) {
            segmentModel.selectedSection--;
        }
    }

    private void replaceRow(LuaTable data, int index, int section, LuaTable newData) {
        int removedFlat;
        int insertedFlat;

        try {
            SectionData sectionData = this.sections.get(section);
            if (index < sectionData.rows.size()) {
                // A replace is a removal followed by an insertion at the same index, announced as
                // two separate changes. isInsert is false because the row count ends unchanged, so
                // the selection must not shift.
                removedFlat = removeRowAt(index, section, null, false);
                if (super.amR == KONY_WIDGET_RESTORE) {
                    this.adapter.notifyItemRangeRemoved(removedFlat, 1);
                }
                this.bindMode = 2;
                insertRow(data, index, section, newData, false);
                if (super.amR == KONY_WIDGET_RESTORE) {
                    if (this.segmentModel.animated && this.layoutManager != null) {
                        ((WrapContentLayoutManager) this.layoutManager).resetFixedSize();
                    }
                    insertedFlat = this.segmentModel.flatIndex(section, index);
                    if (insertedFlat != -1) {
                        this.adapter.notifyItemInserted(insertedFlat);
                        return;
                    }
                    return;
                }
                return;
            }
            // A row index past the section's end is only logged; nothing changes.
            KonyApplication.getKonyLoggerInstance().c(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + index + " in section " + section + " in segment " + super.getTable(com.solvavo.api.ui.LuaWidget.ATTR_WIDGET_ID));
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    private int removeRows(Vector<RowWrapper> vector, int start, int end, int section, LuaTable data) {
        int itemCount = vector.size();
        // The end argument is inclusive; incrementing it makes it exclusive, and it is clamped to
        // the row count. Example: start 2 and end 4 on 10 rows remove rows 2, 3 and 4 (subSize 3),
        // while end 20 stops at row 9.
        if (++end > itemCount) {
            end = itemCount;
        }

        List subList = vector.subList(start, end);
        int subSize = subList.size();
        for (int i = 0; i < subSize; i++) {
            setRowData(((RowWrapper) subList.get(i)).row, data);
        }

        if (this.segmentModel.selectedSection == section) {
            // A selection inside the removed range is cleared. A selection after it moves up by
            // the number removed, so row 7 becomes row 4 after rows 2 to 4 go.
            if (this.segmentModel.selectedRow < start || this.segmentModel.selectedRow >= end) {
                if (this.segmentModel.selectedRow >= end) {
                    this.segmentModel.selectedRow -= subSize;
                }
            } else {
                this.segmentModel.selectedSection = -1;
                this.segmentModel.selectedRow = -1;
            }

            if (this.segmentModel.defaultIndex == 1) {
                int pendingPos = SegmentModel.indexOfEntry(vector, this.segmentModel.pendingItem);
                if (pendingPos != -1) {
                    this.segmentModel.pendingItem = null;
                }
            }
        }

        // The flat index is taken before the clear, while the first removed row still exists. A
        // negative value means the model could not place it, so the whole adapter is refreshed
        // instead.
        int flatStart = this.segmentModel.flatIndex(section, start);
        subList.clear();

        if (super.amR == KONY_WIDGET_RESTORE) {
            try {
                if (flatStart >= 0) {
                    this.adapter.notifyRowsRemoved(flatStart, subSize);
                } else {
                    this.adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().c(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return subSize;
    }

    private void setRowData(SectionData section, LuaTable data) {
        // The header row is handled first, then the rows. rows must be non-null here.
        if (section.headerRow != null) {
            setRowData(section.headerRow, data);
        }
        Vector rows = section.rows;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            setRowData(((RowWrapper) rows.get(i)).row, data);
        }
    }

    private void applyToAllSections(LuaTable data) {
        int size = this.sections.size();
        for (int i = 0; i < size; i++) {
            setRowData(this.sections.get(i), data);
        }
    }

    private void insertRow(LuaTable rowData, int index, int section, LuaTable data, boolean isInsert) {
        Vector rows = this.sections.get(section).rows;
        Hashtable templateTable = rowData.map;
        com.solvavo.api.ui.gv rowWidget = resolveRowTemplate(templateTable);
        // The shared rowTemplate is not passed to CommonUtil.c; only per-row widgets are.
        if (rowWidget != this.rowTemplate) {
            CommonUtil.c((LuaWidget) this, rowWidget);
        }
        LuaTable accessConfig = getAccessibilityConfig(templateTable, rowWidget);
        RowItem rowItem = new RowItem();
        rowItem.keyIndex = registerItemKey(rowWidget, rowItem);
        rowItem.widget = rowWidget;
        if (rowWidget instanceof TemplateWidget) {
            Boolean[] states = ak.s(rowWidget);
            rowItem.checkedState = states[0];
            rowItem.uncheckedState = states[1];
        }
        rowItem.data = rowData;
        rowItem.accessibility = accessConfig;
        rowItem.metaInfo = buildRowMetaInfo(rowData);
        setRowData(rowItem, data);
        RowWrapper rowWrapper = new RowWrapper(rowItem);
        // An index at or past the end appends.
        if (index < rows.size()) {
            rows.add(index, rowWrapper);
        } else {
            rows.add(rowWrapper);
        }
        // Inserting at or before the selected row in its section pushes the selection down by one.
        if (isInsert && this.segmentModel.selectedSection == section && this.segmentModel.selectedRow >= index) {
            this.segmentModel.selectedRow += 1;
        }
    }

    final class TemplateTouchHandler implements nb {
        private RecyclerSegmentWidget owner;

        TemplateTouchHandler() {
            this.owner = RecyclerSegmentWidget.this;
        }

        public final void f(TemplateWidget widget) {
            LuaWidget luaWidget = ((LuaWidget) widget);
            // This walks up to the topmost ancestor that is still a template widget; the flag is
            // cleared there, not on the touched widget.
            while ((luaWidget.getParent() instanceof com.solvavo.api.ui.gv)) {
                luaWidget = ((com.solvavo.api.ui.gv) luaWidget.getParent());
            }
            luaWidget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }
}
