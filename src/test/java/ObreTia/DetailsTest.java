/*
 * Tests Details against an in-memory H2 database in MariaDB mode, with its schema loaded from
 * schema.sql on the classpath. Each test opens its own connection in open and closes it in close,
 * so no rows carry over from one test to the next. The helper record inserts a declared fault
 * through Details, lookUp reads it back through searchResults, and row fetches the stored row
 * directly for checks. The tests expect text to be stored upper-cased and updates to name only the
 * columns that changed.
 */
package ObreTia;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DetailsTest
{
  private Connection c;
  
  @Before
  public void open() throws SQLException
  {
    // The unnamed in-memory database belongs to this connection alone, and INIT runs the schema
    // script each time it is opened.
    c = DriverManager.getConnection(
        "jdbc:h2:mem:;MODE=MariaDB;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
  }
  
  @After
  public void close() throws SQLException
  {
    c.close();
  }
  
  private void record(int id, String declared) throws SQLException
  {
    Details d = new Details(new Repair(id), declared);
    // A count of 1 from executeUpdate means exactly one details row was written.
    assertEquals(1, d.prepareInsert(d.insert(), c).executeUpdate());
  }
  
  private Details lookUp(int id) throws SQLException
  {
    Details d = new Details(id);
    // get(0) assumes the select matched at least one row; the cast assumes the list holds Details.
    return (Details) Details.searchResults(d.prepareSelect(d.select(), c).executeQuery()).get(0);
  }
  
  private ResultSet row(int id) throws SQLException
  {
    // Asserting next makes a missing row fail here rather than on a later column read.
    ResultSet r = c.createStatement().executeQuery("SELECT * FROM details WHERE rep_id = " + id);
    assertTrue(r.next());
    return r;
  }
  
  //the three jobs
  @Test
  public void recordsDeclaredFault() throws SQLException
  {
    record(1, "no power");
    ResultSet r = row(1);
    // Lower-case input is expected back upper-cased, with the start date filled in even though the
    // test never passed one.
    assertEquals("NO POWER", r.getString("declared"));
    assertNotNull(r.getDate("date_start"));
  }
  
  @Test
  public void looksUpDetailsWithExactPrice() throws SQLException
  {
    // The insert goes in directly, so only the lookup path is under test; 0.10 checks that the
    // BigDecimal keeps a scale of 2, since it would not equal 0.1.
    c.createStatement().executeUpdate("INSERT INTO details VALUES "
        + "(2, '2026-03-04', 'NO POWER', 'FUSE', 'FUSE REPLACED', 0.10)");
    Details d = lookUp(2);
    assertEquals("2026-03-04", d.getDateStart());
    assertEquals("NO POWER", d.getDeclared());
    assertEquals("FUSE", d.getFound());
    assertEquals("FUSE REPLACED", d.getDone());
    assertEquals(new BigDecimal("0.10"), d.getPrice());
  }
  
  @Test
  public void updatesFoundAndDone() throws SQLException
  {
    record(3, "no power");
    Details stored = lookUp(3);
    // The stored start date and the same declared text leave only found and done differing from
    // the row.
    Details d = new Details(3, stored.getDateStart(), "no power", "fuse", "fuse replaced");
    assertEquals(1, d.prepareUpdate(d.update(stored), c).executeUpdate());
    ResultSet r = row(3);
    assertEquals("FUSE", r.getString("found"));
    assertEquals("FUSE REPLACED", r.getString("done"));
    assertEquals("NO POWER", r.getString("declared"));
  }
  
  //the rules they rest on
  @Test
  public void updateListsOnlyChangedColumns() throws SQLException
  {
    record(4, "no power");
    Details d = lookUp(4);
    // Comparing against an identical stored copy yields null, meaning there is no statement to
    // run.
    assertNull(d.update(lookUp(4)));
    d.setDone("cleaned");
    String sql = d.update(lookUp(4));
    // Only done changed, so the SET list holds that column alone, with rep_id bound last.
    assertEquals("UPDATE details SET done = ? WHERE rep_id = ?;", sql);
    assertEquals(1, d.prepareUpdate(sql, c).executeUpdate());
    assertEquals("CLEANED", row(4).getString("done"));
  }
  
  @Test
  public void updateOfStartAndFoundFillsEachColumn() throws SQLException
  {
    record(5, "no power");
    Details stored = lookUp(5);
    Details d = new Details(5, "2026-01-05", "no power", "fuse", "");
    assertEquals(1, d.prepareUpdate(d.update(stored), c).executeUpdate());
    ResultSet r = row(5);
    assertEquals("2026-01-05", r.getString("date_start"));
    assertEquals("FUSE", r.getString("found"));
    // An empty done is expected to stay an empty string rather than become null.
    assertEquals("", r.getString("done"));
  }
  
  @Test
  public void prepareThrowsOnClosedConnection() throws SQLException
  {
    // Every prepare method must then throw; the later close in close is a no-op under JDBC.
    c.close();
    Details d = new Details(new Repair(6), "no power");
    assertThrows(SQLException.class, () -> d.prepareInsert(d.insert(), c));
    assertThrows(SQLException.class, () -> d.prepareSelect(d.select(), c));
    assertThrows(SQLException.class,
        () -> d.prepareUpdate("UPDATE details SET done = ? WHERE rep_id = ?;", c));
  }
}
