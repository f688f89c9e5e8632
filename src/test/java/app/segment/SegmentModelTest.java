/*
 * Exercises SegmentModel's two-way mapping between flat positions and [section, row] pairs, plus
 * its swapItems moves, on a layout rebuilt before each test. flatIndex and getItem go from pairs
 * to positions and items. sectionRowForPosition goes back from a position and returns null for
 * list header and footer positions. sectionRowOf counts data rows only. Clearing hasSectionHeaders
 * drops the section header's position, which shifts every later row. swapItems edits the
 * SectionData rows that the test itself holds, so results are read from the sections vector
 * directly.
 */
package app.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The flat layout every list job rests on: one list header, section 0 with a header row and two
 * rows, section 1 with no header and one row, one list footer.
 */
public class SegmentModelTest {
  private final RowItem listHeader = new RowItem(), listFooter = new RowItem();
  private final RowItem header0 = new RowItem(), row00 = new RowItem(), row01 = new RowItem(), row10 = new RowItem();
  private final Vector<SectionData> sections = new Vector<SectionData>();
  private SegmentModel model;

  @Before
  public void setUp() {
    SectionData s0 = new SectionData(header0);
    s0.rows.add(new RowWrapper(row00));
    s0.rows.add(new RowWrapper(row01));
    SectionData s1 = new SectionData();
    s1.rows.add(new RowWrapper(row10));
    sections.add(s0);
    sections.add(s1);
    // The swap tests call model.swapItems and then read this same vector, expecting the change
    // there, so the model must work on it rather than on a copy.
    model = new SegmentModel(sections);
    model.setHeaderItems(new Vector<RowItem>(java.util.Arrays.asList(listHeader)));
    model.setFooterItems(new Vector<RowItem>(java.util.Arrays.asList(listFooter)));
    // With this flag on, section 0's header takes a position. Tests that clear it see later rows
    // move up by one, e.g. row01 goes from position 3 to 2.
    model.hasSectionHeaders = true;
  }

  @Test
  public void flatIndexAndGetItemWalkHeadersSectionsAndFooters() {
    // 1 list header + 1 section header + 3 rows + 1 list footer = 6. Section 1 has no header, so
    // it adds no position.
    assertEquals(6, model.countItems());
    assertSame(listHeader, model.getItem(0));
    // Row -1 stands for a section's header. Section 0's header sits right after the list header,
    // at position 1.
    assertEquals(1, model.flatIndex(0, -1));
    assertSame(header0, model.getItem(1));
    assertEquals(2, model.flatIndex(0, 0));
    assertSame(row00, model.getItem(2));
    assertEquals(3, model.flatIndex(0, 1));
    assertSame(row01, model.getItem(3));
    assertEquals(4, model.flatIndex(1, 0));
    assertSame(row10, model.getItem(4));
    assertSame(listFooter, model.getItem(5));
    // A negative position gives null rather than throwing.
    assertNull(model.getItem(-1));
  }

  @Test
  public void flatIndexRejectsBadSectionsRowsAndHeaderlessSectionHeaders() {
    // Each call returns -1 for a different reason: section 1 has no header row, section 0 has no
    // row 2, section 2 doesn't exist, and -1 is no section.
    assertEquals(-1, model.flatIndex(1, -1));
    assertEquals(-1, model.flatIndex(0, 2));
    assertEquals(-1, model.flatIndex(2, 0));
    assertEquals(-1, model.flatIndex(-1, 0));
  }

  @Test
  public void sectionRowForPositionWithSectionHeaders() {
    // Positions 0 and 5 are the list header and footer, which belong to no section, so both map to
    // null.
    assertNull(model.sectionRowForPosition(0));
    assertArrayEquals(new int[] {0, -1}, model.sectionRowForPosition(1));
    assertArrayEquals(new int[] {0, 1}, model.sectionRowForPosition(3));
    assertArrayEquals(new int[] {1, 0}, model.sectionRowForPosition(4));
    assertNull(model.sectionRowForPosition(5));
  }

  @Test
  public void sectionRowForPositionWithoutSectionHeadersCountsTheRowsOfEverySection() {
    model.hasSectionHeaders = false;
    // Without section headers, position 1 is already section 0's first row, and section 1 starts
    // at 3.
    assertArrayEquals(new int[] {0, 0}, model.sectionRowForPosition(1));
    assertArrayEquals(new int[] {0, 1}, model.sectionRowForPosition(2));
    assertArrayEquals(new int[] {1, 0}, model.sectionRowForPosition(3));
    // Position 4 is now the list footer, so it maps to null.
    assertNull(model.sectionRowForPosition(4));
  }

  @Test
  public void sectionRowOfCountsEverySectionWithOrWithoutAHeader() {
    // sectionRowOf counts only data rows, from 0. Index 1 is section 0's second row and index 2 is
    // section 1's only row. The list header doesn't take an index here.
    assertArrayEquals(new int[] {0, 1}, model.sectionRowOf(1));
    assertArrayEquals(new int[] {1, 0}, model.sectionRowOf(2));
    // There are three rows in all, so index 3 is past the end.
    assertNull(model.sectionRowOf(3));
    model.hasSectionHeaders = false;
    assertArrayEquals(new int[] {0, 0}, model.sectionRowOf(0));
  }

  @Test
  public void indexOfItemWithoutSectionHeadersCountsTheRowsOfEverySection() {
    model.hasSectionHeaders = false;
    // after the list header row and the two rows of section 0
    assertEquals(3, model.indexOfItem(row10));
    // A model with no sections finds nothing and returns -1.
    assertEquals(-1, new SegmentModel(new Vector<SectionData>()).indexOfItem(row10));
  }

  @Test
  public void swapItemsWithinOneSectionExchangesInPlace() {
    // Both pairs are in section 0, so the two rows trade places and neither section changes size.
    model.swapItems(new int[] {0, 0}, new int[] {0, 1});
    assertSame(row01, sections.get(0).rows.get(0).item);
    assertSame(row00, sections.get(0).rows.get(1).item);
  }

  @Test
  public void swapItemsAcrossSectionsMovesToTheFrontOfTheTarget() {
    // Across sections, the source row leaves section 0 and goes to the front of section 1. Section
    // 0 drops from 2 rows to 1, and row10 moves to index 1.
    model.swapItems(new int[] {0, 0}, new int[] {1, 0});
    assertEquals(1, sections.get(0).rows.size());
    assertSame(row01, sections.get(0).rows.get(0).item);
    assertSame(row00, sections.get(1).rows.get(0).item);
    assertSame(row10, sections.get(1).rows.get(1).item);
  }

  @Test
  public void swapItemsOntoASectionHeaderMovesToTheEndOfThePreviousSection() {
    int[] dest = {1, -1};
    // Row -1 of section 1 is its header slot. The row goes to the end of section 0 (index 2), and
    // swapItems rewrites dest[0] in place to 0.
    model.swapItems(new int[] {1, 0}, dest);
    assertEquals(0, sections.get(1).rows.size());
    assertSame(row10, sections.get(0).rows.get(2).item);
    assertEquals(0, dest[0]);
    // Section 0 has no section before it: nothing moves.
    model.swapItems(new int[] {0, 0}, new int[] {0, -1});
    assertSame(row00, sections.get(0).rows.get(0).item);
  }

  @Test
  public void swapItemsFromASectionHeaderMovesNothing() {
    // A source of row -1 is a header, not a row. Sizes 2 and 1 and row10's place stay as they
    // were.
    model.swapItems(new int[] {0, -1}, new int[] {1, 0});
    assertEquals(2, sections.get(0).rows.size());
    assertEquals(1, sections.get(1).rows.size());
    assertSame(row10, sections.get(1).rows.get(0).item);
  }
}
